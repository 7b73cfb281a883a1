/*
 * Screen for setting the withdrawal password. The user enters a six-character password twice, the
 * login password and an ID card number, and each password field has a visibility toggle. submit
 * validates locally, shows a progress dialog and calls AccountView.setCashPassword. The result
 * comes back through handleMessage4, and on success "cashpass_flag" is stored as 1 and the
 * activity finishes. The presenter comes from ModuleRegistry in initView, so that hook must run
 * before save is tapped.
 */
package com.evsania.industloan.activity.fragment.home;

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
import com.evsania.industloan.activity.fragment.BasicFragment;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.ClearEditText;

/**
 * 设置提现密码
 */
public class DrawingsPasswordFragment extends BasicFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    /**
     * Set in initView; submit uses it to send the request.
     */
    private AccountView presenter;

    //设置界面所需的变量
    //et_drawings_password_fragment_password
    private ClearEditText passwordEdit;

    //et_drawings_password_fragment_affirm_password
    private ClearEditText confirmEdit;

    //et_drawings_password_fragment_login_password
    private ClearEditText loginPasswordEdit;

    //et_drawings_password_fragment_idcard_number
    private ClearEditText idCardEdit;

    //et_drawings_password_fragment_password_visibility,iv_drawings_password_fragment_affirm_password_visibility,iv_drawings_password_fragment_login_password_visibility
    private ImageView passwordToggle;
    /**
     * Each toggle is marked selected while its field shows plain text.
     */
    private ImageView confirmToggle;
    private ImageView loginToggle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and reused; a reused view is detached from its old parent before
        // being returned.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_password, null);
            initPasswordViews();

        } else {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    private void initPasswordViews() {

        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.drawings_dialog_set);

        //设置界面所需变量
        passwordEdit = (ClearEditText)rootView.findViewById(R.id.et_drawings_password_fragment_password);
        confirmEdit = (ClearEditText)rootView.findViewById(R.id.et_drawings_password_fragment_affirm_password);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Each password field's tag holds a Boolean, true meaning masked. onClick casts it, so it
        // must be set before any toggle is tapped.
        passwordEdit.setTag(true);
        confirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        confirmEdit.setTag(true);
        passwordToggle = (ImageView)rootView.findViewById(R.id.et_drawings_password_fragment_password_visibility);
        passwordToggle.setOnClickListener(this);

        confirmToggle = (ImageView)rootView.findViewById(R.id.iv_drawings_password_fragment_affirm_password_visibility);
        confirmToggle.setOnClickListener(this);



        loginPasswordEdit = (ClearEditText)rootView.findViewById(R.id.et_drawings_password_fragment_login_password);
        loginPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        loginPasswordEdit.setTag(true);

        loginToggle = (ImageView)rootView.findViewById(R.id.iv_drawings_password_fragment_login_password_visibility);
        loginToggle.setOnClickListener(this);

        idCardEdit = (ClearEditText)rootView.findViewById(R.id.et_drawings_password_fragment_idcard_number);


        rootView.findViewById(R.id.tv_drawings_password_fragment_save).setOnClickListener(this);

    }

    @Override
    protected void initView() {

        presenter = ModuleRegistry.get(AccountView.class);
    }

    @Override
    protected void handleMessage4(Message msg) {
        // The base handler runs first, then this fragment reacts to the two result codes.
        super.handleMessage4(msg);
        if (msg.what == 536870925) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // Any retcode other than 200 shows the server's message and keeps the screen open for
            // another try.
            if (result.retcode != 200) {
                showToast(result.msg);
                return;
            }
            showToastRes(R.string.drawings_password_fragment_set_success);
            // The flag is stored before the activity finishes.
            PreferenceStore.put("cashpass_flag", 1);
            activity.finish();
        } else if (msg.what == 536870926) {
            // The other code shows a generic server-error toast.
            showToastRes(R.string.base_server_error_tip);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.header_back) {
            goBack();
        } else if (id == R.id.et_drawings_password_fragment_password_visibility) {
            // A masked field switches to plain text and its toggle is selected; a plain field
            // switches back to masked.
            if ((Boolean)passwordEdit.getTag()) {
                passwordEdit.setTag(false);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordToggle.setSelected(true);
            } else {
                passwordEdit.setTag(true);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordToggle.setSelected(false);
            }
            // Moves the cursor to the end after the switch, so the user can keep typing; the same
            // is done for the other two toggles.
            ActivityNavigator.moveCursorToEnd(passwordEdit);
        } else if (id == R.id.iv_drawings_password_fragment_affirm_password_visibility) {
            if ((Boolean)confirmEdit.getTag()) {
                confirmEdit.setTag(false);
                confirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmToggle.setSelected(true);
            } else {
                confirmEdit.setTag(true);
                confirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmToggle.setSelected(false);
            }
            ActivityNavigator.moveCursorToEnd(confirmEdit);
        } else if (id == R.id.iv_drawings_password_fragment_login_password_visibility) {
            if ((Boolean)loginPasswordEdit.getTag()) {
                loginPasswordEdit.setTag(false);
                loginPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                loginToggle.setSelected(true);
            } else {
                loginPasswordEdit.setTag(true);
                loginPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                loginToggle.setSelected(false);
            }
            ActivityNavigator.moveCursorToEnd(loginPasswordEdit);
        } else if (id == R.id.tv_drawings_password_fragment_save) {
            submit();
        }
    }



    @Override
    public void goBack() {
        // Back finishes the whole host activity rather than popping this fragment.
        activity.finish();
    }

    /**
     * Checks run in order and stop at the first failure, showing its message and focusing its
     * field.
     */
    private void submit() {
        final String password = passwordEdit.getText().toString().trim();
        // After trimming, the password must be exactly six characters; "12345" and "1234567" both
        // fail.
        if (StringUtils.isEmpty(password) || password.length() != 6) {
            showError(passwordEdit, getString(R.string.drawings_password_fragment_password_hint));
            return;
        }
        final String affirm = confirmEdit.getText().toString().trim();
        if (StringUtils.isEmpty(affirm)) {
            showError(confirmEdit , getString(R.string.drawings_password_fragment_password_affirm_hint));
            return;
        }
        // The confirmation must match the trimmed password exactly.
        if (!affirm.equals(password)) {
            showError(confirmEdit, getString(R.string.drawings_password_fragment_password_affirm_error));
            return;
        }
        // The login password is trimmed and sent with no check here; only the ID card field must
        // be non-empty.
        final String loginPassword = loginPasswordEdit.getText().toString().trim();
        final String idCard = idCardEdit.getText().toString().trim();
        if (StringUtils.isEmpty(idCard)) {
            showError(idCardEdit, getString(R.string.drawings_password_fragment_id_card_error));
            return;
        }
        showProgress(R.string.base_dialog_text_submit);
        presenter.setCashPassword(0, password, loginPassword, idCard);
    }


    /**
     * Shows the message as a toast and moves focus to the field that failed.
     */
    void showError(EditText view, String text) {
        showToast(text);
        view.requestFocus();
    }
}
