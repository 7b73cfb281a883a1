/*
 * Shows a service fee amount read once from homeStatus.withDrawal.feeamount when the view is first
 * created. The screen has a progress button that opens VerifyActivity and a check-my-limit button
 * that sends a home update broadcast with argument 3.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;

public class ServiceFeeFinishedFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;

    /**
     * Cached root view; only the first onCreateView inflates it and binds data.
     */
    private View rootView;

    private TextView topStatus;
    private TextView serviceFeeMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_service_fee_finished, null);
            redirectToLogin();
            bindData();
        } else {
            // A reused view is detached from its old parent before being returned, because Android
            // will not add a view that already has one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Caches the two text views and registers both buttons; it must run before bindData writes the
     * fee.
     */
    private void redirectToLogin() {


        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

        topStatus = (TextView) rootView.findViewById(R.id.tv_top_status);
        serviceFeeMoney = (TextView) rootView.findViewById(R.id.tv_service_fee_money);

        rootView.findViewById(R.id.tv_check_my_limit).setOnClickListener(this);
    }

    private void bindData() {
        // Without a status the fee view keeps its layout text; the fee is read from withDrawal
        // rather than repayment, so withDrawal must be present whenever homeStatus is.
        if (homeStatus == null) {
            return;
        }

        String feeamount = StringUtils.formatYuan(homeStatus.withDrawal.feeamount);

        serviceFeeMoney.setText(feeamount);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_view_progress) {
            FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 22);
        } else if (viewId == R.id.tv_check_my_limit) {
            // Opens no screen itself; it sends the home update broadcast with argument 3, the same
            // call the clear-limit and repayment screens make after a request succeeds.
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
        }
    }
}
