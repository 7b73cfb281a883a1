/*
 * Runs phone-number login by SMS code. Typing an 11-character number enables the button; both the
 * get-code and login buttons run onGetCodeClick. If the SMS countdown for the same number is still
 * running, that method goes straight to the code input screen; otherwise it validates the number
 * and requests a new SMS. Handler replies drive the next step: a sent SMS starts the countdown and
 * opens the code screen, and retcode 1000020 opens an image-code dialog whose accepted code
 * restarts the flow. A login success sets cache flags chosen by the intent's "from" and "jumpFrom"
 * extras and finishes. A layout listener watches the visible height to detect the soft keyboard.
 */
package com.evsania.industloan.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.ClearEditText;
import com.evsania.industloan.view.ImageCodeDialog;

/**
 * @Description: 登录
 */

public class LoginActivity extends BasicActivity implements View.OnClickListener {
    private ClearEditText mobileEditText;
    private TextView loginButton;
    private TextView getCodeButton;
    /**
     * Passed to setLoginType; only the value 1 would hide the code input row, and 2 shows it.
     */
    private int loginType = 2;// 验证码登录
    /**
     * Read from the "from" extra with default 3: 1 sets IS_HOME_LOGIN on login success, and 2 or 5
     * send the back key to MainActivity.
     */
    private int fromSource;
    /**
     * Read from the "jumpFrom" extra with default 3: 7 sets IS_LIMIT_LOGIN and 6 sets
     * IS_GET_MONEY_LOGIN on login success.
     */
    private int jumpFrom;
    private ImageCodeDialog imageCodeDialog;
    private LoanRequestApi smsService;
    private AccountView loginService;
    /**
     * Lets onLayoutChanged scroll only once per keyboard opening rather than on every layout pass.
     */
    private boolean keyboardShown = false;
    /**
     * Starts at 0, so the first layout pass always runs the keyboard check.
     */
    private int lastRootHeight;// 根布局高度
    private View rootView;// 需要调整的根布局（所有控件的父控件）
    /**
     * Static, so it outlives this activity, which goToCodeInput finishes; a later login screen
     * with the same number inside the countdown skips sending a new SMS.
     */
    private static String lastMobile;
    /**
     * Gates the SMS and image-code replies so those arriving while paused are ignored; the login
     * success branch is not gated.
     */
    private boolean isResumed;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
        setupListeners();
        // Runs after setupListeners so a restored number passes through the text watcher and
        // enables the button.
        handleIntent(getIntent());
    }

    private void bindViews() {
        mobileEditText = (ClearEditText) findViewById(R.id.et_login_for_mobile);
        getCodeButton = (TextView) findViewById(R.id.tv_login_get_code);
        loginButton = (TextView) findViewById(R.id.tv_login_btn);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        rootView = findViewById(R.id.layout_root);
    }

    private void setupListeners() {
        // Stays disabled until the watcher sees exactly 11 trimmed characters.
        loginButton.setEnabled(false);
        watchMobileInput(mobileEditText);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
        imageCodeDialog = new ImageCodeDialog(this);
        // The dialog's buttons and image route to this activity's onClick, which tells them apart
        // by view id.
        imageCodeDialog.setCancelButton(null, this);
        imageCodeDialog.setSubmitButton(null, this);
        imageCodeDialog.setImageClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.layout_content).setOnClickListener(this);
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        findViewById(R.id.tv_private_agreement).setOnClickListener(this);
        findViewById(R.id.tv_auth_agreement).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        mobileEditText.setOnClickListener(this);
    }

    private void handleIntent(Intent intent) {
        if (null != intent) {
            fromSource = intent.getIntExtra("from", 3);
            jumpFrom = intent.getIntExtra("jumpFrom", 3);
        }
        // 默认使用验证码
        setLoginType(loginType);
        // A saved number is restored with the cursor at its end; with none saved, the keyboard
        // opens after a delay instead.
        String oldPhone = PreferenceStore.getString("login_mobile", "");
        if (!StringUtils.isEmpty(oldPhone)) {
            mobileEditText.setText(oldPhone);
            mobileEditText.setSelection(mobileEditText.getText().length());
        } else {
            ActivityUtil.showSoftInputDelayed(mobileEditText);
        }
    }

    @Override
    protected void handleMessage3(Message msg) {
        super.handleMessage3(msg);
        // 登录成功
        if (msg.what == 536870913) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                return;
            }
            if (fromSource == 1) {
                DataCache.getInstance().put("IS_HOME_LOGIN", true);
            }
            if (jumpFrom == 7) {
                DataCache.getInstance().put("IS_LIMIT_LOGIN", true);
            } else if (jumpFrom == 6){
                DataCache.getInstance().put("IS_GET_MONEY_LOGIN", true);
            }
            finish();
        } else if (268435462 == msg.what && isResumed) {
            // 发送短信验证码结果
            dismissDialog();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                // Retcode 1000020 opens the image-code dialog instead of showing the server
                // message.
                if (1000020 == result.retcode) {
                    showImageCodeDialog();
                } else {
                    showToast(result.msg);
                }
                return;
            }
            // The countdown starts before leaving so a later onGetCodeClick with the same number
            // can skip resending.
            CountdownUtils.startCountdown("sms_login");
            goToCodeInput();
            showToast(ActivityNavigator.formatDynamicCodeHint(this, mobileEditText.getText().toString().trim()));
        } else if (268435463 == msg.what && isResumed) {
            dismissDialog();
            showToastRes(R.string.base_server_error_tip);
        } else if (536870937 == msg.what  && isResumed) {
            // 图形验证码校验结果
            dismissDialog();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                // Retcode 1000009 reopens the dialog with a cleared code and a fresh image, plus
                // an error toast.
                if(result.retcode == 1000009){
                    showImageCodeDialog();
                    showToastRes(R.string.img_dynamic_code_error);
                }else {
                    showToast(result.msg);
                }
                return;
            }
            // Once the image code is accepted, the dialog closes and the get-code flow runs again.
            ActivityUtil.hideSoftInput(this);
            imageCodeDialog.dismiss();
            onLoginClick();
        } else if (536870938 == msg.what && isResumed) {
            showImageCodeDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_content:// 点击空白区域,关闭输入法
                ActivityUtil.hideSoftInput(this);
                break;
            // Both buttons share one path and log the same tracking event.
            case R.id.tv_login_get_code:// 获取验证码
            case R.id.tv_login_btn:// 登录/用户注册
                onLoginClick();
                trackEvent("LZ_click1_002");
                break;
            case R.id.header_back:
                onBackPressed();
                trackEvent("LZ_click1_001");
                break;
            case R.id.tv_register_agreement:
                // 注册协议
                Bundle registerAgreement = new Bundle();
                registerAgreement.putString("title", getString(R.string.h5_register_agreement_title));
                registerAgreement.putString("url", PreferenceStore.getString("register_agreement_url"));
                ActivityNavigator.startActivityThenFinish(this, WebActivity.class, registerAgreement, false);
                trackEvent("LZ_click1_003");
                break;
            case R.id.tv_private_agreement:
                // 隐私策略点击事件
                Bundle privateAgreement = new Bundle();
                privateAgreement.putString("title", getString(R.string.h5_private_agreement_title));
                privateAgreement.putString("url", PreferenceStore.getString("privacy_agreement_url"));
                ActivityNavigator.startActivityThenFinish(this, WebActivity.class, privateAgreement, false);
                break;
            case R.id.tv_auth_agreement:
                // 授权协议点击事件
                Bundle authAgreement = new Bundle();
                authAgreement.putString("title", getString(R.string.h5_auth_agreement_title));
                authAgreement.putString("url", PreferenceStore.getString("auth_agreement_url"));
                ActivityNavigator.startActivityThenFinish(this, WebActivity.class, authAgreement, false);
                break;
            case R.id.et_login_for_mobile:
                ActivityUtil.showSoftInput(mobileEditText);
                break;
            case R.id.iv_dialog_image_code:// 刷新图形验证码图片
                // Each tap loads a new image from a signed URL built from the current number.
                imageCodeDialog.loadImage(ActivityNavigator.buildSignedUrl(getMobileText()));
                break;
            case R.id.tv_dialog_image_code_cancel:// 取消绑定图形验证码
                imageCodeDialog.dismiss();
                break;
            case R.id.tv_dialog_image_code_submit:// 绑定图形验证码
                // goToLogin checks that an image code was entered before sending it.
                goToLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * 布局大小改变后回调函数
     */
    private void onLayoutChanged() {
        int curHeight = getVisibleHeight();
        if (curHeight != lastRootHeight) {
            int rootViewHeight = rootView.getRootView().getHeight();
            int hiddenHeight = rootViewHeight - curHeight;
            if (hiddenHeight > rootViewHeight / 4) {
                // 弹出了键盘
                if (!keyboardShown) {
                    keyboardShown = true;
                    scrollToBottom();
                }
            } else {
                // 隐藏了键盘
                if (keyboardShown) {
                    keyboardShown = false;
                }
            }
            rootView.requestLayout();
            lastRootHeight = curHeight;
        }
    }

    /**
     * 获取可见高度（屏幕高度-输入法高度）
     */
    private int getVisibleHeight() {
        // The window's visible frame excludes the area covered by the soft keyboard.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * 键盘弹出时向下滚动
     */
    private void scrollToBottom() {
        // Posting through a Handler on the current thread runs the scroll after the current layout
        // pass; it scrolls to y = 200, not to the real bottom.
        Handler scroller = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                scrollView.smoothScrollTo(0, 200);
            }
        };
        Message msg = Message.obtain();
        scroller.sendMessage(msg);
    }

    /**
     * 监听手机号输入
     */
    public void watchMobileInput(EditText mobileEditText) {
        mobileEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // 限制输入手机号
                if (StringUtils.isNotEmpty(LoginActivity.this.mobileEditText.getText().toString().trim())
                        && LoginActivity.this.mobileEditText.getText().toString().trim().length() == 11) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * 登录/注册
     */
    private void onLoginClick() {
        onGetCodeClick();
    }


    /**
     * 去验证码
     */
    private void goToCodeInput() {
        // The skip-resend path in onGetCodeClick reaches here without validation, so the number is
        // checked again before it is stored in lastMobile and passed as "phone".
        String mobileString = getMobileText();
        if (SignUtil.isEmptyObject(mobileString)) {
            showInputError(mobileEditText, getString(R.string.register_activity_mobile_error));
            return;
        }
        if (!StringUtils.isMobileNumber(mobileString)) {
            showInputError(mobileEditText, getString(R.string.register_activity_mobile_error));
            return;
        }
        lastMobile = mobileString;
        ActivityUtil.hideSoftInput(this);
        Bundle bundle = new Bundle();
        bundle.putString("phone", mobileString);
        ActivityNavigator.startActivityThenFinish(this, LoginCodeInputActivity.class, bundle, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        ActivityUtil.hideSoftInput(this);
        // When "from" is 5 or 2, back opens MainActivity; otherwise the screen just finishes.
        if (fromSource == 5 || fromSource == 2) {
            ActivityNavigator.startActivityThenFinish(this, MainActivity.class, null, true);
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        smsService = ModuleRegistry.get(LoanRequestApi.class);
        loginService = ModuleRegistry.get(AccountView.class);
    }

    /**
     * 设置登录的方式
     *
     * @param type 1：隐藏验证码输入项，其他：显示验证码输入项
     */
    private void setLoginType(int type) {
        loginType = type;
        if (type == 1) {
            findViewById(R.id.ll_login_mobile_code_item).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_login_mobile_code_item).setVisibility(View.VISIBLE);
            String mobileString = mobileEditText.getText().toString();
            if (!StringUtils.isEmpty(mobileString)) {
                mobileEditText.setText(mobileString);
            }
            ActivityNavigator.moveCursorToEnd(mobileEditText);
        }
    }

    /**
     * 获取验证码
     */
    private void onGetCodeClick() {
        // Example: while the countdown is still running and the trimmed number equals lastMobile,
        // no SMS is sent and the code screen opens; lastMobile starts null, so the first request
        // always sends.
        String mobile = getMobileText();
        boolean no_send = false;
        // 倒计时未结束且手机号未更换时，不重新发送
        if (!CountdownUtils.isExpired("sms_login") &&
                getMobileText().equals(lastMobile)) {
            no_send = true;
        }
        if (no_send) {
            goToCodeInput();
        } else {
            if (SignUtil.isEmptyObject(mobile)) {
                showInputError(mobileEditText, getString(R.string.register_activity_mobile_error));
                return;
            }
            if (!StringUtils.isMobileNumber(mobile)) {
                showInputError(mobileEditText, getString(R.string.register_activity_mobile_error));
                return;
            }
            ActivityUtil.hideSoftInput(this);
            showDialogRes(R.string.base_dialog_text_request);
            setShowLoading(false);
            // The reply comes back through handleMessage3 as the send-SMS result or the server
            // error message.
            smsService.sendSmsCode(0, mobile, 2);
        }
    }

    //输入框错误提醒
    private void showInputError(EditText editText, String tips) {
        // Keeps focus on the bad field so the user can correct it.
        showToast(tips);
        editText.requestFocus();
    }

    /**
     * 显示图形验证码对话框
     */
    private void showImageCodeDialog() {
        // Clears any earlier code and loads a fresh image before showing the dialog.
        ActivityUtil.hideSoftInput(this);
        String path = ActivityNavigator.buildSignedUrl(getMobileText());
        imageCodeDialog.clearCode();
        imageCodeDialog.loadImage(path);
        imageCodeDialog.focusInput();
        imageCodeDialog.show();
    }

    /**
     *     登录
     */
    void goToLogin() {
        String imgCode = imageCodeDialog.getCode();
        if (StringUtils.isEmpty(imgCode)) {
            showToastRes(R.string.img_dynamic_code_hint);
            return;
        }
        ActivityUtil.hideSoftInput(this);
        showDialogRes(R.string.base_dialog_text_request);
        loginService.sendSmsCode(getMobileText(), imgCode);
    }

    private String getMobileText() {
        // All checks and requests use the trimmed number, so surrounding spaces never count toward
        // the 11 characters.
        return mobileEditText.getText().toString().trim();
    }



}
