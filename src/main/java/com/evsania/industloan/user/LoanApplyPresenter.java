/*
 * Sends loan, repayment and lookup requests through DynaRequest and reports each outcome by
 * posting a message. Every method builds a request with a callback, sets a URL from ApiConfig,
 * adds its parameters and calls execute last. The callback acts only on finished events: success
 * posts the DynaCommonResult under a method-specific code, anything else posts an empty message
 * under the code one higher. The three submit methods also copy the caller's requestId into the
 * result's hashCode, which lets receivers match results to calls; both loan submits share the same
 * pair of codes.
 */
package com.evsania.industloan.user;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.platform.base.presenter.BasePresenter;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.platform.util.SignUtil;

public class LoanApplyPresenter extends BasePresenter implements LoanApplyView {

    public LoanApplyPresenter(Context context) {
        super(context);
    }

    /**
     * Applies for a withdrawal with amount, cash password, purpose, SMS code, charge flag and
     * period details. isCharge need not be final because only the request, not the callback, reads
     * it.
     */
    @Override
    public void submitLoanInfo(final int requestId, final int applyamount, final String cashpassword,
                               final String purposecode, final String smscode, String isCharge,final String periodnumber,
                               final String periodamount) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object o, ProtocolType.ResponseEvent responseEvent, DynaCommonResult dynaCommonResult) {
                // The hashCode assignment runs before the success check, so it happens on every
                // finished event.
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    // tag the result with the caller's request id
                    dynaCommonResult.hashCode = requestId;
                    // The requestId tag reaches listeners only on success, because the failure
                    // branch posts an empty message without the result.
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        postMessage(1048577, dynaCommonResult);
                    } else {
                        postEmptyMessage(1048578);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getApplyWithdrawUrl());
        request.addParam("applyamount", applyamount);
        // The cash password is sent as the value SignUtil.md5 returns for it, not as entered.
        request.addParam("cashpassword", SignUtil.md5(cashpassword));
        request.addParam("purposecode", purposecode);
        request.addParam("smscode", smscode);
        request.addParam("isCharge",isCharge);
        request.addParam("periodnumber",periodnumber);
        // The periodamount argument goes out under the parameter name periodmount.
        request.addParam("periodmount",periodamount);
        request.execute();
    }

    /**
     * Follows the submitLoanInfo flow against the extended withdraw URL, adding captype, tick and
     * feeAmt and dropping isCharge. It posts the same 1048577 and 1048578 codes, so the requestId
     * tag is what tells its results apart from submitLoanInfo's.
     */
    @Override
    public void submitLoanDetails(final int requestId, int applyAmount, String cashPassword, String purposecode,
                                  String smscode, String periodnum, String periodmount, String captype,
                                  String tick, String feeAmt) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object o, ProtocolType.ResponseEvent responseEvent, DynaCommonResult dynaCommonResult) {
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    // tag the result with the caller's request id
                    dynaCommonResult.hashCode = requestId;
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        postMessage(1048577, dynaCommonResult);
                    } else {
                        postEmptyMessage(1048578);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getApplyWithdrawExUrl());
        request.addParam("applyamount", applyAmount);
        request.addParam("cashpassword", SignUtil.md5(cashPassword));
        request.addParam("purposecode", purposecode);
        request.addParam("smscode", smscode);
        request.addParam("periodnum",periodnum);
        request.addParam("periodmount",periodmount);
        request.addParam("captype",captype);
        request.addParam("tick",tick);
        request.addParam("feeAmt",feeAmt);
        request.execute();
    }

    /**
     * Requests repayment for the given baseid, sending onetimerepay unchanged as an int. Success
     * posts 1048579, other finished events 1048580.
     */
    @Override
    public void submitRepayment(final int requestId, String baseid, int onetimerepay) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object o, ProtocolType.ResponseEvent responseEvent, DynaCommonResult dynaCommonResult) {
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    // tag the result with the caller's request id
                    dynaCommonResult.hashCode = requestId;
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        postMessage(1048579, dynaCommonResult);
                    } else {
                        postEmptyMessage(1048580);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getApplyRepaymentUrl());
        request.addParam("baseid", baseid);
        request.addParam("onetimerepay", onetimerepay);
        request.execute();
    }

    /**
     * Sends idcardTailNumber to the ID card tail check URL; success posts 1048583, other finished
     * events 1048584. No requestId is attached, so results of overlapping calls cannot be told
     * apart.
     */
    @Override
    public void loadLoanDetail(String idcardTailNumber) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object o, ProtocolType.ResponseEvent responseEvent, DynaCommonResult dynaCommonResult) {
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        postMessage(1048583, dynaCommonResult);
                    } else {
                        postEmptyMessage(1048584);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getCheckIdcardTailUrl());
        request.addParam("idcardTailNumber", idcardTailNumber);
        request.execute();
    }

    /**
     * Fetches from the apply charge URL with no parameters; success posts 1048581, other finished
     * events 1048582.
     */
    @Override
    public void loadLoanOptions() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object o, ProtocolType.ResponseEvent responseEvent, DynaCommonResult dynaCommonResult) {
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        postMessage(1048581, dynaCommonResult);
                    } else {
                        postEmptyMessage(1048582);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getApplyChargeUrl());
        request.execute();
    }

}
