/*
 * Shows the home-screen page for the no-limit state. It has an info icon that opens a tip dialog,
 * a button that opens a rate calculator page in WebActivity, a refresh button that asks the home
 * screen to update, and an advertisement banner. The root view is inflated once and reused; the
 * banner is refreshed on every resume, and its auto-scroll is stopped when the fragment is
 * destroyed.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AdvertisementRelativeLayout;
import com.evsania.industloan.view.TipDialog;

public class NoLimitFragment extends BaseHomeFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private AdvertisementRelativeLayout adLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls detach the cached root from its old parent,
        // because a View can have only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_nolimit, null);
            // redirectToLogin here only wires the three click targets and finds the banner; it
            // must run before onResume, which uses adLayout without a null check.
            redirectToLogin();
            initExtras();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void redirectToLogin() {
        rootView.findViewById(R.id.iv_nolimit_top).setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
        rootView.findViewById(R.id.tv_no_limit_refresh).setOnClickListener(this);

        adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_home);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nolimit_top:

                showNoLimitTip();
                break;
            case R.id.tv_go_calculator:

                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_rate_calculate_title));
                // The calculator URL is read from PreferenceStore under rate_calculate_url, not
                // from homeStatus.
                bundle.putString("url", PreferenceStore.getString("rate_calculate_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;
            case R.id.tv_no_limit_refresh:

                // Sends the same home update broadcast, with argument 3, that OverdueFragment
                // sends after a successful repayment.
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
                break;
        }
    }

    private void showNoLimitTip() {
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setMessage(getString(R.string.no_limit_dialog_tip));
        tipDialog.setMessageAlign(Gravity.LEFT);
        // Besides its single OK button, the dialog can also be closed with the back key.
        tipDialog.setCancelable(true);
        tipDialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        adLayout.refresh();
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner field is still null if the view was never created, hence the check before
        // stopping its auto-scroll.
        if (adLayout != null) {
            adLayout.stopAutoScroll();
        }
    }

    private void initExtras() {
    }
}
