/*
 * Empty marker interface; ModuleRegistry keys and stores instances by this type.
 */
package com.evsania.industloan.platform.base.presenter;

public interface Presenter {
}
