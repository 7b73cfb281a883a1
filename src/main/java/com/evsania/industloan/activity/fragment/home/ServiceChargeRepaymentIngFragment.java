/*
 * Shows a service-fee deduction in progress and reuses the in-progress repayment layout. The
 * heading names the bank and the card's tail digits, a label switches to the service-fee wording,
 * and the amount shows the fee rather than the remaining balance. Without homeStatus or its
 * repayment, a placeholder heading and a zero amount are shown and the label keeps its layout
 * text. The progress button opens VerifyActivity with type 22 and no extras.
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

public class ServiceChargeRepaymentIngFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;

    /**
     * Cached root view; a reused view is detached from its old parent in onCreateView before being
     * returned.
     */
    private View rootView;
    private TextView topStatus;
    private TextView accountMoney;
    private TextView repaymentLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_repayment_ing, null);
            redirectToLogin();
            bindData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Caches the three text views and registers the progress button; it must run before bindData,
     * which writes into them.
     */
    private void redirectToLogin() {


        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

        topStatus = (TextView) rootView.findViewById(R.id.tv_top_status);
        accountMoney = (TextView) rootView.findViewById(R.id.tv_account_money);
        repaymentLabel = (TextView) rootView.findViewById(R.id.tv_repayment_lable);
    }

    private void bindData() {
        // The placeholder branch leaves repaymentLabel untouched, so it shows its inflated text.
        if (homeStatus == null || homeStatus.repayment == null) {
            String topStatusStr = String.format(getString(R.string.repaymenting_top_lable)
                    , "null<font color='#ff8200'>（尾号null）</font>");
            topStatus.setText(Html.fromHtml(topStatusStr));
            accountMoney.setText(StringUtils.formatYuan(0.0));
            return;
        }
        // 银行信息
        String bankName = homeStatus.repayment.bankName;
        String bankNo = homeStatus.repayment.bankkNumber;
        // The bank fields are not checked here, unlike the in-progress repayment screen, so bankNo
        // must be non-null; the start index length − 4 keeps its last four characters.
        String tailNumber = StringUtils.substringFrom(bankNo, bankNo.length() - 4);// 只显示尾号
        String tailNumberStr = bankName + "（<font color='red'>" + "尾号" + tailNumber + "</font>）";
        // 顶部说明
        String topStatusStr = String.format(getString(R.string.repaymenting_top_lable), tailNumberStr);
        topStatus.setText(Html.fromHtml(topStatusStr));
        // 还款说明文字
        repaymentLabel.setText(getString(R.string.deduction_service_repaying_lable));
        // 服务费金额
        accountMoney.setText(StringUtils.formatYuan(homeStatus.repayment.feeamount));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_view_progress) {
            FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 22);
        }
    }

}
