/*
 * Holds a transfer's total and completed sizes and prints both as text.
 */
package com.evsania.industloan.api.base;

public class TransferProgress {
    public long totalSize;
    public long completeSize;

    @Override
    public String toString() {
        return "completeSize=" + completeSize + " totalSize=" + totalSize;
    }


}
