/*
 * Shows a six-box code-entry dialog tied to a phone number and an SMS resend countdown. All typing
 * goes into one hidden EditText. Its PasswordTextWatcher copies each character into one of six
 * TextViews and calls OnCodeCompleteListener when exactly six characters are present. codeType
 * chooses the CountdownUtils key ("1", "2" or "3"), which is used both to bind the countdown to
 * the send button and to start it. Call setPhoneNumber before startCountDown, because the toast is
 * built from phoneNumber. dismiss cancels and drops the timer.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ViewCountdownTimer;
import com.evsania.industloan.utils.ToastUtils;

/**
 * 功能：实现密码框的效果
 */
public class AuthorizationDialog extends TrackedDialog implements View.OnClickListener {
    private TextView titleView;// 标题
    private TextView pwdView1, pwdView2, pwdView3, pwdView4, pwdView5, pwdView6, mobileView, sendCodeView;
    private EditText pwdRealEdit;//真实密码框
    private ViewCountdownTimer countDown;
    private TextView sendTipView;
    private View.OnClickListener sendClickListener;
    private Context context;

    private String phoneNumber;
    public OnCodeCompleteListener codeListener;

    // 验证码类型，1：还款密码，2：三方密码
    private String codeType;

    /**
     * codeType is compared with equals, so it must not be null. updateCountDown runs after
     * initView because it needs sendCodeView and sendTipView to exist.
     */
    public AuthorizationDialog(Context context, String codeType) {
        super(context, R.style.SystemDialog);
        this.context = context;
        this.codeType = codeType;
        initView();
        updateCountDown();
    }

    /**
     * Maps codeType to a countdown key: "1" is the repayment code, "2" the third-party code and
     * "3" the bind-card phone code. Any other value leaves countDown as it was.
     */
    private void updateCountDown() {
        if (codeType.equals("1")) {
            countDown = CountdownUtils.bindCountdownWithSecondView(sendCodeView, sendTipView, "sms_repayment_code");
        } else if (codeType.equals("2")) {
            countDown = CountdownUtils.bindCountdownWithSecondView(sendCodeView, sendTipView, "sms_thirdparty_code");
        } else if (codeType.equals("3")) {
            countDown = CountdownUtils.bindCountdownWithSecondView(sendCodeView, sendTipView, "sms_bind_card_phone_code");
        }
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View myView = LayoutInflater.from(context).inflate(
                R.layout.dialog_authorization, null);
        setContentView(myView);
        // The dialog cannot be cancelled with back or an outside touch; it closes through the
        // close button or a call to dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        ViewGroup.LayoutParams myViewLayoutParams = myView.getLayoutParams();
        window.setLayout(myViewLayoutParams.width, myViewLayoutParams.height);

        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);

