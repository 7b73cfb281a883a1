/*
 * Collects a service password and an SMS code for the current user's mobile number and submits
 * them through bindThirdAccount, then finishes the host activity with an isSuccess flag.
 * onCreateView inflates the layout once, wires the views and fills them from the current user and
 * the launching intent. Clicks go through onClick to submit, requestSmsCode, the password toggle,
 * the help dialog or the agreement page. Both network calls answer later through handleMessage4: a
 * good SMS result starts a countdown kept under the key sms_operator_password, and a good binding
 * result sets success, resets that countdown and finishes. submit and requestSmsCode use the two
 * APIs fetched in initView.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ViewCountdownTimer;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.ClearEditText;
import com.evsania.industloan.view.TipDialog;

/**
 * 运营商认证 activity fragment
 */
public class OperatorFragment extends BasicFragment implements OnClickListener {

    /**
     * Inflated once and kept across onCreateView calls, so the bound views and the text typed into
     * them survive the fragment's view being rebuilt.
     */
    private View rootView13;
    private Activity activity;

    private HomeView loanApi;
    private LoanRequestApi smsApi;
    private ViewCountdownTimer countDownHelper;

    /**
     * 返回请求是否成功
     */
    private boolean success;
    /**
     * Read from the launching intent's authstatus extra in initData, then overwritten with 1 in
     * submit before it is sent to bindThirdAccount.
     */
    private int authStatus;

    private ClearEditText mobileEdit;
    private ClearEditText passwordEdit;
    private ClearEditText codeEdit;
    private TextView getCodeView;
    private ImageView passwordVisibilityView;
    private TextView serviceTelView;
    private TextView agreementView;


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // On a later call the cached view may still sit in its previous parent, and Android throws
        // when a view that already has a parent is added again, so it is detached before being
        // returned.
        if (rootView13 == null) {
            activity = getActivity();

            rootView13 = activity.getLayoutInflater().inflate(
                    R.layout.fragment_operator, null);

            // Views must be bound first, because initData writes into mobileEdit, serviceTelView
            // and agreementView.
            redirectToLogin();

            initData();

        } else {
            ViewGroup p = (ViewGroup) rootView13.getParent();
            if (p != null) {
                p.removeView(rootView13);
            }
        }


