/*
 * Builds the "more" screen: entries that open web pages, the feedback flow, an app store rating
 * prompt, a WeChat follow dialog, a version check and logout. All clicks go through one onClick
 * switch, and most entries first send their own tracking event; the service and WeChat entries
 * send none. The version check is asynchronous: checkVersion asks the presenter for the status,
 * and handleMessage4 chooses from the returned VersionInfo whether to show a forced upgrade
 * dialog, an optional one, or none. Logout asks for confirmation, then clears the session after a
 * fixed delay and closes the screen.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.model.VersionInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.MoreCapUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.ItemEnterView;
import com.evsania.industloan.view.WeixinDialog;
import com.evsania.statissdk.tracking.StatisApi;

/**
 * 更多
 */
public class MoreInfoFragment extends BasicFragment implements OnClickListener {
    private Activity activity;
    private View rootView;
    private LoanRequestApi presenter;
    private TextView titleView;
    private TextView versionView;
    /**
     * Logout row, shown only if a user was logged in when the root view was first built.
     */
    private View logoutView;
    /**
     * Its refreshConfig is called at the start of logout.
     */
    private AccountView logoutService;
    private ItemEnterView wechatItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached; a reused one is detached from its old parent, since a view can
        // have only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_more_info, null);

            redirectToLogin();
            initListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    protected void initView() {
        // Both must be set before clicks arrive: presenter serves the version check and
        // logoutService serves logout.
        presenter = ModuleRegistry.get(LoanRequestApi.class);
        logoutService = ModuleRegistry.get(AccountView.class);
    }

    /**
     * Binds the header title, logout row, WeChat item and version label; initListeners uses them
     * right after, so the order in onCreateView matters.
     */
    private void redirectToLogin() {
        titleView = (TextView) rootView.findViewById(R.id.header_title);
        logoutView = rootView.findViewById(R.id.layout_me_activity_login_out);
        wechatItem = (ItemEnterView)rootView.findViewById(R.id.item_follow_on_wechat);
        versionView = (TextView) rootView.findViewById(R.id.lbl_version);
    }

