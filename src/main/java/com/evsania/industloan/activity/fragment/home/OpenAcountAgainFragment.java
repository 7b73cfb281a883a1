/*
 * Shows a home-screen page with two actions, opening the progress screen and opening the archives
 * screen to edit basic information, plus an advertisement banner. It inflates its layout once,
 * wires the buttons in redirectToLogin, refreshes the banner on each resume and stops its
 * auto-scroll on destroy.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.view.AdvertisementRelativeLayout;

public class OpenAcountAgainFragment extends BaseHomeFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView viewProgressView;
    private TextView topStatusView;
    private AdvertisementRelativeLayout adLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_account_again, null);
            // Wires the two buttons and finds the banner; onResume relies on adLayout being set
            // here.
            redirectToLogin();
            initExtras();
        } else {
            // The cached root is detached from its previous parent so the framework can attach it
            // again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void redirectToLogin() {
        topStatusView = (TextView) rootView.findViewById(R.id.tv_top_status);
        rootView.findViewById(R.id.tv_modify_baisc_info).setOnClickListener(this);

        viewProgressView = (TextView) rootView.findViewById(R.id.tv_view_progress);
        viewProgressView.setOnClickListener(this);
        adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
    }


    @Override
    public void onResume() {
        super.onResume();
        adLayout.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_progress:
                Bundle bundle = new Bundle();
                // Unlike the repayment pages, only a title is passed to the progress screen, with
                // no repayment ID or status.
                bundle.putString("title", getString(R.string.progress_borrow_detail_title));
                FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);
                break;


            case R.id.tv_modify_baisc_info:

                // Starts ArchivesActivity with type 14 as a plain start, so no result comes back
                // here, unlike NewRepaymentFragment's for-result call with type 101.
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adLayout is null if the view was never inflated, so the check guards the stop call.
        if (adLayout != null) {
            adLayout.stopAutoScroll();
        }
    }

    private void initExtras() {

    }

    @Override
    protected void handleMessage4(Message msg) {

    }

    @Override
    protected void initView() {

    }
}
