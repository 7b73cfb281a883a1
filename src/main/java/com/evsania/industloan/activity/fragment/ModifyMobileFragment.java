/*
 * Changes the signed-in user's mobile number in two steps, shown as two layouts in one view. Step
 * one sends an SMS code to the current mobile and checks it through
 * accountService.verifyOldMobile, and a 200 reply reveals step two. Step two sends a code to the
 * new number and passes the current mobile, the step-one code, the new mobile and its code to
 * accountService.changeMobile. On success the user is logged out, the new number is stored for
 * login and LoginActivity opens. Both code requests share one reply branch in handleMessage4, so
 * the step field records which request went last and selects the countdown to start.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ViewCountdownTimer;
import com.evsania.industloan.view.ClearEditText;

/**
 * 换绑
 */
public class ModifyMobileFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Inflated once and reused; onCreateView detaches it from any old parent before returning it.
     */
    private View rootView9;

    private Activity activity;

    private LoanRequestApi smsService;
    private AccountView accountService;

    private TextView tvOldMobile; // 原手机号
    private ClearEditText etOldCode; // 旧手机验证码
    private TextView tvGetOldCode; // 获取旧验证码
    private TextView tvServiceTel; // 客服电话

    private ClearEditText etNewMobile; // 新手机号
    private ClearEditText etNewCode; // 新手机验证码
    private TextView tvGetNewCode; // 获取新验证码

    /**
     * Each timer is tied to its own CountdownUtils key, so the two buttons count down
     * independently.
     */
    private ViewCountdownTimer oldCountdownTimer; // 发送旧验证码倒计时
    private ViewCountdownTimer newCountdownTimer; // 发送新验证吗倒计时

    /**
     * Read from PreferenceStore, with a string resource used when it is empty; the dial span reads
     * it at click time.
     */
    private String serviceTel; // 客服电话号码

    /**
     * Which SMS request went last: 1 for the current mobile, 2 for the new one. It is read when a
     * send succeeds to choose the countdown and the number in the hint.
     */
    private int step = 1; // 当前步骤
    /**
     * Tracks which layout is visible; goBack uses it, separately from step.
     */
    private boolean isStepTwo = false; // 是否为第二步


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView9 == null) {
            activity = getActivity();
            rootView9 = activity.getLayoutInflater().inflate(
                    R.layout.fragment_modify_mobile, null);
            initViews();
            initServiceTel();
        } else {
            ViewGroup parent = (ViewGroup) rootView9.getParent();
            if (parent != null) {
                parent.removeView(rootView9);
            }
        }
        return rootView9;
    }

    private void initViews() {
        rootView9.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView9.findViewById(R.id.header_title)).setText(R.string.modify_mobile_title);
        // Can run before the field lookups because it only toggles the two layouts, starting on
        // step one.
        redirectToLogin();

        rootView9.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.VISIBLE);

        tvOldMobile = (TextView) rootView9.findViewById(R.id.tv_quondam_mobile);
        // The current mobile is shown masked; each request reads the unmasked value from
        // UserContext again.
        tvOldMobile.setText(ActivityNavigator.maskMiddleChars(UserContext.getCurrentUser().getMobile(), 2));
        tvServiceTel = (TextView) rootView9.findViewById(R.id.tv_service_tel);

        etOldCode = (ClearEditText) rootView9.findViewById(R.id.et_modify_mobile_old_code);
        tvGetOldCode = (TextView) rootView9.findViewById(R.id.tv_modify_mobile_get_old_code);
        tvGetOldCode.setOnClickListener(this);
        rootView9.findViewById(R.id.tv_modify_mobile_next).setOnClickListener(this);

        etNewMobile = (ClearEditText) rootView9.findViewById(R.id.et_modify_mobile_new_mobile);
        etNewCode = (ClearEditText) rootView9.findViewById(R.id.et_modify_mobile_get_new_code);
        tvGetNewCode = (TextView) rootView9.findViewById(R.id.tv_modify_mobile_get_new_code);
        tvGetNewCode.setOnClickListener(this);
        rootView9.findViewById(R.id.tv_modify_mobile_submit).setOnClickListener(this);
    }

    private void initServiceTel() {
        //两个验证码按钮各自绑定倒计时
        oldCountdownTimer = CountdownUtils.bindCountdown(tvGetOldCode, "sms_modify_mobile_old");
        newCountdownTimer = CountdownUtils.bindCountdown(tvGetNewCode, "sms_modify_mobile_new");

        //客服电话，未保存时使用默认客服电话
        serviceTel = PreferenceStore.getString("boc_customer_service_line");
        if (StringUtils.isEmpty(serviceTel))
            serviceTel = activity.getString(R.string.modify_mobile_boc_customer_service_line);
        //只让提示中的号码部分可点击拨打
        String tip = String.format(getString(R.string.modify_mobile_tip_service), serviceTel);
        // The span relies on the formatted tip ending with exactly four characters after the
        // number. Example: a 20-character tip with an 8-character number gives start 8 and end 16,
        // so only the number can be tapped.
        int start = tip.length() - 4 - serviceTel.length();
        SpannableString span = new SpannableString(tip);
        span.setSpan(new DialServiceSpan(), start, tip.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvServiceTel.setText(span);
        // LinkMovementMethod passes taps on the TextView to the ClickableSpan.
        tvServiceTel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows step one and hides step two; called at setup and when going back from step two, and
     * entered text is kept.
     */
    void redirectToLogin() {
        isStepTwo = false;
        rootView9.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.VISIBLE);
        rootView9.findViewById(R.id.ll_modify_mobile_submit).setVisibility(View.GONE);
    }

    void showStepTwo() {
        isStepTwo = true;
        rootView9.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.GONE);
        rootView9.findViewById(R.id.ll_modify_mobile_submit).setVisibility(View.VISIBLE);
    }

    /**
     * 返回
     */
    @Override
    public void goBack() {
        // Back from step two returns to step one without closing; back from step one closes the
        // activity.
        if (isStepTwo) {
            redirectToLogin();
        } else {
            activity.finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                goBack();
                break;
            case R.id.tv_modify_mobile_get_old_code:
                //步骤1获取旧手机验证码
                step = 1;
                requestOldCode();
                break;
            case R.id.tv_modify_mobile_next:
                //步骤1提交旧手机验证码
                verifyOldCode();
                break;
            case R.id.tv_modify_mobile_get_new_code:
                //步骤2验证手机号并发送验证码
                step = 2;
                requestNewCode();
                break;
            case R.id.tv_modify_mobile_submit:
                //步骤2提交手机号和验证码
                submitNewMobile();
                break;
            default:
                break;
        }
    }

    void verifyOldCode() {
        //验证旧手机验证码，旧手机号只读
        String code = etOldCode.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showError(etOldCode, getString(R.string.modify_activity_code_hint));
            return;
        }
        if (code.length() < 6){
            showToastRes(R.string.drawings_my_sms_code_error);
            etOldCode.requestFocus();
            return;
        }

        showProgress(R.string.base_dialog_text_request);
        // Sends the unmasked current mobile with the code; a 200 reply shows step two.
        accountService.verifyOldMobile(UserContext.getCurrentUser().getMobile(), code);
    }

    private void submitNewMobile() {
        //提交手机号、新旧手机验证码
        String newMobile = etNewMobile.getText().toString().trim();
        if (!StringUtils.isMobileNumber(newMobile)) {
            showError(etNewMobile, getString(R.string.register_activity_mobile_error));
            return;
        }

        String code = etNewCode.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showError(etNewCode, getString(R.string.modify_activity_new_code_hint));
            return;
        }
        if (code.length() < 6){
            showToastRes(R.string.drawings_my_sms_code_error);
            etNewCode.requestFocus();
            return;
        }

        String mobile = UserContext.getCurrentUser().getMobile();
        // The step-one code is read again from its field, so it must still hold the value that
        // passed verification; it is not checked again here.
        String oldCode = etOldCode.getText().toString().trim();

        showProgress(R.string.base_dialog_text_submit);
        accountService.changeMobile(mobile, oldCode, newMobile, code);
    }


    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        if (msg.what == 268435462) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                //发送验证码成功并启动倒计时
                if (step == 1) {
                    CountdownUtils.startCountdown("sms_modify_mobile_old");
                    oldCountdownTimer = CountdownUtils.bindCountdown(tvGetOldCode, "sms_modify_mobile_old");
                    oldCountdownTimer.start();

                    showToast(ActivityNavigator.formatDynamicCodeHint(activity,
                            UserContext.getCurrentUser().getMobile()));
                } else {
                    CountdownUtils.startCountdown("sms_modify_mobile_new");
                    newCountdownTimer = CountdownUtils.bindCountdown(tvGetNewCode, "sms_modify_mobile_new");
                    newCountdownTimer.start();

                    showToast(ActivityNavigator.formatDynamicCodeHint(activity,
                            etNewMobile.getText().toString().trim()));
                }
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 268435463) {
            showToastRes(R.string.base_server_error_tip);
        } else if (msg.what == 536870983) {
            // 验证旧手机验证码
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                showStepTwo();
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 536870984) {
            showToastRes(R.string.base_server_error_tip);
        } else if (msg.what == 536870919) {
            // 修改手机号码
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // On success both countdown keys are reset and the session is cleared, then the new
            // number is saved under "login_mobile" before LoginActivity opens and this activity
            // finishes.
            if (200 == result.retcode) {
                showToastRes(R.string.modify_mobile_modify_success);

                CountdownUtils.resetCountdown("sms_modify_mobile_old");
                CountdownUtils.resetCountdown("sms_modify_mobile_new");
                UserContext.logout();

                // Read from etNewMobile when the reply arrives, so it is the field's current text,
                // not a value copied at submit time.
                PreferenceStore.put("login_mobile", etNewMobile.getText().toString().trim());
                ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class,
                        null, true);
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 536870920) {
            showToastRes(R.string.base_server_error_tip);
        }
    }

    @Override
    protected void initView() {
        smsService = ModuleRegistry.get(LoanRequestApi.class);
        accountService = ModuleRegistry.get(AccountView.class);
    }

    private void showError(EditText editText, String error) {
        showToast(error);
        editText.requestFocus();
    }

    private void requestOldCode() {
        String mobile = UserContext.getCurrentUser().getMobile();

        // step is set here as well as in onClick, so it is 1 on whichever path reaches this
        // request.
        step = 1;
        showProgress(R.string.base_dialog_text_request);
        smsService.sendSmsCode(0, mobile, 5);
    }

    private void requestNewCode() {
        // 对新手机做验证
        String newMobile = etNewMobile.getText().toString().trim();
        // An invalid number stops before showProgress, so no dialog is left open.
        if (!StringUtils.isMobileNumber(newMobile)) {
            showError(etNewMobile, getString(R.string.register_activity_mobile_error));
            return;
        }

        step = 2;
        showProgress(R.string.base_dialog_text_request);
        smsService.sendSmsCode(0, newMobile, 6);
    }

    /**
     * Clickable span over the service number in the tip.
     */
    private class DialServiceSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            //open dialer
            Intent intentPhone = new Intent("android.intent.action.DIAL",
                    Uri.parse(TOOL_TEL + serviceTel));
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            startActivity(intentPhone);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set and super is not called, so the default link styling,
            // underline included, is not applied.
            ds.setColor(getResources().getColor(R.color.blue_general_lable));
        }
    }

    /**
     * URI scheme prefix joined with serviceTel for the dial intent.
     */
    private static final String TOOL_TEL = "tel:";
}
