/*
 * Builds a full-width popup for entering a phone number in three fields: area code, number and
 * extension. Text watchers move focus forward as each field fills. A touch released above the
 * pop_layout panel dismisses the popup. The caller supplies the ok handler and reads the three
 * EditTexts through the getters. The popup is focusable so that its fields receive keyboard input.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

/**
 *手机号输入Pop
 */
public class PhoneInputPopup extends PopupWindow {
    private View contentView;
    private EditText areaCodeEdit, getPhoneNumberEdit, extensionEdit;
    private TextView okView;

    public PhoneInputPopup(Activity context) {
        super(context);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the previous mode, so ADJUST_RESIZE is the mode that
        // remains.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);

        contentView = inflater.inflate(R.layout.dialog_telphone, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        // Fills the popup area around the panel with translucent black.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout within contentView is the boundary. With the panel top at
                // 900 px, a release at y 400 dismisses the popup and a release at y 1000 does not.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true, so touches that reach the content view are consumed there.
                return true;
            }
        });
        initViews();
    }

    void initViews() {

        contentView.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okView = (TextView) contentView.findViewById(R.id.picker_ok);
        areaCodeEdit = (EditText) contentView.findViewById(R.id.picker_phone_area);
        areaCodeEdit.addTextChangedListener(new PhoneTextWatcher(1));
        getPhoneNumberEdit = (EditText) contentView.findViewById(R.id.picker_phone_number);
        getPhoneNumberEdit.addTextChangedListener(new PhoneTextWatcher(2));
        extensionEdit = (EditText) contentView.findViewById(R.id.picker_phone_extension);
        extensionEdit.addTextChangedListener(new PhoneTextWatcher(3));
    }

    public void setOkListener(View.OnClickListener l) {
        // A null listener is ignored; until one is set, this class gives the ok button no handler.
        if (l != null)
            okView.setOnClickListener(l);
    }

    public EditText getAreaCodeEdit() {
        return areaCodeEdit;
    }

    public EditText getPhoneNumberEdit() {
        return getPhoneNumberEdit;
    }

    public EditText getExtensionEdit() {
        return extensionEdit;
    }

    private class PhoneTextWatcher implements TextWatcher {
        private int step;

        /**
         * step selects the field this watcher serves: 1 is the area code, 2 the number, 3 the
         * extension.
         */
        public PhoneTextWatcher(int step) {
            this.step = step;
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
        public void afterTextChanged(Editable s) {
            switch (step) {
                case 1:
                    // Four or more area-code characters move focus to the number field, with the
                    // cursor at its end.
                    if (s.length() >= 4) {
                        areaCodeEdit.clearFocus();
                        getPhoneNumberEdit.requestFocus();
                        ActivityNavigator.moveCursorToEnd(getPhoneNumberEdit);
                    }
                    break;
                case 2:
                    // Eight or more characters in the number move focus to the extension field.
                    if (s.length() >= 8) {
                        getPhoneNumberEdit.clearFocus();
                        extensionEdit.requestFocus();
                        ActivityNavigator.moveCursorToEnd(extensionEdit);
                    }
                    break;
                case 3:
                    // Once the extension has text, focus stays there with the cursor at the end.
                    if (StringUtils.isNotEmpty(s.toString())) {
                        extensionEdit.requestFocus();
                        ActivityNavigator.moveCursorToEnd(extensionEdit);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
