/*
 * Base for the app's fragments: each message delivered to onHandleMessage is passed to
 * handleMessage4, which subclasses override and call through super so the shared codes are handled
 * first. The shared codes end in a toast, in a redirect to LoginActivity after the session is
 * cleared, or in a switch to MainActivity carrying a NotifyInfo. The class owns a single
 * LoadingDialog that showProgress opens and dismissProgress closes. onPause stores the leave time
 * in the static AppConstants.lastCheckTime, which every subclass shares, and onResume sends the
 * user back to InitActivity after 15 minutes away.
 */
package com.evsania.industloan.activity.fragment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.InitActivity;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.base.ui.BaseFragment;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.LoadingDialog;
import com.evsania.statissdk.tracking.StatisApi;

import java.util.Map;

/**
 * 将各种应用内部错误码以及服务器返回码进行处理
 */

public class BasicFragment extends BaseFragment {

    /**
     * Read only by findViewInRoot; it stays null unless a subclass assigns it, and in that case
     * findViewInRoot returns null.
     */
    protected View rootView;

    /**
     * At most one dialog is tracked; it is set to null on dismissal, so the next showProgress
     * builds a fresh one.
     */
    private LoadingDialog progressDialog;

    /**
     * Governs only the blanket dismissal at the top of handleMessage4; the individual cases below
     * still dismiss the dialog themselves.
     */
    private boolean loadingEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        handleMessage4(msg);
    }

    protected void handleMessage4(Message msg) {
        if (loadingEnabled) {   // 目前以参数的形式屏蔽Loading框
            dismissProgress();  // 无论哪种消息类型，首先都隐藏Dialog
        }
        switch (msg.what) {
            case 1111111:
                dismissProgress();
                openMainWithNotify((NotifyInfo) msg.obj);
                break;
            case 1000000:
                dismissProgress();
                showToast("请求异常，服务器错误！");
                break;
            case 1000002:
                dismissProgress();
                showToast("参数错误，或者参数不全，请检查！");
                break;
            case 1000003:
                dismissProgress();
                showToast("没有签名！");
                break;
            case 1000004:
                dismissProgress();
                showToast("记录没有找到，数据不存在！");
                break;
            case 1000005:
                dismissProgress();
                showToast("登录信息已过期，请重新登录");
                // 跳转到登录界面
                redirectToLogin();
                break;
            case 1000006:
                dismissProgress();
                showToast("登录信息已过期，请重新登录");
                // 跳转到登录界面
                redirectToLogin();
                break;
            case 268435459:
                dismissProgress();
                showToast("用户未登陆");
                redirectToLogin();
                break;
            case 2222222:
                dismissProgress();
                openMainWithNotify((NotifyInfo) msg.obj);
                break;
            case 1000007:
                // getString needs the fragment attached to its activity, so this case does nothing
                // at all once the fragment has been detached.
                if (this.isAdded()) {
                    dismissProgress();
                    showToast(getString(R.string.base_no_network));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登录失效，清空用户信息并跳转到登录界面
     */
    private void redirectToLogin() {

        //检测到token过期清空用户信息
        UserContext.logout();

        // The session has already been cleared at this point, even for a detached fragment; only
        // the navigation below needs an attached activity.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // 回到登录，跳转到登录界面
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("from", 5);
        startActivity(intent);

        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the current task; the host activity is finished unless that
        // top activity is MainActivity, in which case it stays open.
        ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
        String className = topActivity.getClassName();
        if (!className.equals(MainActivity.class.getName())) {
            getActivity().finish();
        }
    }

    /**
     * 打开首页，并携带通知信息
     */
    private void openMainWithNotify(NotifyInfo notifyInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyInfo", notifyInfo);
        ActivityNavigator.startActivityThenFinish(getActivity(), MainActivity.class, bundle, false);
    }

    /**
     * 设置收到消息时是否隐藏Loading框
     */
    protected void setLoadingEnabled(boolean enabled) {
        this.loadingEnabled = enabled;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgress(String title) {
        // While a dialog is showing it is simply shown again and the new title is ignored:
        // showProgress("A") followed by showProgress("B") before any dismissal keeps "A".
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = createProgressDialog(title);
        }
        progressDialog.show();
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    public LoadingDialog createProgressDialog(String title) {
        // The context comes from BaseFragment's getRootContext, and the dialog cannot be closed by
        // touching outside it.
        LoadingDialog pd = new LoadingDialog(getRootContext());
        pd.setCanceledOnTouchOutside(false);
        pd.setTitle(title);
        return pd;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(tag, getClass().getName() + ">>pause");
        trackPagePause();
        // 记录离开页面的时间
        AppConstants.lastCheckTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(tag, getClass().getName() + ">>resume");
        trackPageResume();

        // 检查距离上次离开页面的时间
        if (AppConstants.lastCheckTime != 0) {
            // A lastCheckTime of 0 means no pause has been recorded yet, so the first resume never
            // redirects.
            long differ = System.currentTimeMillis() - AppConstants.lastCheckTime;
            // 时间差（分钟）
            long minus = differ / (1000 * 60);
            // Integer division floors the gap to whole minutes: 14 min 59 s gives 14 and the page
            // stays, while 15 min 0 s gives 15, starts InitActivity with "show" set to true and
            // finishes the current activity.
            if (minus >= 15) {
                // 超过15分钟，跳转到启动页

                Bundle bundle = new Bundle();
                bundle.putBoolean("show", true);
                ActivityNavigator.startActivityThenFinish(getActivity(), InitActivity.class, bundle, false);
            }
        }



    }

    /**
     * Subclasses can override this to skip the page-show event; ForgetPasswordFragment does so
     * with an empty body.
     */
    public void trackPageResume() {
        StatisApi.pageShow(this, null);
    }

    public void trackPagePause() {
        StatisApi.pageLeave(getActivity(), null);
    }

    protected void trackEvent(String elementCode) {
        trackEventWithParams(elementCode, null);
    }

    protected void trackEventWithParams(String elementCode, Map<String, String> params) {
        StatisApi.click(elementCode, params);
    }

    protected void showToast(String message) {
        ToastUtils.showToast(getActivity(), message);
    }

    protected void showToastRes(int resId) {
        showToast(getString(resId));
    }

    /**
     * 子类在此获取所需的业务模块
     */
    @Override
    protected void initView() {
    }

    /**
     * 返回操作，由子类处理
     */
    public void goBack() {

    }

    protected <VT extends View> VT findViewInRoot(@IdRes int id) {
        // The cast is unchecked, so the caller's declared type decides VT and a mismatch only
        // surfaces as a ClassCastException at the call site.
        return rootView != null ? (VT) rootView.findViewById(id) : null;
    }
}
