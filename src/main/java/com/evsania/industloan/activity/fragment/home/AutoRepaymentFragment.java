/*
 * Shows the current repayment on the home screen: the amount due, the due time, the period
 * progress and the bank card it will be paid from. All of it is read once from the inherited
 * homeStatus when the view is first built. The root view is cached and reused across onCreateView
 * calls. Tapping the progress link opens VerifyActivity with type 22, passing the repayment ID and
 * the top-level status.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.FragmentFactory;

/**
 * 随时还款子布局
 */
public class AutoRepaymentFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;

    private View rootView;

    private TextView statusText;

    private TextView repayMoneyText;

    private TextView dueTimeText;

    private TextView periodText;

    //tv_bank_info
    private TextView bankInfoText;

    //iv_bank_icon
    private ImageView bankIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // bindData runs only on this first inflation, so a homeStatus assigned after the view
        // exists is not shown by this instance.
        if (rootView == null) {
            activity = getActivity();
            // Inflating with a null parent means the fragment container attaches the view itself
            // when onCreateView returns.
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_auto_repayment, null);
            initRepaymentViews();
            bindData();

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;

    }

    /**
     * Looks up the views once; bindData relies on these fields being set, so it must run after
     * this.
     */
    private void initRepaymentViews() {
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        repayMoneyText = (TextView) rootView.findViewById(R.id.tv_repay_money);
        dueTimeText = (TextView) rootView.findViewById(R.id.tv_due_time);

        periodText = (TextView) rootView.findViewById(R.id.tv_current_period);
        bankIcon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);
        bankInfoText = (TextView) rootView.findViewById(R.id.tv_bank_info);
    }
    private void bindData() {
        // With no status the views keep their layout defaults.
        if (homeStatus == null) {
            return;
        }

        repayMoneyText.setText(StringUtils.formatYuan(homeStatus.repayment.nowrepayamount));
        dueTimeText.setText(DateUtil.formatDashDate(homeStatus.repayment.repaytime, "yyyy-MM-dd HH:mm:ss"));
        // The format string receives repayperiod and then periodnum, in that order.
        String period = String.format(getString(R.string.new_repayment_current_period_val), homeStatus.repayment.repayperiod, homeStatus.repayment.periodnum);
        periodText.setText(period);
        // With no logo URL, bankIcon keeps whatever drawable the layout gives it.
        if (StringUtils.isNotEmpty(homeStatus.repayment.bankLogo)) {
            ImageLoader.getInstance().loadImage(activity, homeStatus.repayment.bankLogo, bankIcon, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig);
        }

        // Keeps only the tail of the card number, starting four characters before its end; for a
        // 16-digit number that is its last four digits.
        String bankNumber = StringUtils.substringFrom(homeStatus.repayment.bankkNumber, homeStatus.repayment.bankkNumber.length() - 4);
        // For bank name "X" and tail "7890" the label reads "X(尾号7890)".
        String bankInfo = homeStatus.repayment.bankName.concat("(尾号").concat(bankNumber).concat(")");
        bankInfoText.setText(bankInfo);


    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until homeStatus has been set.
        if (v.getId() == R.id.tv_view_progress && homeStatus != null) {

            Bundle bundle = new Bundle();
            bundle.putString("repaymentID", homeStatus.repayment.repaymentID);
            bundle.putInt("homeStatus", homeStatus.status);
            FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);

        }
    }

    /**
     * Left empty because all view setup happens in onCreateView.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void handleMessage4(Message msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
