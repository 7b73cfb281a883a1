/*
 * Shows the current repayment: the remaining amount in the heading, principal, interest, due date,
 * days left, the repayment card's tail digits and optional split error tips, all read once from
 * the inherited homeStatus when the view is first created. The repay button opens a confirmation
 * dialog only when homeStatus.repayment.isDayRepayment is true, and confirming shows progress and
 * calls submitRepayment on the LoanApplyView obtained from ModuleRegistry in initView.
 * handleMessage4 turns a DynaCommonResult with retcode 200 into a home update broadcast and shows
 * anything else as a toast. The other buttons open VerifyActivity with the repayment ID and
 * status, or a help web page whose address is read from PreferenceStore.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.user.LoanApplyView;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;

public class RepaymentFragment extends BaseHomeFragment implements View.OnClickListener {

    private TextView topStatus;
    private TextView accountMoney;
    private TextView interestMoney;
    private TextView dueTime;
    private TextView finalDueTime;
    private TextView bankCard;
    private TextView errorTips;

    private Activity activity;
    /**
     * Cached root view, reused on later onCreateView calls.
     */
    private View rootView;
    private LoanApplyView repaymentService;
    private AffirmCancelDialog confirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation inflates and binds; a reused view is detached from its old
        // parent, because Android will not add a view that already has one.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_repayment, null);
            redirectToLogin();
            bindData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Caches the text views and registers this fragment as listener for the progress, repay and
     * why-fail buttons; bindData depends on these fields being set first.
     */
    private void redirectToLogin() {


        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

        topStatus = (TextView) rootView.findViewById(R.id.tv_top_status);
        accountMoney = (TextView) rootView.findViewById(R.id.tv_account_money);
        interestMoney = (TextView) rootView.findViewById(R.id.tv_create_interest);
        dueTime = (TextView) rootView.findViewById(R.id.tv_due_time);
        finalDueTime = (TextView) rootView.findViewById(R.id.tv_finally_due_time);

        bankCard = (TextView) rootView.findViewById(R.id.tv_repayment_bank_card);
        errorTips = (TextView) rootView.findViewById(R.id.tv_repayment_error_tips);
        rootView.findViewById(R.id.tv_repayment).setOnClickListener(this);

        rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);

    }

    private void bindData() {
        // Without a status the layout keeps its inflated defaults; homeStatus.repayment is
        // dereferenced unchecked, so it must be present whenever homeStatus is.
        if (homeStatus == null) {
            return;
        }

        // The remaining amount is wrapped in a red font tag before it goes into the template,
        // which is why the heading is rendered through Html.fromHtml.
        String money = "<font color='red'>" +StringUtils.formatAmount(homeStatus.repayment.surplusAmount) + "</font>";

        // A different heading template is chosen when errormsgAll is non-empty; either template
        // receives the coloured amount as its only format argument.
        String topStatusStr = String.format((StringUtils.isNotEmpty(homeStatus.repayment.errormsgAll) ? getString(R.string.repayment_status_money_lable_1) : getString(R.string.repayment_status_money_lable)), money);
        topStatus.setText(Html.fromHtml(topStatusStr));

        accountMoney.setText(StringUtils.formatYuan(homeStatus.repayment.capitalamount));

        // interestamount is a string: an empty value shows zero, and a non-empty one must parse as
        // a double, since Double.parseDouble throws NumberFormatException otherwise.
        if(!StringUtils.isEmpty(homeStatus.repayment.interestamount)){
            interestMoney.setText(StringUtils.formatYuan(Double.parseDouble(homeStatus.repayment.interestamount)));
        }else{
            interestMoney.setText(StringUtils.formatYuan(0.0));
        }

        // The due date is set only when repaytime is non-empty, and it is passed to
        // DateUtil.formatDashDate with the pattern yyyy-MM-dd HH:mm:ss.
        if (!StringUtils.isEmpty(homeStatus.repayment.repaytime)) {
            String dueTimeStr = DateUtil.formatDashDate(homeStatus.repayment.repaytime, "yyyy-MM-dd HH:mm:ss");
            dueTime.setText(dueTimeStr);
        }
        // diffcount 0 shows a red "截至今天" (as of today); any other value, such as 3, renders as
        // "还有" then a red 3 then "天" (3 days left).
        if(homeStatus.repayment.diffcount == 0){
            finalDueTime.setText(Html.fromHtml("<font color='red'>截至今天</font>"));
        }else {
            finalDueTime.setText(Html.fromHtml("还有<font color='red'>" + homeStatus.repayment.diffcount + "</font>天"));
        }
        if (!StringUtils.isEmpty(homeStatus.repayment.bankkNumber)) {
            String cardStr = homeStatus.repayment.bankkNumber;
            if (!StringUtils.isEmpty(cardStr)) {
                // The substring starts at index length − 4, so a 16-digit card number keeps its
                // last four digits; these are joined with bankName and a line break and placed
                // into the bank tips template.
                cardStr = StringUtils.substringFrom(cardStr, cardStr.length() - 4);// 只显示尾号
                cardStr = homeStatus.repayment.bankName + "（尾号：" + cardStr + "）<br/>";
                cardStr = String.format(getString(R.string.repayment_bank_tips_lable), cardStr);
                bankCard.setText(Html.fromHtml(cardStr));
            }
        }

        // Builds the same tips markup as the clear-limit screen: five non-breaking spaces,
        // errormsgA in grey, errormsgB in red and errormsgC in grey, each skipped when empty. With
        // A "x", B "y" and C "z" the output is the indent, grey x, red "y，" and grey z.
        if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgAll)){
            rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.VISIBLE);
            StringBuilder errorTipsBuilder = new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgA)){
                errorTipsBuilder.append("<font color='#ababab'>");
                errorTipsBuilder.append(homeStatus.repayment.errormsgA);
                errorTipsBuilder.append("</font>");
            }

            if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgB)){
                errorTipsBuilder.append("<font color='#f04141'>");
                errorTipsBuilder.append(homeStatus.repayment.errormsgB);
                // The full-width comma is added inside the red span only when errormsgC follows
                // it.
                if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)){
                    char separator = '，';
                    errorTipsBuilder.append(separator);
                    errorTipsBuilder.append("</font>");
                }else {
                    errorTipsBuilder.append("</font>");
                }
            }

            if(StringUtils.isNotEmpty(homeStatus.repayment.errormsgC)){
                errorTipsBuilder.append("<font color='#ababab'>");
                errorTipsBuilder.append(homeStatus.repayment.errormsgC);
                errorTipsBuilder.append("</font>");
            }
            errorTips.setText(Html.fromHtml(errorTipsBuilder.toString()));
            errorTips.setVisibility(View.VISIBLE);
            // The divider and the error row are shown alternately, never both.
            rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.GONE);
            errorTips.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Repay and progress both read homeStatus, so both are ignored while it is null; why-fail
        // needs no status and still works.
        if ((viewId == R.id.tv_repayment || viewId == R.id.tv_view_progress) && homeStatus == null) {
            return;
        }
        if (viewId == R.id.tv_repayment) {
            // When isDayRepayment is false the server-supplied content is toasted instead, and
            // nothing happens when that content is empty.
            if (homeStatus.repayment.isDayRepayment){
                showRepayDialog();
            }else {
                if(StringUtils.isNotEmpty(homeStatus.repayment.content)){
                    showToast(homeStatus.repayment.content);
                }
            }
        } else if (viewId == R.id.tv_view_progress) {
            Bundle bundle = new Bundle();
            // VerifyActivity receives the repayment ID under repaymentID and the numeric status
            // under homeStatus, along with type 22.
            bundle.putString("repaymentID",homeStatus.repayment.repaymentID);
            bundle.putInt("homeStatus", homeStatus.status);
            FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);
        } else if (viewId == R.id.tv_why_fail) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", activity.getString(R.string.h5_help_detail));
            // The help page address comes from the stored preference faq_payback_fail_url, and
            // WebActivity gets it together with the help-detail title.
            String faxUrl = PreferenceStore.getString("faq_payback_fail_url");
            intent.putExtra("url", faxUrl);
            startActivity(intent);
        }
    }

    private void showRepayDialog() {
        // A new dialog is created on each repay click and replaces the stored reference.
        confirmDialog = new AffirmCancelDialog(activity);
        confirmDialog.setMessage(activity.getString(R.string.repayment_dialog_user_tips));
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showProgress(R.string.base_dialog_text_submit);
                // Reads homeStatus when the user confirms, not when the dialog opens, and passes
                // the repayment ID with 0 as the first and third arguments.
                repaymentService.submitRepayment(0, homeStatus.repayment.repaymentID, 0);
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // super runs first; under code 1048579 the payload must be a DynaCommonResult, because it
        // is cast without a check.
        if (msg.what == 1048579) {

            DynaCommonResult commonResult = (DynaCommonResult) msg.obj;

            // Only retcode 200 reaches the home update broadcast with argument 3; any other code
            // shows the server's msg.
            if (commonResult.retcode != 200) {
                showToast(commonResult.msg);
                return;
            }
            // 回首页
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
        } else if (msg.what == 1048580) {
            // Code 1048580 shows the generic server-error text and reads no payload.
            showToastRes(R.string.base_server_error_tip);
        }
    }

    @Override
    protected void initView() {
        // repaymentService is set only here, so confirming a repayment relies on initView having
        // run first.
        repaymentService = ModuleRegistry.get(LoanApplyView.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still visible so its window does not outlive the fragment.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }
}
