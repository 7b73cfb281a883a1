/*
 * Resets or sets the login password with an SMS code. requestSmsCode validates the mobile and asks
 * for a code; handleMessage4 then starts the resend countdown and reads from the reply whether an
 * ID card number is required. submitReset checks the mobile, code, password and, when needed, the
 * ID card, then calls resetPassword when logged in or registerWithIdCard otherwise. Each reply
 * comes back to handleMessage4, and on success it saves the mobile in preferences and opens
 * LoginActivity. The ID card flag lives in DataCache, so it carries over to later instances of the
 * page.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.utils.ViewCountdownTimer;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.view.ClearEditText;

/**
 * 忘记登录密码
 */
public class ForgetPasswordFragment extends BasicFragment implements View.OnClickListener{

    private View rootView3;
    private Activity activity;
    private ClearEditText mobileInput;
    private ClearEditText codeInput;
    private TextView getCodeView;
    private ImageView passwordToggle;
    private ClearEditText passwordInput;
    /**
     * 2 keeps the password masked and 1 shows it as plain text; the visibility icon switches
     * between the two.
     */
    private int passwordMode = 2;
    /**
     * Read from the activity intent's "from" extra; goBack compares it with LoginActivity's class
     * name.
     */
    private String fromSource;
    private ViewCountdownTimer countdownTimer;
    // 更改密码的时候使用
    private String boundMobile;
    /**
     * Both services are fetched from ModuleRegistry in initView: smsService sends the codes and
     * passwordService submits the new password.
     */
    private LoanRequestApi smsService;
    private AccountView passwordService;
    /** 输入身份证起始 **/
    private ClearEditText idCardInput;
    //重置密码添加身份证确认
    private int idCardRequired = 0;
    //发送手机验证码失败标志
    private boolean lastSendFailed = false;
    //发送手机验证码失败时记录手机号
    private String lastFailedMobile;
    //发送手机验证码失败提示
    private String lastErrorMsg = "";

    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Same cached-root pattern as the other fragments: inflate once, and on later calls detach
        // the root from its old parent before returning it.
        if(rootView3 == null){
            activity = getActivity();
            rootView3 = activity.getLayoutInflater().inflate(R.layout.fragment_forget_password, null);

            setupViews();
            initData();

        }else{
            ViewGroup p = (ViewGroup)rootView3.getParent();
            if(p != null){
                p.removeView(rootView3);
            }
        }