        return rootView13;
    }

    void redirectToLogin() {
        rootView13.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView13.findViewById(R.id.header_title);
        title.setText(R.string.operator_title);

        mobileEdit = (ClearEditText) rootView13.findViewById(R.id.et_operator_mobile);
        // The number comes from the current user and is shown masked, so the field cannot be
        // edited.
        mobileEdit.setEnabled(false);
        passwordEdit = (ClearEditText) rootView13.findViewById(R.id.et_operator_password);
        codeEdit = (ClearEditText) rootView13.findViewById(R.id.et_operator_code);
        getCodeView = (TextView) rootView13.findViewById(R.id.tv_operator_get_code);
        getCodeView.setOnClickListener(this);
        passwordVisibilityView = (ImageView) rootView13.findViewById(R.id.iv_operator_password_visibility);
        passwordVisibilityView.setOnClickListener(this);
        // The tag records whether the password is shown; onClick casts it straight to boolean, so
        // it has to be set here before any tap.
        passwordVisibilityView.setTag(false);

        rootView13.findViewById(R.id.tv_operator_forget_service).setOnClickListener(this);
        serviceTelView = (TextView) rootView13.findViewById(R.id.tv_operator_service_tel);
        serviceTelView.setOnClickListener(this);
        // The same key is started and reset in handleMessage4, so every countdown call in this
        // class must use the identical string.
        countDownHelper = CountdownUtils.bindCountdown(getCodeView, "sms_operator_password");

        agreementView = (TextView) rootView13.findViewById(R.id.tv_operator_agreement);
        agreementView.setOnClickListener(this);

        rootView13.findViewById(R.id.tv_operator_submit).setOnClickListener(this);
    }

    void initData() {

        Intent intent = activity.getIntent();
        authStatus = intent.getIntExtra("authstatus", 0);
        mobileEdit.setText(ActivityNavigator.maskMiddleChars(UserContext.getCurrentUser().getMobile(), 2));

        // The hotline number is taken from the current user's carriercode field and wrapped in a
        // font tag so Html.fromHtml colours it.
        String tip = "或拨打运营商服务热线 <font color='#507daf'>" + UserContext.getCurrentUser().carriercode + "</font> 找回";
        serviceTelView.setText(Html.fromHtml(tip));

        String agree = getString(R.string.operator_agreement);
        // The agreement name is coloured and spliced into the tips string through its format
        // placeholder.
        String tips = String.format(getString(R.string.operator_agreement_tips), "<font color='#507daf'>" + agree + "</font>");
        agreementView.setText(Html.fromHtml(tips));
    }


    /**
     * go back
     */
    @Override
    public void goBack() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: {
                goBack();
                break;
            }
            case R.id.tv_operator_forget_service: {
                showModifyDialog();
                break;
            }
            case R.id.tv_operator_agreement: {
                Intent intent = new Intent(activity, WebActivity.class);
                // The agreement page URL comes from stored preferences, not from the intent.
                intent.putExtra("url", PreferenceStore.getString("secrecy_agreement_url"));
                intent.putExtra("title", getString(R.string.operator_agreement_tittle));
                startActivity(intent);
                break;
            }
            case R.id.tv_operator_submit: {
                submit();
                break;
            }
            case R.id.tv_operator_get_code: {
                requestSmsCode();
                break;
            }
            case R.id.iv_operator_password_visibility: {

                // Each tap flips between showing and masking the password, moves the cursor to the
                // end after swapping the transformation method, and mirrors the state in the
                // icon's selected flag and tag.
                if (!(boolean) passwordVisibilityView.getTag()) {
                    // Show
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    ActivityNavigator.moveCursorToEnd(passwordEdit);
                    passwordVisibilityView.setSelected(true);
                    passwordVisibilityView.setTag(true);
                } else {
                    // Hide
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    ActivityNavigator.moveCursorToEnd(passwordEdit);
                    passwordVisibilityView.setSelected(false);
                    passwordVisibilityView.setTag(false);
                }

                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * submit
     */
    void submit() {

        final EditText passwordEditText = passwordEdit;
        // Checks run in order: password present, code present, code length. The first failure
        // stops submission with a toast and focuses that field.
        String password = passwordEditText.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            showErrorAndFocus(passwordEditText, "请输入服务密码");
            return;
        }

        final EditText codeET = codeEdit;
        String code = codeET.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showErrorAndFocus(codeET, "请输入手机短信验证码");
            return;
        }

        // Only a minimum is enforced: a trimmed code of 5 characters such as 12345 is rejected,
        // while 6 or more characters pass.
        if (code.length() < 6) {
            showToastRes(R.string.drawings_my_sms_code_error);
            codeET.requestFocus();
            return;
        }

        showProgress(R.string.base_dialog_text_submit);
        // authStatus is forced to 1 whatever the intent held, and the full mobile from the current
        // user is sent, not the masked text in mobileEdit.
        authStatus = 1;
        loanApi.bindThirdAccount(UserContext.getCurrentUser().getMobile(), authStatus, 2, password, code);
    }

    /**
     * request sms code
     */
    private void requestSmsCode() {
        // Uses the stored mobile rather than the disabled field.
        final String mobile = UserContext.getCurrentUser().getMobile();
        showProgress(R.string.base_dialog_text_request);
        smsApi.sendSmsCode(0, mobile, 10);
    }

    /**
     * show error and request focus
     *
     * @param edit
     * @param errorMessage
     */
    private void showErrorAndFocus(final EditText edit, final String errorMessage) {
        showToast(errorMessage);
        edit.requestFocus();
    }

    /**
     * finish with result
     */
    void finishWithResult() {
        // success stays false unless a binding result with retcode 200 arrived, so leaving by the
        // back button reports isSuccess false, still with RESULT_OK.
        ActivityUtil.hideSoftInput(activity);
        Intent data = new Intent();
        data.putExtra("isSuccess", success);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    void showModifyDialog() {
        final TipDialog dialog = new TipDialog(activity);
        dialog.setTitle(getString(R.string.operator_modify_dialog_title));
        dialog.setMessage(getString(R.string.operator_modify_dialog_content));
        // The OK button only dismisses the dialog.
        dialog.setMessageAlign(Gravity.LEFT);
        dialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void initView() {
        loanApi = ModuleRegistry.get(HomeView.class);
        smsApi = ModuleRegistry.get(LoanRequestApi.class);
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // A non-200 retcode shows the server message and leaves the countdown untouched.
        if (msg.what == 268435462) {
            DynaCommonResult data = (DynaCommonResult) msg.obj;
            if (200 != data.retcode) {
                showToast(data.msg);
                return;
            }

            // Starts the countdown under the shared key, binds a fresh helper to the button and
            // starts it, then toasts a hint built from the user's mobile.
            CountdownUtils.startCountdown("sms_operator_password");
            countDownHelper = CountdownUtils.bindCountdown(getCodeView, "sms_operator_password");
            countDownHelper.start();
            showToast(ActivityNavigator.formatDynamicCodeHint(activity, UserContext.getCurrentUser().getMobile()));

        } else if (msg.what == 268435463) {
            showToastRes(R.string.base_server_error_tip);

        } else if (msg.what == 1610612747) {
            DynaCommonResult data = (DynaCommonResult) msg.obj;
            if (200 != data.retcode) {
                showToast(data.msg);
                return;
            }
            // Only here does success become true; the countdown under the shared key is reset
            // before finishWithResult reports the flag.
            success = true;
            CountdownUtils.resetCountdown("sms_operator_password");
            finishWithResult();
        } else if (msg.what == 1610612748) {
            showToastRes(R.string.base_server_error_tip);
        }
    }

}
