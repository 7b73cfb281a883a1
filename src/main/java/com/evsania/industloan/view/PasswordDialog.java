/*
 * Shows a dialog that cannot be cancelled and has two modes. In one, a button asks the user to set
 * a password. In the other, a hidden EditText captures digits and six images mirror how many have
 * been typed. The text watcher fills one image per entered character and blanks the rest. Each
 * time the trimmed text is exactly six characters long, it passes the text to the completion
 * listener. The set-password button is forwarded to the confirm listener. The close control
 * dismisses the dialog.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;

public class PasswordDialog extends TrackedDialog implements View.OnClickListener {

    private View.OnClickListener onConfirmClickListener;
    private TextView titleView;
    private View passwordLayout;
    private TextView setPasswordButton;
    private TextView amountView;
    private EditText passwordInput;

    /**
     * The six dot images, in typing order; clearDigitsFrom relies on them being passed in this
     * order.
     */
    private ImageView digit1, digit2, digit3, digit4, digit5, digit6;
    //密码码输入完成监听
    public OnPasswordCompleteListener listener;

    /**
     * Uses the SystemDialog theme and builds the views at once, so the setters below can be called
     * before show.
     */
    public PasswordDialog(Context context) {
        super(context, R.style.SystemDialog);
        initViews();
    }

    void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_set_drawings_password);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        //clickToClose
        this.findViewById(R.id.dialog_close).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.dialog_title);
        amountView = (TextView) findViewById(R.id.dialog_money);
        passwordLayout = findViewById(R.id.fragment_password);

        passwordInput = (EditText) findViewById(R.id.et_pwd_real);
        // The watcher shows progress on the dot images and reports a finished six-character entry.
        passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput));

        digit1 = (ImageView) findViewById(R.id.et_pwd_1);
        digit2 = (ImageView) findViewById(R.id.et_pwd_2);
        digit3 = (ImageView) findViewById(R.id.et_pwd_3);
        digit4 = (ImageView) findViewById(R.id.et_pwd_4);
        digit5 = (ImageView) findViewById(R.id.et_pwd_5);
        digit6 = (ImageView) findViewById(R.id.et_pwd_6);

        //clickToset
        setPasswordButton = (TextView) findViewById(R.id.dialog_set_password);
        setPasswordButton.setOnClickListener(this);
    }

    /**
     * A null listener is ignored, so the previous listener stays in place.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        if (listener != null) {
            onConfirmClickListener = listener;
        }
    }

    /**
     * Setting empty text runs the watcher, which blanks all six images.
     */
    public void clearPassword() {
        passwordInput.setText("");
    }

    /**
     * Forces focus onto the hidden input and asks for the soft keyboard to be shown whenever the
     * window gets focus.
     */
    public void showKeyboard() {
        //强制获取焦点
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows a whole amount with a fixed ".00"; for example, 500 becomes "¥500.00".
     */
    public void setAmount(int amount) {
        amountView.setText("¥" + amount + ".00");
    }

    /**
     * true title显示输出密码， false title显示设置密码
     */
    public void setPasswordMode(boolean passwordMode) {
        // Entry mode hides the set button, shows the digit row and opens the keyboard. The other
        // mode does the reverse and does not open the keyboard.
        if (passwordMode) {
            setPasswordButton.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            titleView.setText(R.string.drawings_dialog_title);
            showKeyboard();
        } else {
            setPasswordButton.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
            titleView.setText(R.string.drawings_dialog_set_title);
        }
    }

    @Override
    public void onClick(View v) {
        // Close dismisses the dialog. The set button is forwarded only when a confirm listener is
        // set.
        switch (v.getId()) {
            case R.id.dialog_close:
                this.dismiss();
                break;

            case R.id.dialog_set_password:
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onClick(v);
                }
                break;

        }
    }

    /**
     * Mirrors the hidden input onto the six images and reports completion.
     */
    private class PasswordTextWatcher implements TextWatcher {

        private EditText mEditText;

        public PasswordTextWatcher(EditText mEditText) {
            this.mEditText = mEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Leading and trailing spaces are trimmed and not counted as digits.
            String text = s.toString().trim();
            if (mEditText.getId() == R.id.et_pwd_real) {
                char[] chars = text.toCharArray();
                // Positions past the sixth are ignored. For example, seven characters fill all six
                // images, and since the length is not 6, the listener is not called.
                for (int i = 0; i < chars.length; i++) {
                    if (i == 0) {
                        digit1.setImageResource(R.mipmap.icon_pwd);
                    } else if (i == 1) {
                        digit2.setImageResource(R.mipmap.icon_pwd);
                    } else if (i == 2) {
                        digit3.setImageResource(R.mipmap.icon_pwd);
                    } else if (i == 3) {
                        digit4.setImageResource(R.mipmap.icon_pwd);
                    } else if (i == 4) {
                        digit5.setImageResource(R.mipmap.icon_pwd);
                    } else if (i == 5) {
                        digit6.setImageResource(R.mipmap.icon_pwd);
                    }
                }
                // Blanks every image at or after the current length, so deleting a character
                // clears its dot.
                clearDigitsFrom(chars.length, digit1, digit2, digit3, digit4, digit5, digit6);
                // Fires on every change that leaves exactly six characters, not just the first,
                // and not at all if no listener is set.
                if (chars.length == 6 && listener != null) {
                    // 输入完毕
                    String pwd = String.valueOf(chars);
                    listener.onPasswordComplete(pwd);
                }
            }
        }

        /**
         * Clears images at indexes greater than or equal to count; for example, count 2 blanks
         * digits 3 to 6. Exactly six images must be passed.
         */
        void clearDigitsFrom(int count, ImageView ... digits) {
            for (int i = 0; i < 6; i++) {
                if (i > count -1) {
                    digits[i].setImageResource(0);
                }
            }
        }
    }

    public interface OnPasswordCompleteListener {
        void onPasswordComplete(String password);
    }

    public void setOnPasswordCompleteListener(OnPasswordCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the current title, so the mode chosen before show decides what the tracking event
     * records.
     */
    @Override
    String getTitleText() {
        return titleView.getText().toString();
    }
}
