/*
 * Security settings screen with entries for the login password, the payment password, changing the
 * mobile number, and logging out. Each entry opens SecurityActivity through
 * FragmentFactory.startActivityWithType with a different int. The login-password title switches to
 * its "set" text when the logged-in user's passwordflag is 0, while the payment-password entry's
 * title and visibility are recomputed on every onResume from the "cashpass_flag" and "home_status"
 * preferences, and its click uses the same tests. Logout goes through a confirmation dialog,
 * reports usage, refreshes config, then after a fixed two-second progress display clears the
 * session, finishes the activity and sends a home update broadcast.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.SecurityActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.ItemEnterView;

/**
 * 安全设置页面
 */
public class SafeSetFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private AccountView accountService;
    private TextView logoutText;
    private LoanRequestApi loginService;
    /**
     * First set to the login-password entry, then reassigned in redirectToLogin to the
     * payment-password entry, so after setup it always refers to the payment entry that
     * refreshPasswordItems updates.
     */
    private ItemEnterView passItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_safe, null);
            redirectToLogin();
        } else {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    private void redirectToLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.more_fragment_safe_title);
        passItem = (ItemEnterView) rootView.findViewById(R.id.iev_safe_fragment_change_login_pass);
        passItem.setOnClickListener(this);
        // isLoggedIn is tested first, so getCurrentUser is read only for a logged-in user.
        if (UserContext.isLoggedIn() && UserContext.getCurrentUser().passwordflag == 0) {// 没有设置
            passItem.setTitleText(getString(R.string.safe_fragment_set_login_pass));
        }

        // 支付密码的显示
        passItem = (ItemEnterView) rootView.findViewById(R.id.iev_safe_fragment_change_use_pass);
        passItem.setOnClickListener(this);
        rootView.findViewById(R.id.iev_safe_fragment_change_mobile).setOnClickListener(this);

        logoutText = (TextView) rootView.findViewById(R.id.tv_me_activity_login_out);
        logoutText.setOnClickListener(this);
    }

    /**
     * 动态刷新更改支付密码和设置支付密码显示的问题
     */
    private void refreshPasswordItems() {
        int flag = PreferenceStore.getInt("cashpass_flag", 0);
        // A logged-in user with cashpass_flag 1 gets the change title; otherwise home_status 6
        // gives the other title; in any other case the entry is hidden. onClick repeats these
        // tests, so both places must change together.
        if (UserContext.isLoggedIn() && flag == 1) {
            passItem.setTitleText(getString(R.string.safe_fragment_change_use_pass));
            passItem.setVisibility(View.VISIBLE);
        } else if (PreferenceStore.getInt("home_status") == 6) {
            passItem.setTitleText(getString(R.string.drawings_password_fragment_title));
            passItem.setVisibility(View.VISIBLE);
        } else {
            passItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        // Both services come from ModuleRegistry by class and are used only by the logout path.
        accountService = ModuleRegistry.get(AccountView.class);
        loginService = ModuleRegistry.get(LoanRequestApi.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume so a change made in SecurityActivity shows as soon as the
        // user returns here.
        refreshPasswordItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iev_safe_fragment_change_login_pass:// 设置登录密码
                FragmentFactory.startActivityWithType(activity, SecurityActivity.class, 4);
                break;
            // 更改手机号
            case R.id.iev_safe_fragment_change_mobile:
                // Read without a login check; a value of 1 only shows a tip and opens no screen.
                if (UserContext.getCurrentUser().changephoneflag == 1) {// 待变更
                    showToast(getString(R.string.safe_fragment_change_phone_tips));
                } else {
                    FragmentFactory.startActivityWithType(activity, SecurityActivity.class, 5);
                }
                break;
            // 设置支付密码或者更改支付密码
            case R.id.iev_safe_fragment_change_use_pass:
                // Same tests as refreshPasswordItems; when neither holds the click does nothing,
                // which matches the entry being hidden.
                int flag = PreferenceStore.getInt("cashpass_flag", 0);
                if (UserContext.isLoggedIn() && flag == 1) {// 更改支付密码
                    FragmentFactory.startActivityWithType(activity, SecurityActivity.class, 20);
                } else if (PreferenceStore.getInt("home_status") == 6) {
                    FragmentFactory.startActivityWithType(activity, SecurityActivity.class, 21);
                }
                break;
            case R.id.tv_me_activity_login_out:// 退出登录
                showLogoutDialog();
                break;
            case R.id.header_back:
                goBack();
                break;
        }
    }

    private void showLogoutDialog() {
        // The dialog and its strings need the fragment attached to its activity, so nothing is
        // shown otherwise.
        if (isAdded()) {
            final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
            dialog.setMessage(activity.getString(R.string.login_out_dialog_message));
            dialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Usage is reported through loginService before the session is cleared in
                    // logout.
                    clearLoginState();
                    logout();
                }
            });
            dialog.show();
        }
    }

    private void logout() {//请求退出登录
        showProgress("正在安全退出...");
        accountService.refreshConfig();
        // The 2000 ms delay is fixed and not tied to any callback, so the progress shows for two
        // seconds before the local logout runs.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // The session is cleared before the activity finishes; the broadcast then uses the
                // finishing activity as its context, with 2 as the update code.
                UserContext.logout();
                activity.finish();// 退出当前页
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 2);
            }
        }, 2 * 1000);
    }

    private void clearLoginState() {
        loginService.reportAppUsage();
    }

    @Override
    public void goBack() {
        // Back finishes the whole host activity instead of popping a fragment.
        activity.finish();
    }

}
