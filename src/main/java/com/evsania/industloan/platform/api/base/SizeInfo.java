/*
 * Pairs a total size with a completed size, both printed by toString.
 */
package com.evsania.industloan.platform.api.base;

public class SizeInfo {
	public long totalSize;
	public long completeSize;

	@Override
	public String toString() {
		return "completeSize=" + completeSize + " totalSize=" + totalSize;
	}
}