        findViewById(R.id.dialog_close).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.dialog_title);
        mobileView = (TextView) findViewById(R.id.dialog_mobile);
        sendTipView = (TextView) findViewById(R.id.tv_send_tip);
        pwdRealEdit = (EditText) findViewById(R.id.et_pwd_real);
        // The hidden field receives all input; the six boxes only display it.
        pwdRealEdit.addTextChangedListener(new PasswordTextWatcher(pwdRealEdit));
        pwdView1 = (TextView) findViewById(R.id.et_pwd_1);
        pwdView2 = (TextView) findViewById(R.id.et_pwd_2);
        pwdView3 = (TextView) findViewById(R.id.et_pwd_3);
        pwdView4 = (TextView) findViewById(R.id.et_pwd_4);
        pwdView5 = (TextView) findViewById(R.id.et_pwd_5);
        pwdView6 = (TextView) findViewById(R.id.et_pwd_6);
        sendCodeView = (TextView) findViewById(R.id.tv_get_sms_code);
        sendCodeView.setOnClickListener(this);
        // Focuses the hidden field and forces the soft keyboard open, so the user can type without
        // tapping first.
        focusPassword();
    }

    public void setSendClickListener(View.OnClickListener sendClickListener) {

        // A null listener is ignored, so any earlier listener stays in place.
        if (sendClickListener != null) {
            this.sendClickListener = sendClickListener;
        }
    }

    /**
     * 实现密码框的效果
     */
    private class PasswordTextWatcher implements TextWatcher {
        private EditText editText;

        public PasswordTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The text is trimmed, so leading and trailing spaces never fill a box.
            String strUsername = editable.toString().trim();
            switch (editText.getId()) {
                case R.id.et_pwd_real:
                    int length = strUsername.toCharArray().length;
                    char views[] = strUsername.toCharArray();
                    // Only the first six characters get a box; any further characters stay in the
                    // hidden field without being shown.
                    for (int i = 0; i < views.length; i++) {
                        if (i == 0) {
                            pwdView1.setText(String.valueOf(views[0]));
                        } else if (i == 1) {
                            pwdView2.setText(String.valueOf(views[1]));
                        } else if (i == 2) {
                            pwdView3.setText(String.valueOf(views[2]));
                        } else if (i == 3) {
                            pwdView4.setText(String.valueOf(views[3]));
                        } else if (i == 4) {
                            pwdView5.setText(String.valueOf(views[4]));
                        } else if (i == 5) {
                            pwdView6.setText(String.valueOf(views[5]));
                        }
                    }
                    // Empties every box from index views.length onward, so deleting a character
                    // clears its box. For example, after "123" boxes 4 to 6 are blank.
                    clearRemaining(views.length, pwdView1, pwdView2, pwdView3, pwdView4, pwdView5, pwdView6);

                    // Fires only at exactly six characters. A seventh character suppresses the
                    // callback, and deleting back to six fires it again.
                    if (length == 6 && codeListener != null) {
                        codeListener.onCodeComplete(String.valueOf(views));
                    }

                    break;
                default:
                    break;
            }
        }

        void clearRemaining(int size, TextView... views) {
            // Expects exactly six views. i runs from 0 to 5 and clears box i once i is at or past
            // size, so size 0 clears all six and size 6 clears none.
            for (int i = 0; i < 6; i++) {
                if (i > size - 1) {
                    views[i].setText("");
                }
            }
        }
    }

    public void clearPassword() {
        // Setting empty text triggers the watcher, which blanks all six boxes.
        pwdRealEdit.setText("");
    }


    /**
     * 光标在密码输入框
     */
    public void focusPassword() {
        pwdRealEdit.setFocusable(true);
        pwdRealEdit.setFocusableInTouchMode(true);
        pwdRealEdit.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        mobileView.setText(ActivityNavigator.formatPhoneWithSpaces(phoneNumber));
    }

    /**
     * Records the start for this codeType's key, binds a timer, starts it, and then shows a toast
     * built from phoneNumber.
     */
    public void startCountDown() {
        if (codeType.equals("1")) {
            CountdownUtils.startCountdown("sms_repayment_code");
        } else if (codeType.equals("2")) {
            CountdownUtils.startCountdown("sms_thirdparty_code");
        } else if (codeType.equals("3")) {
            CountdownUtils.startCountdown("sms_bind_card_phone_code");
        }
        // Binds a fresh timer each time, because dismiss sets countDown to null.
        updateCountDown();
        countDown.start();
        ToastUtils.showToast(context, ActivityNavigator.formatDynamicCodeHint(context, phoneNumber));
    }

    public interface OnCodeCompleteListener {

        void onCodeComplete(String code);
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.tv_get_sms_code:

                // The send-code button does nothing until setSendClickListener supplies a handler.
                if (sendClickListener != null) {

                    sendClickListener.onClick(view);
                }
                break;
            case R.id.dialog_close:
                dismiss();
                break;
            default:
        }

    }

    @Override
    public void dismiss() {

        // Stops the timer so it no longer updates views of the closed dialog. Because countDown is
        // nulled, startCountDown binds a new one.
        if (countDown != null) {
            countDown.cancel();

            countDown = null;
        }

        super.dismiss();
    }

    public void setCodeListener(OnCodeCompleteListener listener) {
        this.codeListener = listener;
    }

    @Override
    String getTitleText() {

        // Reports the formatted phone number shown in mobileView as the title text.
        return mobileView.getText().toString();
    }
}
