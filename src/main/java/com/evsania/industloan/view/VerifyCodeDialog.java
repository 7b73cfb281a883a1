/*
 * Dialog for entering a six-digit SMS verification code. A single EditText holds the code.
 * afterTextChanged copies each character into six digit boxes and marks boxes as selected up to
 * the next empty one, and once six characters are present it calls onSubmit and hides the
 * keyboard. The resend button calls onResend. startCountdown binds a timer to that button, keyed
 * by a modal name through CountdownUtils. show clears the input and error text each time the
 * dialog appears. dismiss hides the soft keyboard first. onSubmit and onResend fire only once
 * setMobile has stored a non-null mobile.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ViewCountdownTimer;

import java.util.HashMap;

public class VerifyCodeDialog extends TrackedDialog implements TextWatcher, View.OnClickListener {

    public static final HashMap<String, ViewCountdownTimer> timerCache = new HashMap<>();

    private String tag = getClass().getSimpleName();

    private TextView pinBox1;
    private TextView pinBox2;
    private TextView pinBox3;
    private TextView pinBox4;
    private TextView pinBox5;
    private TextView pinBox6;

    /**
     * Number of digit boxes; afterTextChanged submits only when the trimmed input is exactly this
     * long.
     */
    final private int codeLength = 6;
    private RotateAnimation spinAnimation;
    private Activity activity;
    private TextView titleView;
    private TextView errorTips;
    private EditText codeInput;
    private TextView getCodeButton;
    private ImageView closeButton;
    private ViewCountdownTimer timer;
    private VerifyCodeDialogListener listener;
    /**
     * Filled in index order in setListeners, so character i of the code goes into digitViews[i].
     */
    private TextView[] digitViews = new TextView[codeLength];
    private ImageView loadingIcon;
    private TextView mobileText;
    private TextView bottomLabel;
    private String mobile;

    public VerifyCodeDialog(Context context) {
        super(context, R.style.SystemDialog);
        activity = (Activity) context;
        initWindow();
        bindViews();
        setListeners();
        initState();
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_modify_bank_mobile);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Asks for the keyboard to be shown whenever the window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        errorTips = (TextView) findViewById(R.id.tv_tv_modify_error_tips);
        codeInput = (EditText) findViewById(R.id.et_modify_bank_mobile_code);
        getCodeButton = (TextView) findViewById(R.id.tv_modify_get_bank_mobile_code);
        mobileText = (TextView) findViewById(R.id.et_modify_bank_mobile_number);
        loadingIcon = (ImageView) findViewById(R.id.iv_dialog_loading);
        pinBox1 = findViewById(R.id.et_pwd_1);
        pinBox2 = findViewById(R.id.et_pwd_2);
        pinBox3 = findViewById(R.id.et_pwd_3);
        pinBox4 = findViewById(R.id.et_pwd_4);
        pinBox5 = findViewById(R.id.et_pwd_5);
        pinBox6 = findViewById(R.id.et_pwd_6);
        bottomLabel = findViewById(R.id.lbl_bottom);
    }

    private void setListeners() {
        digitViews[0] = pinBox1;
        digitViews[1] = pinBox2;
        digitViews[2] = pinBox3;
        digitViews[3] = pinBox4;
        digitViews[4] = pinBox5;
        digitViews[5] = pinBox6;
        closeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        codeInput.requestFocus();
        initAnimation();
    }

    private void initAnimation() {
        // Spins a full turn around the view's centre every 2 seconds, repeating until cancelled;
        // showLoading starts it.
        spinAnimation = new RotateAnimation(0, 360
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
    }

    private void initState() {
        resetInput();
    }

    private void resetInput() {
        this.codeInput.setText("");
        this.codeInput.setEnabled(true);
        this.codeInput.requestFocus();
        this.getCodeButton.setVisibility(View.VISIBLE);
        // Selects only the first box, then empties all six, since clearing from 0 covers every
        // index.
        updateDigitSelection(0, pinBox1, pinBox2, pinBox3, pinBox4, pinBox5, pinBox6);
        clearDigitsFrom(0, pinBox1, pinBox2, pinBox3, pinBox4, pinBox5, pinBox6);
    }

    /**
     * 设置手机号
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
        String phoneText = mobile;
        // An empty argument shows the current user's number, but the mobile field keeps the raw
        // argument, and an empty string still passes the non-null checks in onClick and
        // afterTextChanged.
        if (StringUtils.isEmpty(mobile)) {
            phoneText = UserContext.getCurrentUser().getMobile();
        }
        // Only 11-character numbers are reformatted with spaces; any other length is shown as
        // given.
        if (phoneText.length() == 11) {
            phoneText = ActivityNavigator.formatPhoneWithSpaces(phoneText);
        }
        this.mobileText.setText(phoneText);
    }

    /**
     * 错误信息
     */
    public void setErrorTips(String errorTips) {
        // Empty text is set but does not change visibility; the resend tap is what hides the tips.
        if (StringUtils.isNotEmpty(errorTips)) {
            this.errorTips.setVisibility(View.VISIBLE);
        }

        this.errorTips.setText(errorTips);
    }

    private void cancelAndDismiss() {
        // Stops the spinner before the window closes.
        if (spinAnimation != null) {
            spinAnimation.cancel();
        }

        dismiss();
    }

    public void showLoading() {
        loadingIcon.startAnimation(spinAnimation);
        loadingIcon.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.INVISIBLE);
    }

    public void setListener(VerifyCodeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Dismisses first and then notifies onClose.
                cancelAndDismiss();
                if (listener != null) {
                    listener.onClose();
                }
                break;

            case R.id.tv_modify_get_bank_mobile_code:
                if (listener != null && this.mobile != null) {
                    listener.onResend(mobile);
                }
                // Error tips are hidden on every resend tap, even when no listener or mobile is
                // set.
                errorTips.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so leading and trailing spaces do not count toward the six digits.
        String code = s.toString().trim();
        if (StringUtils.isEmpty(code)) {
            pinBox1.setText("");
        }

        // Example: with "123", boxes 1 to 3 show 1, 2 and 3, boxes 4 to 6 are empty, and boxes 1
        // to 4 are selected, since index 3 (the next empty box) also passes i <= 3.
        char[] codeChars = code.toCharArray();
        updateDigitSelection(codeChars.length, pinBox1, pinBox2, pinBox3, pinBox4, pinBox5, pinBox6);

        // More than six characters fill all six boxes but no longer equal codeLength, so nothing
        // is submitted.
        for (int i = 0; i < digitViews.length; i++) {
            if (i < codeChars.length) {
                digitViews[i].setText(String.valueOf(codeChars[i]));
            } else {
                digitViews[i].setText("");
            }
        }

        updateDigitSelection(codeChars.length, digitViews);

        if (codeChars.length == codeLength) {
            if (listener != null && this.mobile != null) {
                listener.onSubmit(code);
            }
            // Hides the keyboard once the code is complete, whether or not onSubmit ran.
            ActivityUtil.hideSoftInputDelayed(activity);
        }
    }

    /**
     * Clears boxes with index currDigit and above; for example, currDigit 2 empties boxes 3 to 6.
     * The loop uses the codeLength field, so callers must pass at least six views.
     */
    private void clearDigitsFrom(int currDigit, TextView... digitViews) {
        for (int i = 0; i < codeLength; i++) {
            if (i > currDigit - 1) {
                digitViews[i].setText("");
            }
        }
    }

    /**
     * 在输入验证码的时候, 设置各个TextView的选中状态
     * @param codeLength 当前长度
     * @param digitViews 验证码数字的视图数组
     */
    private void updateDigitSelection(int codeLength, TextView... digitViews) {
        // The parameter shadows the codeLength field. At full length, only the last box is set
        // selected and the others keep their earlier state; for example, at 6 of 6 the first five
        // are still selected from the call made at length 5.
        if (codeLength >= digitViews.length) {
            digitViews[digitViews.length - 1].setSelected(true);
            return;
        }

        for (int i = 0; i < digitViews.length; i++) {
            if (i <= codeLength) {
                digitViews[i].setSelected(true);
            } else {
                digitViews[i].setSelected(false);
            }
        }
    }

    public void startCountdown(int expireSeconds, String modal) {
        // Returns without starting anything unless a non-empty mobile was stored by setMobile.
        if (this.mobile == null || !StringUtils.isNotEmpty(this.mobile)) {
            return;
        }

        // Empty modal names fall back to a default key.
        if (StringUtils.isEmpty(modal)) modal = "sms_modify_bank_mobile";

        timer = CountdownUtils.bindCountdown(getCodeButton, modal);
        // When CountdownUtils reports the modal as expired, any bound timer is cancelled and a new
        // expiry of expireSeconds is recorded before starting; otherwise the timer starts without
        // recording a new expiry.
        if (CountdownUtils.isExpired(modal)) {
            if (timer != null) {
                timer.cancel();
            }
            CountdownUtils.setExpireTime(modal, expireSeconds);
            timer.start();
        } else {
            timer.start();
        }
    }

    @Override
    public void dismiss() {
        // Every close path, including cancelAndDismiss and onBackPressed, passes through here, so
        // the keyboard is always hidden.
        ActivityUtil.hideSoftInputDelayed(activity);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

    @Override
    public void show() {
        // The guard keeps a repeated show call on a visible dialog from wiping the code already
        // typed.
        if (!isShowing()) {
            reset();
            setErrorTips("");
            super.show();
        }
    }

    @Override
    String getTitleText() {
        return titleView.getText().toString();
    }

    public void setBottomTip(String bottomTip) {
        // An empty tip hides the bottom label entirely.
        if (StringUtils.isEmpty(bottomTip)) {
            this.bottomLabel.setVisibility(View.GONE);
        } else {
            this.bottomLabel.setVisibility(View.VISIBLE);
        }
        this.bottomLabel.setText(bottomTip);
    }

    public void reset() {
        // Setting empty text triggers afterTextChanged, which empties all six boxes and selects
        // only the first.
        codeInput.setText("");
        setErrorTips("");
    }

    public interface VerifyCodeDialogListener {
        /**
         * Receives the trimmed six-character code.
         */
        void onSubmit(String verifyCode);

        void onClose();

        void onResend(String mobile);
    }
}
