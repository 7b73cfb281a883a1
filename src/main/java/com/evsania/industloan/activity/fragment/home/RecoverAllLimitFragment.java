/*
 * Shows a home-screen state with a service fee amount, a fee-rate warning and optional split error
 * tips, and lets the user ask to clear the whole limit after confirming in a dialog. onCreateView
 * inflates the layout once, looks up its views and binds data from the inherited homeStatus, and
 * later calls reuse the same view. Confirming the dialog shows progress and calls loadLoanOptions
 * on the LoanApplyView taken from ModuleRegistry in initView. handleMessage4 reads
 * DynaCommonResult messages and either shows the failure or sends a home update broadcast.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.user.LoanApplyView;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;

public class RecoverAllLimitFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;

    /**
     * Cached root view, kept across onCreateView calls so the views and their bound text survive
     * the fragment's view being recreated.
     */
    private View rootView;

    private TextView topStatus;
    private TextView serviceFeeMoney;
    private TextView serviceCharge;

    private TextView repaymentErrorTips;

    private LoanApplyView limitService;

    /**
     * Held so onDestroy can dismiss it if it is still showing; each clear-limit click replaces it
     * with a new dialog.
     */
    private AffirmCancelDialog confirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and binds, so bindData runs once per fragment instance and
        // a later homeStatus change is not shown just by recreating the view.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_recover_limit, null);
            redirectToLogin();
            bindData();
        } else {
            // A reused view may still be attached to its old container, and Android refuses to add
            // a view that already has a parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Looks up the text views and registers this fragment as click listener for the progress and
     * clear-limit buttons; it must run before bindData, which writes into these fields.
     */
    private void redirectToLogin() {


        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

        topStatus = (TextView) rootView.findViewById(R.id.tv_top_status);
        serviceFeeMoney = (TextView) rootView.findViewById(R.id.tv_service_fee_money);

        rootView.findViewById(R.id.tv_clean_all_limit).setOnClickListener(this);

        repaymentErrorTips = (TextView) rootView.findViewById(R.id.tv_repayment_error_tips);

        serviceCharge = (TextView) rootView.findViewById(R.id.tv_service_charge);
    }

    @Override
    protected void initView() {
        // limitService is assigned only here, so the dialog's OK handler relies on initView having
        // run before the user confirms.
        limitService = ModuleRegistry.get(LoanApplyView.class);
    }

    /**
     * description：绑定页面数据
     */
    private void bindData() {
        // The rate warning is set before the homeStatus check, so it appears even when no status
        // data is present.
        String formatDouble = StringUtils.formatAmount(AppConfig.interestRate);
        String formatInterest = String.format(activity.getString(R.string.recover_limit_warn_tip), formatDouble);
        serviceCharge.setText(formatInterest);
        if (homeStatus == null) {
            return;
        }

        // homeStatus.repayment is dereferenced without a check, so it must be present whenever
        // homeStatus is.
        String feeamount = StringUtils.formatYuan(homeStatus.repayment.feeamount);

        serviceFeeMoney.setText(feeamount);

        String topStatusStr = getString(R.string.recover_limit_lable);
        // errormsgAll only decides whether the tips block is shown; the visible text is built from
        // errormsgA in grey, errormsgB in red and errormsgC in grey, each skipped when empty,
        // after five non-breaking spaces of indent. With A "x", B "y" and C "z" the markup is the
        // indent, then grey x, then red "y，", then grey z.
        if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgAll)) {
            StringBuilder errorTipsBuilder = new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgA)) {
                errorTipsBuilder.append("<font color='#ababab'>");
                errorTipsBuilder.append(homeStatus.repayment.errormsgA);
                errorTipsBuilder.append("</font>");
            }

            if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgB)) {
                errorTipsBuilder.append("<font color='#f04141'>");
                errorTipsBuilder.append(homeStatus.repayment.errormsgB);
                if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)) {
                    // The full-width comma goes inside the red span, and only when errormsgC
                    // follows, so B never ends with a separator that has nothing after it.
                    char separator = '，';
                    errorTipsBuilder.append(separator);
                    errorTipsBuilder.append("</font>");
                } else {
                    errorTipsBuilder.append("</font>");
                }
            }

            if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)) {
                errorTipsBuilder.append("<font color='#ababab'>");
                errorTipsBuilder.append(homeStatus.repayment.errormsgC);
                errorTipsBuilder.append("</font>");
            }
            repaymentErrorTips.setText(Html.fromHtml(errorTipsBuilder.toString()));
            repaymentErrorTips.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.VISIBLE);
            // The divider is hidden while the error row is visible, and shown again in the other
            // branch.
            rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);

            // With errors present, the heading's "立即" (immediately) becomes "尽快" (as soon as
            // possible); a resource text without "立即" stays unchanged.
            topStatusStr = topStatusStr.replace("立即", "尽快");
            topStatus.setText(topStatusStr);
        } else {
            rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.GONE);
            repaymentErrorTips.setVisibility(View.GONE);

            rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            topStatus.setText(topStatusStr);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_view_progress) {
            // Opens VerifyActivity with type 22 and no extras, unlike the repayment screens, which
            // pass a bundle.
            FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 22);
        } else if (viewId == R.id.tv_clean_all_limit) {
            showCleanLimitDialog();
        }
    }

    private void showCleanLimitDialog() {
        // A fresh dialog is built on each click and stored in the field, replacing any earlier
        // reference.
        confirmDialog = new AffirmCancelDialog(activity);
        confirmDialog.setMessage(activity.getString(R.string.repayment_dialog_user_tips));
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showProgress(R.string.base_dialog_text_submit);
                limitService.loadLoanOptions();
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // super runs first; under code 1048581 the payload is cast to DynaCommonResult, so that
        // message must carry one.
        if (msg.what == 1048581) {

            DynaCommonResult commonResult = (DynaCommonResult) msg.obj;

            // Any retcode other than 200 shows the server's msg and stops; only 200 leads to the
            // home update broadcast with argument 3.
            if (commonResult.retcode != 200) {
                showToast(commonResult.msg);
                return;
            }
            // 回首页
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);

        } else if (msg.what == 1048582) {
            // Code 1048582 reads no payload and shows the generic server-error text.
            showToastRes(R.string.base_server_error_tip);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still visible keeps its window from outliving the destroyed
        // fragment.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }
}
