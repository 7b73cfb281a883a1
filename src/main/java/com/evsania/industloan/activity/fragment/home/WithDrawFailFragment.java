/*
 * Shows the withdrawal-failure screen: a status line and a tip filled from homeStatus.withDrawal,
 * a button that sends a home-update broadcast with code 3, and a link to the progress page. The
 * view is built once and reused across onCreateView calls.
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
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;

/**
 * 提款失败界面
 */
public class WithDrawFailFragment extends BaseHomeFragment implements View.OnClickListener {

    private View rootView;
    private Activity activity;
    private TextView statusText;
    private TextView tipText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            LayoutInflater inflater1 = activity.getLayoutInflater();
            rootView = inflater1.inflate(R.layout.fragment_drawfail, null);
            redirectToLogin();
            bindData();
        } else {
            // A view can have only one parent, so the cached view is detached before it is
            // returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void redirectToLogin() {
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        tipText = (TextView) rootView.findViewById(R.id.tv_drawfail_tip);
        rootView.findViewById(R.id.tv_drawings).setOnClickListener(this);
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
    }

    /**
     * Needs homeStatus and its withDrawal to be set before the view is first created. Each text is
     * overwritten only when non-empty, so empty fields leave the layout's default text.
     */
    private void bindData() {
        if (StringUtils.isNotEmpty(homeStatus.withDrawal.errormsg)) {
            statusText.setText(homeStatus.withDrawal.errormsg);
        }
        if (StringUtils.isNotEmpty(homeStatus.withDrawal.withdrawfailtip)) {
            tipText.setText(homeStatus.withDrawal.withdrawfailtip);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_drawings) {
            // Asks the home screen to update with code 3 instead of opening a screen here.
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
        } else if (id == R.id.tv_view_progress) {
            // Same progress page type 22 as the under-review screen, but without a title bundle.
            FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 22);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void handleMessage4(Message msg) {

    }
}
