/*
 * Resets the withdrawal password after checking an SMS code sent to the signed-in user's mobile.
 * The screen shows that mobile masked and lets the user request a code, toggle whether the new
 * password is visible, and submit the code, password and ID card number through
 * accountService.resetCashPassword. Replies arrive in handleMessage4. A successful code request
 * starts the countdown and binds a new one to the get-code button, and a successful reset clears
 * that countdown and closes the activity. CountdownUtils tracks the countdown under the key
 * "sms_modify_withdrawal_password", and all the calls here must use that same key.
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
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ViewCountdownTimer;
import com.evsania.industloan.view.ClearEditText;

/**
 * 重置取现密码
 */
public class ModifyDrawingsPasswordFragment extends BasicFragment implements
        View.OnClickListener {

    /**
     * Inflated once and reused; onCreateView detaches it from any old parent before returning it.
     */
    private View rootView8;

    private Activity activity;

    /**
     * Both services are assigned in initView; requestSmsCode and submit use them without a check,
     * so initView must run before any click.
     */
    private LoanRequestApi smsService;
    private AccountView accountService;

    private TextView tvMobile; // 手机号
    private ClearEditText etSmsCode; // 验证码
    private TextView tvGetCode; // 获取验证码
    private ClearEditText etNewPassword; // 新密码
    private ImageView ivPasswordVisible; // 密码是否可见
    private ClearEditText etIdCard; // 身份证
    /**
     * Bound to tvGetCode in redirectToLogin, replaced after each successful code request, and
     * cancelled in onDestroy.
     */
    private ViewCountdownTimer countdownTimer;

    /**
     * The unmasked mobile, read in redirectToLogin; the SMS request and the hint toast use it,
     * while the TextView only gets the masked form.
     */
    private String mobile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView8 == null) {
            activity = getActivity();
            rootView8 = activity.getLayoutInflater().inflate(
                    R.layout.fragment_modify_drawings_password, null);
            initViews();
            redirectToLogin();
        }  else {
            ViewGroup parent = (ViewGroup) rootView8.getParent();
            if (parent != null) {
                parent.removeView(rootView8);
            }
        }
        return rootView8;
    }

    void redirectToLogin() {
        // getCurrentUser() is dereferenced without a null check, so a user must be signed in
        // before this view is created.
        mobile = UserContext.getCurrentUser().getMobile();
        tvMobile.setText(ActivityNavigator.maskMiddleChars(mobile, 2));
        // Binds tvGetCode to the countdown key when the view is created; the same key is started
        // after a successful send and reset after a successful save.
        countdownTimer = CountdownUtils.bindCountdown(tvGetCode, "sms_modify_withdrawal_password");
    }

    void initViews() {
        rootView8.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView8.findViewById(R.id.header_title)).setText(R.string.set_cash_pass_title);

        tvMobile = (TextView) rootView8.findViewById(R.id.tv_set_cash_pass_mobile);
        etSmsCode = (ClearEditText) rootView8.findViewById(R.id.tv_set_cash_pass_modify_sms_code);
        tvGetCode = (TextView) rootView8.findViewById(R.id.tv_set_cash_pass_modify_get_code);
        tvGetCode.setOnClickListener(this);

        etNewPassword = (ClearEditText) rootView8.findViewById(R.id.et_set_cash_pass_new_quondam);
        etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The tag holds Boolean true while the text is masked; onClick casts and unboxes it, so it
        // must be set before the toggle can be clicked.
        etNewPassword.setTag(true);

        ivPasswordVisible = (ImageView) rootView8.findViewById(R.id.et_set_cash_pass_new_password_visible);
        ivPasswordVisible.setOnClickListener(this);

        etIdCard = (ClearEditText) rootView8.findViewById(R.id.set_cash_pass_id_card);

        rootView8.findViewById(R.id.tv_save).setOnClickListener(this);
    }


    /**
     * 返回
     */
    @Override
    public void goBack() {
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            // Cancels the timer and drops the reference, so it is not kept past the fragment.
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // 返回键
                goBack();
                break;
            case R.id.tv_set_cash_pass_modify_get_code:
                //获取验证码
                requestSmsCode();
                break;
            case R.id.tv_save:
                //提交新的取现密码
                submit();
                break;
            case R.id.et_set_cash_pass_new_password_visible:
                //显示隐藏密码
                if ((Boolean) etNewPassword.getTag()) {
                    etNewPassword.setTag(false);
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPasswordVisible.setSelected(true);
                } else {
                    etNewPassword.setTag(true);
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPasswordVisible.setSelected(false);
                }
                // Keeps the cursor at the end of the text after the switch.
                ActivityNavigator.moveCursorToEnd(etNewPassword);
                break;
            default:
                break;
        }
    }

    void submit() {
        //验证输入
        String smsCode = etSmsCode.getText().toString().trim();
        if (StringUtils.isEmpty(smsCode)) {
            showError(etSmsCode, getString(R.string.modify_activity_code_hint));
            return;
        }

        // Only the trimmed length is checked: "12345" is rejected, while "123456" or anything
        // longer passes, digits or not.
        if (smsCode.length() < 6){
            showToastRes(R.string.drawings_my_sms_code_error);
            etSmsCode.requestFocus();
            return;
        }

        String newPassword = etNewPassword.getText().toString().trim();
        if (StringUtils.isEmpty(newPassword)) {
            showError(etNewPassword,  getString(R.string.set_cash_pass_drawings_password_tip));
            return;
        }

        String idCard = etIdCard.getText().toString().trim();
        if (StringUtils.isEmpty(idCard)) {
            showError(etIdCard, getString(R.string.set_cash_pass_id_card_hint));
            return;
        }


        showProgress(R.string.base_dialog_text_submit);
        //提交新的取现密码
        accountService.resetCashPassword(newPassword, smsCode, idCard);
    }

    /**
     * Shows the message as a toast and moves focus to the field so the user can correct it.
     */
    private void showError(EditText textView, String error) {
        showToast(error);
        textView.requestFocus();
    }

    private void requestSmsCode() {
        showProgress(R.string.base_dialog_text_request);
        // Uses the unmasked mobile from redirectToLogin; the reply is handled in the branch of
        // handleMessage4 that starts the countdown.
        smsService.sendSmsCode(0, mobile, 8);
    }


    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // Reply to the reset. On 200 it clears the countdown key and closes the activity; any
        // other retcode shows the server message and keeps the form.
        if (msg.what == 536870927) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                showToastRes(R.string.set_cash_pass_save_success);
                CountdownUtils.resetCountdown("sms_modify_withdrawal_password");
                activity.finish();
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 536870928) {
            showToastRes(R.string.base_server_error_tip);
        } else if (msg.what == 268435564) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                CountdownUtils.startCountdown("sms_modify_withdrawal_password");
                countdownTimer = CountdownUtils.bindCountdown(tvGetCode, "sms_modify_withdrawal_password");
                countdownTimer.start();

                showToast(ActivityNavigator.formatDynamicCodeHint(activity, mobile));
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 268435565) {
            showToastRes(R.string.base_server_error_tip);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        accountService = ModuleRegistry.get(AccountView.class);
        smsService = ModuleRegistry.get(LoanRequestApi.class);
    }
}
