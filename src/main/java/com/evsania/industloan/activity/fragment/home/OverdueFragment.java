/*
 * Shows the home-screen page for an overdue repayment, all taken from the inherited
 * homeStatus.repayment. It shows how many days the payment is late, the amount still owed, the due
 * time, the card to be charged and an optional coloured error message. The repay button either
 * asks for confirmation and submits the repayment through the LoanApplyView module, or shows a
 * notice sent by the server. The result of the submission comes back through handleMessage4, which
 * shows the server message on failure or broadcasts a home update on success. repaymentManager is
 * set in initView, which must have run before a submission.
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
import com.evsania.industloan.user.LoanApplyView;
import com.evsania.industloan.view.TipDialog;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;

public class OverdueFragment extends BaseHomeFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private TextView topStatusView;
    private TextView accountMoneyView;
    private TextView overdueLoanMoneyView;
    private TextView overdueLateFeesView;
    private TextView overdueRepayMoneyView;
    private TextView dueTimeView;
    private TextView bankCardView;
    private TextView errorTipsView;

    private LoanApplyView repaymentManager;
    private TextView replayMoneyView;
    private AffirmCancelDialog confirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_overdue, null);
            redirectToLogin();
            // redirectToLogin here looks up every view that bindData writes to, so the two must
            // run in this order.
            bindData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void redirectToLogin() {
        topStatusView = (TextView) rootView.findViewById(R.id.tv_top_status);
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        accountMoneyView = (TextView) rootView.findViewById(R.id.tv_account_money);
        overdueLoanMoneyView = (TextView) rootView.findViewById(R.id.tv_overdue_loan_money);
        overdueLateFeesView = (TextView) rootView.findViewById(R.id.tv_overdue_late_fees);
        overdueRepayMoneyView = (TextView) rootView.findViewById(R.id.tv_overdue_repay_money);
        replayMoneyView = (TextView) rootView.findViewById(R.id.tv_replay_money);
        dueTimeView = (TextView) rootView.findViewById(R.id.tv_overdue_due_time);
        bankCardView = (TextView) rootView.findViewById(R.id.tv_repayment_bank_card);
        errorTipsView = (TextView) rootView.findViewById(R.id.tv_overdue_error_tips);
        rootView.findViewById(R.id.tv_repayment).setOnClickListener(this);
    }

    private void bindData() {
        // diffcount is shown as a positive day count of at least one, e.g. -3 becomes 3 and 0
        // becomes 1.
        int diffcount = homeStatus.repayment.diffcount;
        String overdueStr = getString(R.string.overdue_status_lable);
        if (diffcount < 0) {
            diffcount = -diffcount;
        }
        if (diffcount == 0) {
            diffcount = 1;
        }
        // The count is wrapped in an orange font tag and the whole label is parsed as HTML, so the
        // format resource must keep its placeholder where this markup goes.
        String count = String.format(overdueStr, "<font color='#ff8200'>" + diffcount + "</font>");
        topStatusView.setText(Html.fromHtml(count));

        // When surplusAmount equals totalamount, the due-amount label is used, otherwise the
        // remaining-amount label; the figure shown is surplusAmount either way.
        if (homeStatus.repayment.surplusAmount == homeStatus.repayment.totalamount) {
            replayMoneyView.setText(getString(R.string.overdue_due_time_money_lable));
        } else {
            replayMoneyView.setText(getString(R.string.surplus_money_lable));
        }
        accountMoneyView.setText(StringUtils.formatYuan(homeStatus.repayment.surplusAmount));
        // The due-time line is set only when repaytime is present, and it appends the same
        // adjusted diffcount used in the header, between an escaped prefix and suffix.
        if (!StringUtils.isEmpty(homeStatus.repayment.repaytime)) {
            StringBuilder dueTimeSBuilder = new StringBuilder();
            dueTimeSBuilder.append(DateUtil.formatDashDate(homeStatus.repayment.repaytime, "yyyy-MM-dd HH:mm:ss"));
            dueTimeSBuilder.append("(\u5df2\u903e\u671f ");
            dueTimeSBuilder.append(diffcount);
            dueTimeSBuilder.append("\u5929)");

            dueTimeView.setText(dueTimeSBuilder.toString());
        }

        String cardNum = homeStatus.repayment.bankkNumber;
        // An empty card number leaves the bank line unset; otherwise only the last four digits are
        // shown, e.g. 6222000012345678 gives 5678, followed by an HTML line break inside the tips
        // format string.
        if (!StringUtils.isEmpty(cardNum)) {
            cardNum = StringUtils.substringFrom(cardNum, cardNum.length() - 4);
            StringBuilder sb = new StringBuilder();
            sb.append(homeStatus.repayment.bankName).append("\uff08\u5c3e\u53f7\uff1a")
                    .append(cardNum).append("\uff09").append("<br/>");//中间部分
            bankCardView.setText(Html.fromHtml(String.format(getString(R.string.repayment_bank_tips_lable), sb.toString())));
        }
        // errormsgAll only decides whether the error block is shown; the text itself is built from
        // the A, B and C parts, indented by five non-breaking spaces.
        if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgAll)) {
            StringBuilder errMsgSBuilder = new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgA)) {
                errMsgSBuilder.append("<font color='#ababab'>");
                errMsgSBuilder.append(homeStatus.repayment.errormsgA);
                errMsgSBuilder.append("</font>");
            }
            // Part B is red; when part C follows, a separator is added before the red span closes,
            // so the separator is drawn red too.
            if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgB)) {
                errMsgSBuilder.append("<font color='#f04141'>");
                errMsgSBuilder.append(homeStatus.repayment.errormsgB);
                if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)) {
                    errMsgSBuilder.append("，");
                    errMsgSBuilder.append("</font>");
                } else {
                    errMsgSBuilder.append("</font>");
                }
            }
            if (StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)) {
                errMsgSBuilder.append("<font color='#ababab'>");
                errMsgSBuilder.append(homeStatus.repayment.errormsgC);
                errMsgSBuilder.append("</font>");
            }
            errorTipsView.setText(Html.fromHtml(errMsgSBuilder.toString()));
            // Showing the error row hides the divider and the other branch does the reverse, so
            // exactly one of them is visible after binding.
            rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.VISIBLE);
            errorTipsView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
        } else {
            errorTipsView.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_repayment://立即还款,向后台提交还款申请
                // When isDayRepayment is true, the user confirms before submitting; otherwise the
                // server's content text is shown if present, and with neither the tap does
                // nothing.
                if (homeStatus.repayment.isDayRepayment) {
                    showRepaymentConfirm();
                } else if (StringUtils.isNotEmpty(homeStatus.repayment.content)) {
                    showTipDialog(homeStatus.repayment.content);
                }
                break;
            case R.id.tv_view_progress:
                Bundle bundle = new Bundle();
                bundle.putString("repaymentID", homeStatus.repayment.repaymentID);
                bundle.putInt("homeStatus", homeStatus.status);
                FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);
                break;
        }
    }

    private void showRepaymentConfirm() {
        // The dialog is kept in a field so that onDestroy can dismiss it if it is still on screen.
        confirmDialog = new AffirmCancelDialog(activity);
        confirmDialog.setMessage(activity.getString(R.string.repayment_dialog_user_tips));
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // The progress indicator is shown before the request; the outcome of
                // submitRepayment arrives later in handleMessage4.
                showProgress(R.string.base_dialog_text_submit);
                repaymentManager.submitRepayment(0, homeStatus.repayment.repaymentID, 0);
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        switch (msg.what) {
            // This code carries a DynaCommonResult from the submission: retcode 200 triggers the
            // home update broadcast with argument 3, and any other code shows result.msg in a tip
            // dialog.
            case 1048579:
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                if (200 != result.retcode) {
                    showTipDialog(result.msg);
                } else {//成功通知首页，刷新首页
                    ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
                }
                break;
            // This code shows the generic server-error toast instead of a dialog.
            case 1048580:
                showToastRes(R.string.base_server_error_tip);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Looks up the shared LoanApplyView module; the OK handler in showRepaymentConfirm depends
        // on this reference being set.
        repaymentManager = ModuleRegistry.get(LoanApplyView.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving its activity's window.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    private void showTipDialog(String tip) {
        final TipDialog dialog = new TipDialog(activity);
        dialog.setMessage(tip);
        dialog.setMessageAlign(3);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
