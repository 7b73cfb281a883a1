/*
 * Runs the SMS-code login screen for the phone number passed in the intent. The user requests a
 * code, and the typed digits go into a hidden EditText that is mirrored into six boxes; once six
 * characters are present, the login is submitted. Every server result comes back as a Message to
 * handleMessage3, which drives the rest of the chain. Code requests start a countdown shared
 * through CountdownUtils under the key "sms_login", and some return codes open an image-code
 * dialog. A successful login loads the home status, and handleLoginSuccess then opens the main
 * screen, opens a web page or submits the cached loan intention.
 */
package com.evsania.industloan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.evsania.industloan.R;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.UserInfo;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ViewCountdownTimer;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.ImageCodeDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class LoginCodeInputActivity extends BasicActivity implements
        TextWatcher, View.OnClickListener {
    /**
     * Must equal codeLength: afterTextChanged submits at exactly this many characters, and
     * submitLogin rejects anything shorter.
     */
    private static final int TEXT_SIZE = 6;
    private TextView titleView;
    private EditText codeEdit;
    private TextView getCodeView;
    private TextView phoneLabel;
    private TextView sendCodeAfterLabel;
    private TextView errorLabel;
    private String phone;

    /**
     * Passed unchanged to login; nothing in this class reassigns it.
     */
    private int loginType = 2;
    private final int codeLength = 6;
    /**
     * Display boxes that mirror the hidden EditText, in order et_id_1 to et_id_6.
     */
    private TextView[] codeViews = new TextView[codeLength];

    private ImageCodeDialog imageCodeDialog;
    /**
     * Replaced on every initCodeTimer call and cancelled in onDestroy.
     */
    private ViewCountdownTimer codeTimer;

    /**
     * These three services are filled in initView from ModuleRegistry, not in onCreate, and the
     * message handlers and click paths call them.
     */
    private HomeView navigationService;
    private LoanRequestApi accountService;
    private AccountView loginService;

    private AffirmCancelDialog backDialog;

    /**
     * Read from DataCache in loadIntentData; an empty money value sends handleLoginSuccess to the
     * web page instead of submitting an application.
     */
    private String intentionMoney;
    private String intentionUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code_input);
        // initViews must run first, because setupListeners and loadIntentData both dereference the
        // views it finds.
        initViews();
        setupListeners();
        loadIntentData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.header_title);
        codeEdit = (EditText) findViewById(R.id.et_login_code);
        getCodeView = (TextView) findViewById(R.id.tv_login_get_code);
        phoneLabel = (TextView) findViewById(R.id.lbl_phone);
        sendCodeAfterLabel = (TextView) findViewById(R.id.lbl_send_code_after);
        errorLabel = (TextView) findViewById(R.id.lbl_error);
    }

    private void setupListeners() {
        titleView.setText(R.string.login_activity_code_title);
        initCodeViews();
        ActivityUtil.showSoftInputDelayed(codeEdit);
        // Registering this class as the watcher makes each edit run afterTextChanged, which
        // updates the boxes and may auto-submit.
        codeEdit.addTextChangedListener(this);

        imageCodeDialog = new ImageCodeDialog(this);
        // The dialog's cancel, submit and image clicks all reach this class's onClick, which tells
        // them apart by view id.
        imageCodeDialog.setCancelButton(null, this);
        imageCodeDialog.setSubmitButton(null, this);
        imageCodeDialog.setImageClickListener(this);

        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.layout_input).setOnClickListener(this);
        findViewById(R.id.rl_root).setOnClickListener(this);

        getCodeView.setOnClickListener(this);
    }

    private void loadIntentData() {
        this.phone = getIntent().getStringExtra("phone");
        // Binds the get-code view to the countdown stored under "sms_login", so the view reflects
        // whatever state CountdownUtils holds for that key.
        initCodeTimer();
        // An 11-digit number is grouped 3-4-4, e.g. "12345678901" shows as "123 4567 8901"; any
        // other length leaves the label as laid out.
        if (phone.length() == 11) {
            phoneLabel.setText(phone.substring(0, 3)
                    .concat(" ")
                    .concat(phone.substring(3, 7)
                            .concat(" ")
                            .concat(phone.substring(7))));
        }
        intentionMoney = DataCache.getInstance().getString("key_intention_monye");
        intentionUse = DataCache.getInstance().getString("key_intention_use");
    }

    @Override
    protected void handleMessage3(Message msg) {
        super.handleMessage3(msg);
        // 获取验证码结束
        if (msg.what == 268435462) {
            dismissDialog();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // On 200, the countdown is restarted under the shared key and the timer is rebound so
            // it picks up the new start before codeTimer.start(); the "code sent" label is then
            // shown.
            if (200 == result.retcode) {
                CountdownUtils.startCountdown("sms_login");  //设置计时器
                initCodeTimer(); //重新绑定计时器
                codeTimer.start();
                sendCodeAfterLabel.setVisibility(View.VISIBLE);
                showToast(ActivityNavigator.formatDynamicCodeHint(this, phone));
            } else if (1000020 == result.retcode) {
                showImageCodeDialog();
            } else {
                showErrorMessage(result.msg);
            }
        } else if (msg.what == 268435463) {
            dismissDialog();
            showErrorResource(R.string.base_server_error_tip);
        }
        // 登录
        else if (msg.what == 536870913) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // A rejected login clears the typed code, which through afterTextChanged empties all
            // six boxes so the user can retype.
            if (200 != result.retcode) {
                dismissDialog();
                showErrorMessage(result.msg);
                codeEdit.setText("");
                return;
            }

            //启动设备服务
            Intent serviceIntent = new Intent(this, DeviceService.class);
            serviceIntent.setAction("com.evsania.industloan.action.device.SERVICE_TYPE");
            serviceIntent.putExtra("do_type", 101);
            startService(serviceIntent);

            //清除计时器
            CountdownUtils.resetCountdown("sms_login");
            //登陆成功标志
            PreferenceStore.put("key_register_success", Boolean.valueOf(true));
            UserContext.clearHomeConfig();
            AppDataParser.saveUserInfo(result);
            CrashReport.setUserId(phone);
            // Its outcome comes back to this handler as either the home-status success or the
            // home-status failure message below.
            navigationService.loadHomeStatus(0, 0);
        } else if (msg.what == 536870914) {
            dismissDialog();
            showErrorResource(R.string.base_server_error_tip);
            codeEdit.setText("");
        }
        // 登录成功之后，获取首页状态结束
        else if (msg.what == 1610612767) {
            // With no status body, the login saved above is undone through logout and an error is
            // shown.
            if (msg.obj == null) {
                dismissDialog();
                showErrorResource(R.string.base_server_error_tip);
                UserContext.logout();
                return;
            }

            HomeStatusInfo statusInfo = (HomeStatusInfo) msg.obj;
            // The null check always passes here because of the return above; the status is
            // re-posted for other listeners.
            if (statusInfo != null) postMessage(1610612779, statusInfo);
            dismissDialog();
            showToastRes(R.string.login_activity_login_success);

            // handleLoginSuccess may start another screen or finish this one, but the steps after
            // it still run.
            handleLoginSuccess();

            DataCache.getInstance().put("IS_OPERATE_SHOW", true);
            MessageBus.getInstance().sendEmpty(536870942);
            accountService.fetchAgreement();
            accountService.uploadAppInfo();

            UserInfo userInfo = UserContext.getCurrentUser();
            if (userInfo != null) {
                TalkingDataAppCpa.onLogin(userInfo.getAccountId());
            }
        } else if (msg.what == 1610612777) {
            dismissDialog();
            showErrorResource(R.string.base_server_error_tip);
            UserContext.logout();
        } else if (msg.what == 268435477) {
            Logger.debug(tag, "--> 个推更新成功");
        } else if (msg.what == 268435478) {
            Logger.debug(tag, "--> 个推更新失败");
        } else if (msg.what == 268435492) {
            Logger.debug(tag, "--> 个推收集成功");
        } else if (msg.what == 268435493) {
            Logger.debug(tag, "--> 个推收集失败");
        } else if (msg.what == 536870941) {
            finish();
        } else if (msg.what == 536870937) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            dismissDialog();
            if (result.retcode != 200) {
                if (result.retcode == 1000009) {
                    showImageCodeDialog();
                    showToastRes(R.string.img_dynamic_code_error);
                } else {
                    showToast(result.msg);
                }
            } else {
                ActivityUtil.hideSoftInput(this);
                imageCodeDialog.dismiss();
                requestLoginCode();
            }
        } else if (msg.what == 536870938) {
            showImageCodeDialog();
        } else if (msg.what == 536870943) {
            //清除意愿金额和借款用途
            DataCache.getInstance().remove("key_intention_monye");
            DataCache.getInstance().remove("key_intention_use");
            dismissDialog();
            ArchiveStatusManager.getInstance().openArchives(this);
            ActivityNavigator.sendHomeUpdateBroadcast(this, 12);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // onBackPressed only shows the confirm dialog, so tapping back does not itself
                // close the screen.
                onBackPressed();
                //add event
                trackEvent("LZ_click2_001");
                break;
            case R.id.tv_login_get_code:
                trackEvent("LZ_click2_002");
                requestLoginCode();
                break;
            case R.id.tv_dialog_image_code_cancel:
                imageCodeDialog.dismiss();
                break;
            case R.id.tv_dialog_image_code_submit:
                goToLogin();
                break;
            case R.id.iv_dialog_image_code:
                // Tapping the image loads a new one from the signed URL for this phone.
                imageCodeDialog.loadImage(ActivityNavigator.buildSignedUrl(phone));
                break;
            case R.id.rl_root:
                ActivityUtil.hideSoftInput(this);
                break;
            case R.id.layout_input:
                ActivityUtil.showSoftInput(codeEdit);
                break;
            default:
                break;
        }
    }

    private void initCodeTimer() {
        // Shows the remaining time with the "秒" suffix and then the get-again text; when the
        // countdown ends, the "code sent" label is hidden.
        codeTimer = CountdownUtils.bindCountdownWithCallback(getCodeView, "sms_login", "秒", getString(R.string.base_dynamic_code_get_again), new ViewCountdownTimer.FinishCallback() {
            @Override
            public void onFinish2() {
                sendCodeAfterLabel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard before every finish, including the finishes from the dialog and the
        // message handlers.
        ActivityUtil.hideSoftInput(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    private void initCodeViews() {
        codeViews[0] = (TextView) findViewById(R.id.et_id_1);
        codeViews[1] = (TextView) findViewById(R.id.et_id_2);
        codeViews[2] = (TextView) findViewById(R.id.et_id_3);
        codeViews[3] = (TextView) findViewById(R.id.et_id_4);
        codeViews[4] = (TextView) findViewById(R.id.et_id_5);
        codeViews[5] = (TextView) findViewById(R.id.et_id_6);
        highlightCodeViews(0, codeViews);
    }

    /**
     * Marks boxes 0 to current as selected and the rest as unselected; e.g. current 2 selects
     * boxes 0, 1 and 2 and clears 3 to 5. When current is 6 or more, only the last box is set, and
     * the other boxes keep their previous state.
     */
    private void highlightCodeViews(int current, TextView... views) {
        if (current >= views.length) {
            views[views.length - 1].setSelected(true);
            return;
        }
        for (int i = 0; i < views.length; i++) {
            if (i <= current) {
                views[i].setSelected(true);
            } else {
                views[i].setSelected(false);
            }
        }
    }

    @Override
    protected void initView() {
        // Services used throughout this class are resolved here rather than in onCreate.
        accountService = ModuleRegistry.get(LoanRequestApi.class);
        navigationService = ModuleRegistry.get(HomeView.class);
        loginService = ModuleRegistry.get(AccountView.class);
    }

    /**
     * super is never called, so leaving this screen only happens through the dialog's back button.
     */
    @Override
    public void onBackPressed() {
        ActivityUtil.hideSoftInput(this);
        showBackDialog();
    }

    /**
     * Built once and reused: the wait button just dismisses, while the back button dismisses and
     * finishes.
     */
    private void showBackDialog() {
        if (backDialog == null) {
            backDialog = new AffirmCancelDialog(this);
            backDialog.setMessage(getString(R.string.login_activity_code_remind3));
            backDialog.setOkButton(getString(R.string.base_wait), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backDialog.dismiss();
                }
            });
            backDialog.setCancelButton(getString(R.string.base_back), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backDialog != null && backDialog.isShowing()) {
                        backDialog.dismiss();
                    }
                    finish();
                }
            });
            backDialog.setTitleVisible(false);
        }
        backDialog.show();
    }

    /**
     * Checks the phone, then checks that the code is not empty and has at least six characters,
     * each with a toast; only then does it clear the error label, hide the keyboard, show the
     * loading dialog and send the login with the FMAgent device token.
     */
    private void submitLogin() {
        if (SignUtil.isEmptyObject(phone)) {
            showToast(getString(R.string.register_activity_mobile_error));
            return;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            showToast(getString(R.string.register_activity_mobile_error));
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showToast(getString(R.string.modify_activity_code_hint));
            codeEdit.requestFocus();
            return;
        }
        if (code.length() < TEXT_SIZE) {
            showToastRes(R.string.drawings_my_sms_code_error);
            codeEdit.requestFocus();
            return;
        }
        // Passing "" clears any earlier error text before a new attempt.
        showErrorMessage("");
        ActivityUtil.hideSoftInput(this);
        setShowLoading(false);
        showDialogRes(R.string.login_activity_dialot_text);
        String deviceToken = FMAgent.onEvent(this);
        loginService.login(phone, code, loginType, deviceToken);
    }

    private void handleLoginSuccess() {
        // Users whose intentionStatus equals AppConstants.appliedIntentionStatus go straight to
        // MainActivity and skip the intention steps.
        if (UserContext.getCurrentUser().intentionStatus == AppConstants.appliedIntentionStatus) {
            // The extra finish() makes this screen close even if startActivityThenFinish leaves it
            // open.
            ActivityNavigator.startActivityThenFinish(this, MainActivity.class, null, true);
            finish();
            return;
        }
        // 意愿金额为空时跳转至导流页，否则提交贷款意愿
        if (StringUtils.isEmpty(intentionMoney)) {
            Bundle bundle=new Bundle();
            // The web page's address comes from PreferenceStore under "loan_intention_url".
            String url = PreferenceStore.getString("loan_intention_url");
            bundle.putString("url", url);
            bundle.putString("title", getString(R.string.login_activity_code_remind5));
            ActivityNavigator.startActivityThenFinish(this, WebActivity.class,bundle, true);
            return;
        }
        //提交贷款意愿
        showDialogRes(R.string.base_dialog_text_submit);
        // intentionMoney is cached text and is turned into an int for the request.
        loginService.submitLoanApply(Integer.parseInt(intentionMoney), intentionUse);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = s.toString().trim();
        if (StringUtils.isEmpty(code)) {
            codeViews[0].setText("");
        }
        char[] chars = code.toCharArray();
        for (int i = 0, length = codeViews.length; i < length; i++) {
            if (i < chars.length) {
                codeViews[i].setText(String.valueOf(chars[i]));
            } else {
                codeViews[i].setText("");
            }
        }
        highlightCodeViews(chars.length, codeViews);
        // Submits only at exactly six characters, so a cleared field sent back through setText("")
        // does not trigger a login.
        if (chars.length == TEXT_SIZE) {
            submitLogin();
        }
    }

    private void requestLoginCode() {
        // Shared by the get-code button and a passed image-code check; arguments go to sendSmsCode
        // unchanged.
        showDialogRes(R.string.base_dialog_text_request);
        setShowLoading(false);
        accountService.sendSmsCode(0, phone, 2);
    }

    /**
     * Unlike showErrorResource, this also reports the text through ToastUtils.reportToastEvent.
     */
    private void showErrorMessage(String content) {
        errorLabel.setText(content);
        ToastUtils.reportToastEvent(content);
    }

    private void showErrorResource(int resId) {
        errorLabel.setText(resId);
    }

    /**
     * Clears any earlier entry and loads a fresh image before showing the dialog, so each attempt
     * starts over.
     */
    private void showImageCodeDialog() {
        ActivityUtil.hideSoftInput(this);
        imageCodeDialog.clearCode();
        imageCodeDialog.loadImage(ActivityNavigator.buildSignedUrl(phone));
        imageCodeDialog.focusInput();
        imageCodeDialog.show();
    }

    /**
     * Sends the typed image code with the phone through loginService.sendSmsCode; an empty entry
     * only shows a hint.
     */
    void goToLogin() {
        String code = imageCodeDialog.getCode();
        if (StringUtils.isEmpty(code)) {
            showToastRes(R.string.img_dynamic_code_hint);
            return;
        }
        ActivityUtil.hideSoftInput(this);
        showDialogRes(R.string.base_dialog_text_request);
        loginService.sendSmsCode(phone, code);
    }
}