        return rootView3;
    }

    private void setupViews() {
        rootView3.findViewById(R.id.header_back).setOnClickListener(this);
        titleView = (TextView) rootView3.findViewById(R.id.header_title);

        if(UserContext.isLoggedIn()){
            // A passwordflag of 0 selects the set-login-password title instead of the
            // change-password title.
            if(UserContext.getCurrentUser().passwordflag == 0){
                titleView.setText(R.string.safe_fragment_set_login_pass);
            }else{
                titleView.setText(R.string.forget_pass_fragment_login_title);
            }
        }else{
            titleView.setText(R.string.reset_pwd_forget_pass);
        }

        mobileInput = (ClearEditText)rootView3.findViewById(R.id.et_reset_fragment_mobile);
        codeInput = (ClearEditText)rootView3.findViewById(R.id.et_reset_fragment_code);

        // 输入密码View
        passwordInput = (ClearEditText)rootView3.findViewById(R.id.et_reset_fragment_password);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordToggle = (ImageView)rootView3.findViewById(R.id.iv_reset_fragment_password_visibility);
        passwordToggle.setOnClickListener(this);

        rootView3.findViewById(R.id.tv_reset_fragment_btn).setOnClickListener(this);

        getCodeView = (TextView)rootView3.findViewById(R.id.tv_reset_fragment_get_code);
        getCodeView.setOnClickListener(this);

        /** 身份证起始 **/
        idCardInput = (ClearEditText) rootView3.findViewById(R.id.et_reset_fragment_idcard_number);
        // Logged-out users start with the ID card row hidden; logged-in users hide it for
        // home_status 1 to 5 and 41, and in every other state show it and set the DataCache flag.
        if (!UserContext.isLoggedIn()) {
            rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
        } else {
            // 根据首页状态决定是否显示身份证输入
            int homeState = PreferenceStore.getInt("home_status");
            switch (homeState) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
                    break;
                case 41:
                    rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
                    break;
                default:
                    rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
                    DataCache.getInstance().put("IS_SHOW_ID_CARD_INPUT", true);
                    break;
            }
        }

        // This check overrides the choice above: a flag left in DataCache by an earlier page or
        // reply shows the row even for a logged-out user, and without the flag the row is hidden.
        if (DataCache.getInstance().getBoolean("IS_SHOW_ID_CARD_INPUT")) {
            rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
        } else {
            rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
        }

        /** 身份证结束 **/
    }

    private void initData() {
        // 从哪里跳转过来的
        fromSource = activity.getIntent().getStringExtra("from");

        // 使用何种验证码
        if(UserContext.isLoggedIn()){
            // The countdown key depends on login state, so the modify and find flows keep separate
            // resend timers.
            countdownTimer = CountdownUtils.bindCountdown(getCodeView, "sms_modify_password");
        }else{
            countdownTimer = CountdownUtils.bindCountdown(getCodeView, "sms_find_password");
        }

        // 登录状态下
        if(UserContext.isLoggedIn()){
            // The input shows the mobile masked and is disabled, so boundMobile keeps the real
            // number that every request uses while logged in.
            mobileInput.setText(ActivityNavigator.maskMiddleChars(UserContext.getCurrentUser().getMobile(), 2));
            mobileInput.setClearIconVisible(false);
            mobileInput.setEnabled(false);
            boundMobile = UserContext.getCurrentUser().getMobile();
            codeInput.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back:
                goBack();
                break;
            case R.id.iv_reset_fragment_password_visibility:
                // Toggles between the masked and plain-text transformation and marks the icon as
                // selected while the password is visible.
                if(passwordMode == 2){
                    passwordMode = 1;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ActivityNavigator.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(true);
                }else{
                    passwordMode = 2;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ActivityNavigator.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(false);
                }
                break;
            case R.id.tv_reset_fragment_get_code:
                requestSmsCode();
                break;
            case R.id.tv_reset_fragment_btn:
                submitReset();
                break;
        }
    }

    @Override
    public void goBack() {// 如果是来自于登陆界面，则跳回登陆界面
        // Only a page opened from LoginActivity reopens it; for any other caller the host activity
        // is simply finished.
        if(LoginActivity.class.getName().equals(fromSource)){
            ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, null, true);
        }else{
            activity.finish();
        }
    }

    @Override
    protected void handleMessage4(Message message) {
        super.handleMessage4(message);
        // Dismisses the dialog again regardless of loadingEnabled, so it is closed for every reply
        // this page receives.
        dismissProgress();

        if (message.what == 268435462) {
            //发送验证码
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (200 != result.retcode) {
                String msg = result.msg;
                showToast(msg);
                // Only retcode 1100001 records the failure; submitReset then refuses that same
                // mobile with the saved message until a later send succeeds.
                if (result.retcode == 1100001) {
                    lastErrorMsg = msg;
                    lastSendFailed = true;
                    lastFailedMobile = mobileInput.getText().toString().trim();
                }
                return;
            }
            //重置sms验证码发送失败标志
            lastSendFailed = false;
            // 开始计时器
            if(UserContext.isLoggedIn()){
                CountdownUtils.startCountdown("sms_modify_password");
            }else{
                CountdownUtils.startCountdown("sms_find_password");
            }
            // Binding again after startCountdown gives a fresh timer for the current key, which is
            // then started.
            countdownTimer = CountdownUtils.bindCountdown(getCodeView, UserContext.isLoggedIn() ? "sms_modify_password" : "sms_find_password");
            countdownTimer.start();

            //添加身份证输入校验。0不需要，1需要显示身份证输入,
            handleIdCardRequirement(result);

            // 登录状态下使用绑定的手机号
            String userinputMobile = UserContext.isLoggedIn() ? boundMobile : mobileInput.getText().toString().trim();
            showToast(ActivityNavigator.formatDynamicCodeHint(activity, userinputMobile));
        } else if(message.what == 268435463){
            showToastRes(R.string.base_server_error_tip);
        } else if(message.what == 536870915){
            // 修改密码
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
                return;
            }

            // 修改成功
            showToastRes(R.string.reset_pwd_success);
            // After a change the session is cleared and the modify countdown reset, and the real
            // bound mobile is saved under login_mobile before LoginActivity opens with "from" set
            // to 2.
            UserContext.logout();
            CountdownUtils.resetCountdown("sms_modify_password");

            PreferenceStore.put("login_mobile", boundMobile);

            // 跳转登录
            Bundle bundle = new Bundle();
            bundle.putInt("from", 2);
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 2);
            ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, bundle, true);
        } else if(message.what == 536870916){
            showToastRes(R.string.base_server_error_tip);
        } else if (message.what == 536870917) {
            //找回密码
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (200 != result.retcode) {
                // For retcode 1100001 a local string resource is shown instead of the server
                // message.
                if (result.retcode == 1100001) {
                    showToastRes(R.string.code_1100001);
                } else {
                    showToast(result.msg);
                }
                return;
            }

            // 修改成功
            showToastRes(R.string.reset_pwd_find_success);
            CountdownUtils.resetCountdown("sms_find_password");

            // In this logged-out flow the typed mobile is the real number, so it is the one saved
            // under login_mobile.
            PreferenceStore.put("login_mobile", mobileInput.getText().toString().trim());

            // 直接跳转登录
            ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, null, true);
        } else if (message.what == 536870918) {
            showToastRes(R.string.base_server_error_tip);
        }

    }

    @Override
    public void trackPageResume() {
        // 该页面不在resume时统计页面显示
    }

    @Override
    protected void initView() {
        smsService = ModuleRegistry.get(LoanRequestApi.class);
        passwordService = ModuleRegistry.get(AccountView.class);
    }

    // 提交重置密码
    private void submitReset() {
        // Checks run in order (mobile, earlier send failure, code, password, ID card) and stop at
        // the first failure, which shows a toast and focuses the field.
        String mobile =  UserContext.isLoggedIn() ? boundMobile : mobileInput.getText().toString().trim();
        // 验证手机号正确性
        if(!StringUtils.isMobileNumber(mobile)){
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        // Both conditions must hold, so a failure recorded for a different number does not block
        // this one.
        if(mobile.equals(lastFailedMobile) && lastSendFailed){
            showToast(lastErrorMsg);
            return;
        }

        // 验证手机验证码长度，6位
        String smsCode = codeInput.getText().toString().trim();
        if(StringUtils.isEmpty(smsCode)){
            showFieldError(codeInput, getString(R.string.modify_activity_code_hint));
        }else if(smsCode.length() < 6){
            showToastRes(R.string.drawings_my_sms_code_error);
            codeInput.requestFocus();
        }else{
            // 验证重置密码正确性，6-12位
            String password = passwordInput.getText().toString().trim();
            // The password length must fall within 6 to 12 as StringUtils.isLengthInRange decides
            // it.
            if(!StringUtils.isLengthInRange(password, 6, 12)){
                showFieldError(passwordInput, getString(R.string.register_activity_password_hint));
            }else{
                /** 身份证起始 **/
                String idCard = "";
                // The ID card is required if the last code reply asked for it or if the row is
                // visible for any other reason; otherwise an empty string is sent.
                if (idCardRequired == 1 || rootView3.findViewById(R.id.ll_reset_fragment_idcard).getVisibility() == View.VISIBLE) {
                    idCard = idCardInput.getText().toString().trim();
                    if (StringUtils.isEmpty(idCard)) {
                        showFieldError(idCardInput, getString(R.string.reset_pwd_idcard_number_hint));
                        return;
                    }
                }
                /** 身份证结束 **/
                // 发请求
                showProgress(R.string.base_dialog_text_submit);
                // 已登陆
                if(UserContext.isLoggedIn()){
                    // The logged-in path sends no ID card, even when the row was filled in.
                    passwordService.resetPassword(mobile, password, smsCode);
                }else{
                    passwordService.registerWithIdCard(mobile, password, smsCode, idCardRequired, idCard);
                }
            }
        }
    }

    // 请求验证码
    private void requestSmsCode() {
        // 验证手机号正确性
        String mobile = UserContext.isLoggedIn() ? boundMobile : mobileInput.getText().toString().trim();
        if(!StringUtils.isMobileNumber(mobile)){
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
        }else{
            showProgress(R.string.base_dialog_text_request);
            if(UserContext.isLoggedIn()){
                // The last argument depends on login state, 4 when logged in and 3 when logged
                // out; the request is sent only after the mobile passes validation.
                smsService.sendSmsCode(0, mobile, 4);
            }else{
                // 发送验证码请求
                smsService.sendSmsCode(0, mobile, 3);
            }
        }
    }

    /**
     * 显示Field错误
     */
    private void showFieldError(EditText field,String errMsg){
        showToast(errMsg);
        field.requestFocus();
    }


    /** 添加身份证校验起始 **/
    private void handleIdCardRequirement(DynaCommonResult result) {
        //是否展示身份证绑定信息
        int needIdcard = result.data.getInt("needIdcard", 0);
        // Any value other than 1 hides the field and clears idCardRequired.
        if (needIdcard == 1) {
            // A missing needIdcard key reads as 0, and only 1 is stored, so idCardRequired is
            // always 0 or 1 after a reply.
            idCardRequired = needIdcard;
            rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
            DataCache.getInstance().put("IS_SHOW_ID_CARD_INPUT", true);
        } else {
            idCardRequired = 0;
            rootView3.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
            // Removing the flag also affects later instances, whose setupViews then hide the row
            // unless their home_status check sets the flag again.
            DataCache.getInstance().remove("IS_SHOW_ID_CARD_INPUT");
        }
    }
    /** 添加身份证校验结束 **/
}
