/*
 * Marker interface for the bank screen's view side; it adds no methods to IOperation.
 */
package com.evsania.industloan.view.bank;

import com.evsania.industloan.platform.base.presenter.IOperation;

public interface BankView extends IOperation {
    
}
