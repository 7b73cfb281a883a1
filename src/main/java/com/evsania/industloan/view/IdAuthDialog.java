/*
 * Collects a six-character code through one EditText whose text is mirrored, character by
 * character, into six TextView boxes, and hands the code to a listener once exactly six characters
 * are present. The constructor runs setupWindow, bindViews and setupListeners in that order. The
 * window feature must be requested before setContentView, and the listeners need the views already
 * bound. afterTextChanged fills the boxes and sets which ones are marked selected; clear empties
 * the input, which runs that same path. Every close goes through dismiss, which calls
 * hideSoftInputDelayed first.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;

public class IdAuthDialog extends TrackedDialog implements TextWatcher, View.OnClickListener {

    /**
     * Number of boxes, and the exact text length that triggers onComplete; digitViews is sized
     * from it.
     */
    private final int codeLength = 6;
    private EditText inputView;
    private TextView[] digitViews = new TextView[codeLength];
    private LinearLayout inputLayout;

    private TextView bottomLabel;
    private TextView titleView;

    private OnCompleteListener listener;
    private Activity hostActivity;

    public IdAuthDialog(@NonNull Context context) {
        super(context, R.style.SystemDialog);
        hostActivity = (Activity) context;
        setupWindow();
        bindViews();
        setupListeners();
        init();
    }

    private void init() {

    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_id_auth_after6);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Asks for the soft keyboard to be shown whenever the dialog window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = hostActivity.getWindowManager().getDefaultDisplay().getWidth() * 1;    //宽度设置为屏幕的1倍

        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
    }

    private void bindViews() {
        inputView = findViewById(R.id.text_input);
        inputLayout = findViewById(R.id.layout_input);
        bottomLabel = findViewById(R.id.lbl_bottom);
        titleView = findViewById(R.id.tv_title);
    }

    private void setupListeners() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.layout_input).setOnClickListener(this);
        findViewById(R.id.rl_root).setOnClickListener(this);

        bindDigitViews();
        inputView.requestFocus();
        inputView.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close: dismiss();  break;
            // A tap on the input row refocuses the hidden field and reopens the keyboard, while a
            // tap on the root layout closes the dialog.
            case R.id.layout_input:
                inputView.requestFocus();
                ActivityUtil.showSoftInput(inputView);
                break;
            case R.id.rl_root:  dismiss(); break;
        }
    }

    private void bindDigitViews() {
        digitViews[0] = findViewById(R.id.et_id_1);
        digitViews[1] = findViewById(R.id.et_id_2);
        digitViews[2] = findViewById(R.id.et_id_3);
        digitViews[3] = findViewById(R.id.et_id_4);
        digitViews[4] = findViewById(R.id.et_id_5);
        digitViews[5] = findViewById(R.id.et_id_6);
        // Starts with the first box marked selected.
        updateDigitSelection(0, digitViews);
    }

    @Override
    public void dismiss() {
        ActivityUtil.hideSoftInputDelayed(hostActivity);
        super.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Leading and trailing spaces are dropped before mapping. For example, typing "123" fills
        // boxes 0-2 with 1, 2 and 3, blanks boxes 3-5 and marks boxes 0-3 selected. Characters
        // past the sixth are not shown, and the listener fires only when the trimmed length is
        // exactly 6.
        String code = s.toString().trim();
        if (StringUtils.isEmpty(code))
            digitViews[0].setText("");
        char[] chars = code.toCharArray();
        TextView view1;
        for (int i = 0, size = digitViews.length; i < size; i++) {
            view1 = digitViews[i];
            if (i < chars.length) {
                view1.setText(String.valueOf(chars[i]));
            } else {
                view1.setText("");
            }
        }
        updateDigitSelection(chars.length, digitViews);
        // Fires on each change that leaves exactly six characters, so deleting one and retyping it
        // calls onComplete again.
        if(chars.length == codeLength && listener != null){
            listener.onComplete(code);
            ActivityUtil.hideSoftInputDelayed(hostActivity);
        }
    }

    /**
     * Marks boxes 0 to idx selected and the rest unselected, so the box awaiting the next
     * character is highlighted too. When idx reaches the box count, only the last box is set, and
     * the others keep the state the previous call gave them.
     */
    private void updateDigitSelection(int idx, TextView... v) {
        if(idx >= v.length){
            v[v.length - 1].setSelected(true);
            return;
        }

        for (int i = 0; i < v.length; i++) {
            if(i <= idx)
                v[i].setSelected(true);
            else
                v[i].setSelected(false);
        }
    }

    @Override
    String getTitleText() {
        return titleView.getText().toString();
    }

    public void setListener(IdAuthDialog.OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * An empty message hides the label; the text is set either way.
     */
    public void setBottomText(String msg){
        if(StringUtils.isEmpty(msg))
            bottomLabel.setVisibility(View.GONE);
        else
            bottomLabel.setVisibility(View.VISIBLE);
        bottomLabel.setText(msg);
    }

    public void clear(){
        // Clearing the field runs afterTextChanged, which blanks every box and moves the selection
        // back to box 0.
        inputView.setText("");
        setBottomText("");
    }

    public interface  OnCompleteListener{
        void onComplete(String code);
    }
}
