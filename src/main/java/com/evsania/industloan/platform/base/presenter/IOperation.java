package com.evsania.industloan.platform.base.presenter;

/**
 * Marker of operation modules; a Presenter, so they can be ModuleRegistry keys.
 */
public interface IOperation extends Presenter {
}
