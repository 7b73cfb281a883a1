/*
 * Shows a repayment in progress: the heading names the bank and the card's tail digits in red, and
 * the amount field shows the remaining balance. When homeStatus, its repayment, the bank name or
 * the card number is missing, a fixed placeholder heading and a zero amount are shown instead. The
 * progress button opens VerifyActivity with the repayment ID and status, and does nothing without
 * repayment data.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.FragmentFactory;

public class RepaymentIngFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;

    /**
     * Cached root view; only the first onCreateView inflates and binds it.
     */
    private View rootView;

    private TextView topStatus;
    private TextView accountMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_repayment_ing, null);
            initViews();
            bindRepaymentInfo();
        } else {
            // A reused view is detached from its previous parent before being returned, because
            // Android will not add a view that already has one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Must run before bindRepaymentInfo or redirectToLogin, since both write into topStatus and
     * accountMoney.
     */
    private void initViews() {
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        topStatus = (TextView) rootView.findViewById(R.id.tv_top_status);
        accountMoney = (TextView) rootView.findViewById(R.id.tv_account_money);
    }

    /**
     * description：绑定用户的还款卡信息
     */
    private void bindRepaymentInfo() {
        // Any missing piece falls back to the placeholder text, so the substring below only ever
        // runs on a non-empty card number.
        if (homeStatus == null || homeStatus.repayment == null) {
            redirectToLogin();
            return;
        }

        String bankName = homeStatus.repayment.bankName;
        String bankNo = homeStatus.repayment.bankkNumber;
        if (StringUtils.isEmpty(bankName) || StringUtils.isEmpty(bankNo)) {
            redirectToLogin();
            return;
        }
        // Starts at index length − 4, so for a 16-digit number it starts at index 12 and keeps the
        // last four digits.
        String tailNumber = StringUtils.substringFrom(bankNo, bankNo.length() - 4);// 只显示尾号
        String tailNumberStr = bankName + "（<font color='red'>尾号" + tailNumber + "</font>）";

        // The bank name and the red tail digits fill the in-progress template, which is rendered
        // as HTML.
        String topStatusStr = String.format(getString(R.string.repayment_status_ing_lable), tailNumberStr);
        topStatus.setText(Html.fromHtml(topStatusStr));
        accountMoney.setText(StringUtils.formatYuan(homeStatus.repayment.surplusAmount));

    }

    /**
     * description：没有还款卡信息时的默认显示
     */
    void redirectToLogin() {
        // Only sets text: it fills the same template with fixed placeholder markup and shows 0.00
        // formatted as the amount.
        String tailNumberStr = "null<font color='red'>（尾号null）</font>";
        String topStatusStr = String.format(getString(R.string.repayment_status_ing_lable), tailNumberStr);
        topStatus.setText(Html.fromHtml(topStatusStr));
        accountMoney.setText(StringUtils.formatYuan(0.00));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_view_progress) {
            // Without repayment data there is no ID to pass, so the click is ignored.
            if (homeStatus == null || homeStatus.repayment == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("repaymentID", homeStatus.repayment.repaymentID);
            bundle.putInt("homeStatus", homeStatus.status);
            FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);
        }
    }
}
