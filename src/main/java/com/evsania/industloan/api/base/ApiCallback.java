/*
 * Receives each response event of an ApiRequest with its caller object and result, which is null
 * on START.
 */
package com.evsania.industloan.api.base;

import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ProtocolType.ResponseEvent;

public interface ApiCallback<T extends CommonResult> {
    void onResponse(Object caller, ResponseEvent event, T result);
}
