/*
 * This is the registration screen. It checks a mobile number, a password and an SMS code, then
 * sends them to the AccountView presenter together with a device token. Requests go out through
 * that presenter and the LoanRequestApi instance, both taken from ModuleRegistry in initView.
 * Replies come back as Messages to handleMessage3, which branches on msg.what. Getting a code is a
 * chain: the get-code button first checks the phone, a successful reply in one branch opens the
 * image-code dialog, submitting the dialog sends that code, and a successful reply in another
 * branch calls sendVoiceCode. After a successful registration the user data is saved, flags and
 * bus messages are posted, and the screen then opens a web page, opens MainActivity, or just
 * finishes.
 */
package com.evsania.industloan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.evsania.industloan.R;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ViewCountdownTimer;
import com.evsania.industloan.view.ClearEditText;
import com.evsania.industloan.view.ImageCodeDialog;

public class RegisterActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Resolved in initView. Used for the phone check, SMS sending, the agreement fetch and the
     * app-info upload.
     */
    private LoanRequestApi accountManager; //model

    /**
     * Resolved in initView. Sends the register request and the sendSmsCode(mobile, imageCode)
     * request.
     */
    private AccountView registerPresenter;
    private ClearEditText mobileInput;
    private ClearEditText passwordInput;
    private ClearEditText codeInput;
    private ImageView passwordVisibilityIcon;
    private TextView getCodeButton;

    /**
     * Set from the input on every goToLogin call, even when validation then fails.
     * showImageCodeDialog builds its image URL from this value, not from the current input.
     */
    private String mobile;
    /**
     * Bound to getCodeButton under the key sms_register, and bound again each time a countdown is
     * started.
     */
    private ViewCountdownTimer countDownHelper;
    private ImageCodeDialog imageCodeDialog;

    /**
     * 2 means hidden and 1 means plain text. The icon's selected state is kept in step with this
     * value.
     */
    private int passwordVisibleState = 2; //密码可见状态

    /**
     * Read from the extra "from", default 3. A value of 1 sets IS_HOME_LOGIN after registration,
     * and 4 makes a successful registration just finish.
     */
    private int fromType; //跳转类型
    /**
     * Read from the extra "jumpFrom", default 3. Values 7 and 6 pick which DataCache flag a
     * successful registration sets.
     */
    private int jumpFrom; //跳转类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        // Must run after initViews, because handleIntent binds the countdown to getCodeButton,
        // which initViews assigns.
        handleIntent(getIntent());
    }

    private void initViews(){
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)this.findViewById(R.id.header_title)).setText(R.string.registier_activity_resister_title);
        this.findViewById(R.id.divher_view).setVisibility(View.GONE); //隐藏顶部阴影

        mobileInput = (ClearEditText)findViewById(R.id.et_register_mobile);
        passwordInput = (ClearEditText)findViewById(R.id.et_register_password);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance()); //密码默认隐藏

        codeInput = (ClearEditText)findViewById(R.id.et_register_code);
        passwordVisibilityIcon = (ImageView)this.findViewById(R.id.iv_register_password_visibility);
        passwordVisibilityIcon.setOnClickListener(this);
        findViewById(R.id.tv_register_register).setOnClickListener(this);
        findViewById(R.id.tv_register_go_login).setOnClickListener(this);
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);

        getCodeButton =(TextView)findViewById(R.id.tv_register_get_code);
        getCodeButton.setOnClickListener(this);
    }

    private void handleIntent(Intent intent){
        if(intent != null) {
            // A missing extra gives 3, which matches none of the values (1, 4, 6, 7) that the
            // success path tests.
            fromType = getIntent().getIntExtra("from", 3);
            jumpFrom = getIntent().getIntExtra("jumpFrom", 3);
        }

        // The same key is passed to startCountdown and resetCountdown in handleMessage3, so all of
        // these calls act on one countdown.
        countDownHelper = CountdownUtils.bindCountdown(getCodeButton, "sms_register");
        imageCodeDialog = new ImageCodeDialog(this);
        // The dialog's cancel, submit and image views all report to this activity's onClick, which
        // tells them apart by id.
        imageCodeDialog.setCancelButton(null, this);
        imageCodeDialog.setSubmitButton(null, this);
        imageCodeDialog.setImageClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_back:
                ActivityUtil.hideSoftInput(this);
                this.finish();
                break;

            case R.id.iv_register_password_visibility:
                if(passwordVisibleState == 2){
                    passwordVisibleState = 1; //1密码明文显示
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //设置登录输入框的密码可见和隐藏明文密码
                    ActivityNavigator.moveCursorToEnd(passwordInput); //设置光标在最后
                    passwordVisibilityIcon.setSelected(true);
                }else{
                    passwordVisibleState = 2; //密码隐藏状态
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ActivityNavigator.moveCursorToEnd(passwordInput); //设置光标在最后
                    passwordVisibilityIcon.setSelected(false);
                }
                break;

            case R.id.tv_register_agreement:
                Bundle bundle = new Bundle();
                bundle.putString("title",getString(R.string.h5_register_agreement_title));
                bundle.putString("url",PreferenceStore.getString("register_agreement_url"));
                ActivityNavigator.startActivityThenFinish(this, WebActivity.class, bundle,false);
                break;

            case R.id.tv_register_get_code:
                // The get-code button starts the chain with a phone check instead of sending an
                // SMS directly.
                goToLogin();
                break;

            case R.id.tv_dialog_image_code_submit:
                submitImageCode();
                break;

            case R.id.tv_dialog_image_code_cancel:
                imageCodeDialog.dismiss();
                break;

            case R.id.iv_dialog_image_code:
                // Tapping the image reloads it for the number currently typed, whereas
                // showImageCodeDialog uses the stored mobile field.
                String tmp = this.mobileInput.getText().toString().trim();
                imageCodeDialog.loadImage(ActivityNavigator.buildSignedUrl(tmp));
                break;

            case R.id.tv_register_register:
                submitRegister();
                break;

            case R.id.tv_register_go_login:
                ActivityNavigator.startActivityThenFinish(this, LoginActivity.class, null, false);
                break;
        }
    }

    @Override
    protected void handleMessage3(Message msg){
        super.handleMessage3(msg);
        // Every branch that reads msg.obj casts it to DynaCommonResult, treats retcode 200 as
        // success, and otherwise shows its msg (except the special case for 1000009).
        if(msg.what == 268435562){
            DynaCommonResult result = (DynaCommonResult)msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                // The key is marked as running first, and then a fresh helper is bound, so start()
                // runs on a binding made after the countdown was set.
                CountdownUtils.startCountdown("sms_register");//发送短信成功，设置计时中
                countDownHelper = CountdownUtils.bindCountdown(getCodeButton, "sms_register");
                countDownHelper.start();
                // The hint is formatted with the number currently in the input.
                showToast(ActivityNavigator.formatDynamicCodeHint(this, this.mobileInput.getText().toString().trim()));
            }
        }else if(msg.what == 268435563){
            showToastRes(R.string.base_server_error_tip);

        } else if (msg.what == 536870921) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToastRes(R.string.register_activity_register_success);
                // User data is saved first: the requests, flags, bus messages and navigation below
                // need the new session.
                AppDataParser.saveUserInfo(result); //保存用户数据
                accountManager.fetchAgreement(); //获取协议地址配置
                accountManager.uploadAppInfo();
                // Clears the sms_register countdown now that the code has been used.
                CountdownUtils.resetCountdown("sms_register"); //重置倒计时

                // Stored through PreferenceStore, while the login-origin flags below go to
                // DataCache.
                PreferenceStore.put("key_register_success", Boolean.valueOf(true));

                //已经注册成功并登录,保存登录标识以便主界面跳转过来的,返回首页时刷新页面
                if (fromType == 1) {
                    DataCache.getInstance().put("IS_HOME_LOGIN", Boolean.valueOf(true));
                }

                //额度弹框引导时的登陆成功
                if (jumpFrom == 7) {
                    DataCache.getInstance().put("IS_LIMIT_LOGIN", Boolean.valueOf(true));
                } else if (jumpFrom == 6) {
                    DataCache.getInstance().put("IS_GET_MONEY_LOGIN", Boolean.valueOf(true));
                }
                //注册后发送消息
                MessageBus.getInstance().sendEmpty(536870941);
                MessageBus.getInstance().sendEmpty(536870942);

                openAccountOrMain();
            }

        } else if(msg.what == 536870922){
            showToastRes(R.string.base_server_error_tip);

        } else if (msg.what == 536870937) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                if (result.retcode == 1000009) { //验证码错误
                    // showImageCodeDialog clears the typed code and loads the image again, so the
                    // retry starts from an empty input.
                    showImageCodeDialog(); //显示图片验证码
                    showToastRes(R.string.img_dynamic_code_error);
                } else {
                    showToast(result.msg);
                }

            } else {
                // The dialog closes only on success. sendVoiceCode then reads and checks the typed
                // number again.
                imageCodeDialog.dismiss();
                sendVoiceCode();
            }

        } else if (msg.what == 536870938) {
            // This branch reopens the dialog without reading msg.obj.
            showImageCodeDialog();

        } else if (msg.what == 268435480) {
            DynaCommonResult result = (DynaCommonResult)msg.obj;
            if(200 != result.retcode) {
                showToast(result.msg);
            } else {
                showImageCodeDialog(); //显示图片验证码
            }

        } else if (msg.what == 268435481) {
            showToastRes(R.string.base_server_error_tip);
        }
    }

    //注册成功后判断
    private void openAccountOrMain() {
        String openUrl = PreferenceStore.getString("register_success_open_account_url");
        Intent daIntent = new Intent(this, DeviceService.class);
        daIntent.setAction("com.evsania.industloan.action.device.SERVICE_TYPE");
        daIntent.putExtra("do_type", 101);
        // The device service start and the home broadcast both run before the fromType check, so
        // they happen on every path, including fromType 4.
        startService(daIntent);

        Intent intent = new Intent();
        intent.setAction("com.evsania.industloan.HOME_UPDATE_STATUS");
        intent.putExtra("home_type", 3);
        sendBroadcast(intent);

        //4表示从金额自增那边过来注册,此类型注册成功后,不作任何跳转操作;
        if (fromType == 4) {
            this.finish();
        } else {
            // A non-empty register_success_open_account_url opens that page full screen, tagged
            // register_open_account. Otherwise the user goes to MainActivity.
            if (StringUtils.isNotEmpty(openUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", openUrl);
                bundle.putBoolean("isfull", true); //全屏显示
                bundle.putString("tag", "register_open_account");
                ActivityNavigator.startActivityThenFinish(this, WebActivity.class, bundle, true);
            } else {
                ActivityNavigator.startActivityThenFinish(this, MainActivity.class, null, true);
            }
        }
    }

    @Override
    protected void initView() {
        // Both fields stay null until this runs, and every request path in this class dereferences
        // one of them.
        accountManager = ModuleRegistry.get(LoanRequestApi.class);
        registerPresenter = ModuleRegistry.get(AccountView.class);
    }

    private void submitRegister() {
        String mobile = mobileInput.getText().toString().trim();
        // The checks run in order: number format, password length, empty code, then short code.
        // The first failure shows its message, moves focus and returns, so only one message ever
        // appears.
        if(!StringUtils.isMobileNumber(mobile)){
            showErrorAndFocus(mobileInput,getString(R.string.register_activity_mobile_error));
            return;
        }

        String password = passwordInput.getText().toString().trim();
        // The password is trimmed before the check, so surrounding spaces neither count toward the
        // 6 and 12 bounds nor get sent.
        if(!StringUtils.isLengthInRange(password, 6,12)) {
            showErrorAndFocus(passwordInput, getString(R.string.register_activity_password_hint));
            return;
        }

        String code = codeInput.getText().toString().trim();
        if(StringUtils.isEmpty(code)){
            showErrorAndFocus(codeInput,getString(R.string.register_activity_code_hint_tip));
            return;
        }

        // For example, 12345 (length 5) gets the SMS-code error toast. Codes of 6 or more
        // characters are not rejected here.
        if (code.length() < 6) {
            showToastRes(R.string.drawings_my_sms_code_error);
            codeInput.requestFocus();
            return;
        }

        // The progress dialog appears before the request goes out, and FMAgent.onEvent supplies
        // the token sent with the registration.
        showDialogRes(R.string.base_dialog_text_submit);
        String token = FMAgent.onEvent(this);
        registerPresenter.register(mobile, password, code, token);

        ActivityUtil.hideSoftInput(this);
    }

    //发送语音验证码
    private void sendVoiceCode() {
        String mobile = this.mobileInput.getText().toString().trim();
        // The number is validated again because the user may have edited it after the phone check.
        if (!StringUtils.isMobileNumber(mobile)) {
            showErrorAndFocus(mobileInput,getString(R.string.register_activity_mobile_error));
            return;
        }

        accountManager.sendSmsCode(0, mobile, 1);
    }

    private void showErrorAndFocus(EditText view, String string){
        showToast(string);
        view.requestFocus();
    }

    void goToLogin(){
        mobile = mobileInput.getText().toString().trim();
        // An empty number gets its own hint, and only a non-empty number is checked for format.
        if(StringUtils.isEmpty(mobile)){
            showErrorAndFocus(mobileInput,getString(R.string.register_activity_mobile_null_hint));
            return;
        }

        if(!StringUtils.isMobileNumber(mobile)){
            showErrorAndFocus(mobileInput,getString(R.string.register_activity_mobile_error));
            return;
        }
        ActivityUtil.hideSoftInput(this);
        // The keyboard is hidden before checkPhone is sent.
        accountManager.checkPhone(mobile, 1);
    }

    private void showImageCodeDialog() {
        // Clearing the old entry and reloading means each reopening shows an empty input over an
        // image URL built from the stored mobile field.
        imageCodeDialog.clearCode();
        imageCodeDialog.loadImage(ActivityNavigator.buildSignedUrl(this.mobile));
        imageCodeDialog.focusInput();
        imageCodeDialog.show();
    }

    //提交图片验证码
    void submitImageCode(){
        String code = imageCodeDialog.getCode();
        // An empty image code only shows a hint, and no request is sent.
        if(StringUtils.isEmpty(code)){
            showToastRes(R.string.img_dynamic_code_hint);
            return;
        }
        // The number sent with the image code is read from the input again, not from the stored
        // field.
        String mobile = this.mobileInput.getText().toString().trim();
        showDialogRes(R.string.base_dialog_text_request);
        registerPresenter.sendSmsCode(mobile, code);
    }

}
