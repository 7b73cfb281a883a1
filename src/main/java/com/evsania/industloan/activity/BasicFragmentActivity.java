/*
 * Counterpart of BasicActivity for activities that host fragments. It applies the same status bar
 * setup and offers the same loading dialog, toast and event-tracking helpers. Every message goes
 * to handleMessage2, which does nothing here, so subclasses such as AskActivity handle their own
 * codes. Pause and resume do no page tracking or idle check.
 */
package com.evsania.industloan.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.evsania.industloan.R;
import com.evsania.industloan.platform.base.ui.BaseFragmentActivity;
import com.evsania.industloan.utils.DeviceBrand;
import com.evsania.industloan.utils.MIUIUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.LoadingDialog;
import com.evsania.statissdk.tracking.StatisApi;

import java.util.Map;

public class BasicFragmentActivity extends BaseFragmentActivity{

    private LoadingDialog progressDialog;
    protected boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        if (MIUIUtils.isMIUI()) //判断是否为小米手机
            ActivityNavigator.setXiaomiStatusBarDark(true,this);
        if (DeviceBrand.isMeizu()) {
            ActivityNavigator.setMeizuStatusBarDark(true,this);
        }
    }

    protected void initStatusBar() {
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
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }


    /**
     * Unlike BasicActivity, the dialog is kept after dismiss. Later showDialog calls reuse it with
     * the title it got first: showDialog("A"), dismiss, then showDialog("B") still shows "A".
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showDialog(String str) {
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

    @Override
    protected void initView() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        // No code-to-toast mapping happens here; unless a subclass overrides handleMessage2,
        // messages are ignored.
        handleMessage2(msg);
    }

    protected void handleMessage2(Message message) {

    }

    protected void trackEvent(String eventName) {
        // Event tracking uses a null parameter map.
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and never cleared in this class.
        resumed = true;
    }


}