    private void initListeners() {
        titleView.setText(R.string.more_title);
        // A version name of 1.2.3 is shown as V1.2.3版.
        versionView.setText("V" + ActivityUtil.getVersionName(activity) + "版");
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        rootView.findViewById(R.id.item_feed_bank).setOnClickListener(this);
        rootView.findViewById(R.id.item_go_praise).setOnClickListener(this);
        rootView.findViewById(R.id.item_about_sina_if).setOnClickListener(this);
        rootView.findViewById(R.id.item_protocol).setOnClickListener(this);
        // 按钮显示或隐藏
        if (UserContext.isLoggedIn()) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.item_statement).setOnClickListener(this);
        rootView.findViewById(R.id.item_service).setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        rootView.findViewById(R.id.more_item_version).setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // Response to the status request sent by checkVersion, carrying a DynaCommonResult.
        if (msg.what == 268435567) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                // The version record is parsed from the result's data item; a null parse means
                // there is nothing newer.
                VersionInfo versionInfo = AppDataParser.parseVersionInfo((ResultItem) result.data.get("data"));
                if (versionInfo == null) {
                    showToast("您已是最新版本，无需升级");
                } else if (versionInfo.promptRate == 0) {
                    showUpgrade(versionInfo);
                } else if (versionInfo.promptRate != -1) {
                    showUpgrade(versionInfo);
                }
            } else if (result.retcode == 1000013) {// 无新版本信息
                showToast("您已是最新版本，无需升级");
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 268435578) {
            // This code shows a generic server error toast.
            showToastRes(R.string.base_server_error_tip);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back:
            	trackEvent("LZ_click13_001");
                activity.finish();
                break;
            case R.id.item_go_praise:
            	trackEvent("LZ_click13_002");
                showScoreDialog();
                break;
            case R.id.layout_me_activity_login_out:
            	trackEvent("LZ_click13_008");
                // 显示对话框
                showLogoutDialog();
                break;
            case R.id.more_item_version:
            	trackEvent("LZ_click13_005");
                checkVersion(true);
                break;
            case R.id.item_about_sina_if:
                // 跳转到关于页面
            	trackEvent("LZ_click13_004");
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_more_about_evsania_title));
                String version = "V" + ActivityUtil.getVersionName(activity);
                // The version is appended as a query parameter: a stored URL U with version 1.2.3
                // becomes U?version=V1.2.3.
                bundle.putString("url", PreferenceStore.getString("about_url").concat("?version=").concat(version));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;
            case R.id.item_statement:// 免责声明
            	trackEvent("LZ_click13_003");
                bundle = new Bundle();
                bundle.putString("url", PreferenceStore.getString("disclaimer_url"));
                bundle.putString("title", activity.getString(R.string.more_statement_lable));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;

            case R.id.item_protocol:// 借款协议
            	trackEvent("LZ_click13_007");
                bundle = new Bundle();
                bundle.putString("url", PreferenceStore.getString("loan_agrennment_url"));
                bundle.putString("title", activity.getString(R.string.more_protocol_lable));
                // The extra tag is put in the bundle only when MoreCapUtils.isMoreCap() returns
                // true.
                if (MoreCapUtils.isMoreCap()) {
                    bundle.putString("tag", "more");
                }
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;

            case R.id.item_service:// 服务协议
                bundle = new Bundle();
                bundle.putString("url", PreferenceStore.getString("service_agreement_url"));
                bundle.putString("title", activity.getString(R.string.more_service_lable));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;

            case R.id.item_feed_bank:// 意见反馈
            	trackEvent("LZ_click13_006");
                // Logged-in users go on to VerifyActivity with type 19. Others go to LoginActivity
                // with from set to 4, and loginType 2 is added only when key_register_success is
                // false.
                if (UserContext.isLoggedIn()) {
                    FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 19);
                } else {
                    Bundle loginBundle = new Bundle();
                    loginBundle.putInt("from", 4);
                    if (!PreferenceStore.getBoolean("key_register_success")) {
                        loginBundle.putInt("loginType", 2);
                    }
                    ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, loginBundle, false);
                }
                break;
            case R.id.item_follow_on_wechat:
                // Builds the dialog from the stored follow URL each time; no tracking event is
                // sent for this entry.
                new WeixinDialog(activity,
                        PreferenceStore.getString("faq_follow_weixin_url")).show();
                break;
            default:
                break;
        }

    }

    /**
     * 弹出评价窗口
     */
    private void showScoreDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        // Back and outside touches are disabled, so the dialog closes only through its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(R.string.my_user_score_remind1));
        dialog.setOkButton(getString(R.string.my_user_score_remind3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the app's store page through a market URI, built from the package name
                    // or the given default. A failure, such as no app handling market links, is
                    // caught and logged, and the dialog is dismissed either way.
                    Uri uri = Uri.parse("market://details?id="
                            + ActivityUtil.getPackageNameOrDefault(activity, "com.evsania.industloan"));
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

            }
        });
        dialog.setCancelButton(getString(R.string.my_user_score_remind2), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 弹出退出登录窗口
     */
    private void showLogoutDialog() {
        // No dialog is shown once the fragment is no longer attached.
        if (isAdded()) {
            final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
            dialog.setMessage(activity.getString(R.string.login_out_dialog_message));
            dialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    logout();
                }
            });
            dialog.show();
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Shows progress and calls refreshConfig. After a fixed 2000 ms delay on the fragment's
        // handler, it clears the statistics account id, hides the progress, logs out of
        // UserContext, finishes the activity and sends a home update broadcast with 2. The session
        // stays active during those two seconds.
        showProgress("正在安全退出...");
        logoutService.refreshConfig();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatisApi.setAccountId("", "");

                dismissProgress();
                UserContext.logout();

                activity.finish();
                // The activity is still passed as the broadcast context after finish has been
                // requested.
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 2);
            }
        }, 2000L);
    }

    /**
     * 检查版本号
     */
    private void checkVersion(boolean showDialog) {
        // Progress is shown only when asked; the request always goes out, and its result arrives
        // in handleMessage4.
        if (showDialog) {
            showProgress(R.string.base_dialog_text_check_version);
        }
        presenter.loadStatus(1);
    }

    private void showUpgrade(VersionInfo versionInfo) {
        // force 1 shows the update dialog with true as its last argument; any other value shows
        // the optional dialog.
        if (versionInfo.force == 1) {
            ActivityNavigator.showUpdateDialog(activity, versionInfo, true);
        } else {
            ActivityNavigator.showOptionalUpdateDialog(activity, versionInfo);
        }
    }
}
