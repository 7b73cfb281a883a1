/*
 * Base for plain activities, shared by subclasses. It sets a translucent, tinted status bar with
 * vendor-specific dark icons and keeps one loading dialog. It maps common message codes to toasts,
 * a login redirect or a MainActivity notification, and reports page shows and leaves for tracking.
 * onPause stores a shared timestamp, and onResume reopens InitActivity once 15 or more minutes
 * have passed since the last pause of any activity of this base.
 */
package com.evsania.industloan.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.platform.base.ui.BaseActivity;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.DeviceBrand;
import com.evsania.industloan.utils.MIUIUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.LoadingDialog;
import com.evsania.statissdk.tracking.StatisApi;

import java.util.Map;

public class BasicActivity extends BaseActivity{

    private LoadingDialog progressDialog;
    /**
     * When true, every incoming message closes the dialog first. The listed codes close it anyway.
     */
    private boolean showLoading = true;
    protected boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        // On Xiaomi and Meizu devices, a vendor-specific call switches the status bar icons to
        // dark.
        if (MIUIUtils.isMIUI()) //判断是否为小米手机
            ActivityNavigator.setXiaomiStatusBarDark(true,this);
        if (DeviceBrand.isMeizu()) {
            ActivityNavigator.setMeizuStatusBarDark(true,this);
        }
    }

    protected void initStatusBar() {
        // Runs only on KitKat and later. Oppo devices get a grey tint; others get the transparent
        // color resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            //设置statusbar颜色
            if (DeviceBrand.isOppo()){
                tintManager.setStatusBarTintColor(Color.parseColor("#B9B9B9"));
            }else {
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.color_transparent));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is set or cleared, so other window flags stay as
            // they are. setAttributes is what applies the change.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        handleMessage3(msg);
    }

    protected void handleMessage3(Message msg) {

        if (showLoading) {
            dismissDialog();
        }

        switch (msg.what) {
            // 1000005, 1000006 and 268435459 all log the user out and open login. 1111111 and
            // 2222222 expect a NotifyInfo in msg.obj.
            case 1000000:
                dismissDialog();
                showToast("请求异常，服务器错误！");
                break;
            case 1000003:
                dismissDialog();
                showToast("没有签名！");
                break;
            case 1000002:
                dismissDialog();
                showToast("参数错误，或者参数不全，请检查！");
                break;
            case 1000005:
                dismissDialog();
                showToast("登录信息已过期，请重新登录");
                goToLogin();
                break;
            case 1000004:
                dismissDialog();
                showToast("记录没有找到，数据不存在！");
                break;
            case 1000006:
                dismissDialog();
                showToast("登录信息已过期，请重新登录");
                goToLogin();
                break;
            case 1000007:
                dismissDialog();
                showToast(getString(R.string.base_no_network));
                break;
            case 268435459:
                dismissDialog();
                showToast("用户未登陆");
                goToLogin();
                break;
            case 1111111: {
                dismissDialog();
                NotifyInfo notifyInfo = (NotifyInfo) msg.obj;
                showNotify(notifyInfo);
            }
            break;
            case 2222222: {
                dismissDialog();
                NotifyInfo notifyInfo = (NotifyInfo) msg.obj;
                showNotify(notifyInfo);
            }
            break;
            default:
                break;
        }
    }

    private void goToLogin() {
        // The logout happens before login opens. This activity isn't finished, so it stays on the
        // back stack.
        UserContext.logout();
        Intent intent = new Intent(BasicActivity.this, LoginActivity.class);
        // The value 5 tells LoginActivity where the user came from.
        intent.putExtra("from",5);
        startActivity(intent);
    }

    private void showNotify(NotifyInfo notifyInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyInfo", notifyInfo);
        // Restarts MainActivity with the notification attached and finishes this activity.
        ActivityNavigator.startActivityThenFinish(BasicActivity.this, MainActivity.class, bundle, false);
    }

    public void setShowLoading(boolean flag) {
        this.showLoading = flag;
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes the next showDialog build a new dialog with its own title.
            progressDialog = null;
        }
    }

    public void showDialog(String str) {
        // An existing dialog is reused and keeps its old title. For example, showDialog("A")
        // followed by showDialog("B") with no dismiss in between still shows "A".
        if (progressDialog == null) {
            progressDialog = createDialog(str);
        }

        progressDialog.show();
    }

    public void showDialogRes(int strId) {
        showDialog(getString(strId));
    }

    public LoadingDialog createDialog(String str) {
        LoadingDialog mProgressDialog = new LoadingDialog(getRootContext());
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(str);
        return mProgressDialog;
    }

    protected void trackEvent(String eventName) {
        trackEventWithParams(eventName, null);
    }

    protected void trackEventWithParams(String eventName, Map<String, String> params) {
        StatisApi.click(eventName, params);
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    protected void showToastRes(int strId) {
        showToast(getString(strId));
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug(tag, this.getClass().getName() + ">>pause");
        // The time is a shared static, so a pause in one activity counts toward the idle check in
        // whichever activity resumes next.
        AppConstants.lastCheckTime = System.currentTimeMillis();
        trackPagePause();
    }

    @Override
    public void onResume() {
        super.onResume();

        trackPageResume();
        Logger.debug(tag, this.getClass().getName() + ">>resume");

        //检查界面停顿了多久，如果停顿达到15分钟，重新打开InitActivity
        if (AppConstants.lastCheckTime != 0L) {
            // Skipped while lastCheckTime is 0. Integer division rounds down to whole minutes, so
            // 14 min 59 s gives 14 and no restart, while exactly 15 minutes restarts.
            if (((System.currentTimeMillis() - AppConstants.lastCheckTime) / (1000 * 60)) >= 15) {
                Bundle extra = new Bundle();
                extra.putBoolean("show", true);
                ActivityNavigator.startActivityThenFinish(BasicActivity.this, InitActivity.class, extra, false);
            }
        }

        // Set on every resume and never cleared in this class.
        resumed = true;
    }

    public void trackPageResume() {
        //页面统计
        StatisApi.pageShow(this, null);
    }

    public void trackPagePause() {
        //页面统计
        StatisApi.pageLeave(this, null);
    }
}
