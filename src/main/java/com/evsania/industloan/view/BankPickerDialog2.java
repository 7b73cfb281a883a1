/*
 * Shows a popup with a wheel listing cash-purpose records, and reports the chosen record's code
 * and name to a registered listener. The constructor inflates the layout, sets the window
 * behaviour and wires the wheel. showForPurpose dims the host activity and moves the wheel to the
 * record that matches a code, and the dismiss listener restores full opacity. The canConfirm flag
 * is cleared and set by the two wheel callbacks, and both the cancel and OK buttons ignore taps
 * while it is false. setListener must be called before OK is tapped, because onClick calls the
 * listener without a null check.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.dao.CashPurposeRecord;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class BankPickerDialog2 extends PopupWindow implements View.OnClickListener {

    private OnPurposeSelectedListener listener;
    private Activity activity;
    private WheelView wheel;

    /**
     * One wheel callback clears this and the other sets it again; while it is false, both buttons
     * ignore taps.
     */
    private boolean canConfirm = true;
    private WindowManager.LayoutParams windowParams;
    /**
     * The same list object is handed to the adapter, so wheel positions index straight into this
     * list, and both must keep the same order.
     */
    private ArrayList<CashPurposeRecord> purposes;
    private TextView titleText;
    private PurposeAdapter purposeAdapter;
    private View contentView;

    /**
     * 用途选择器
     */
    public BankPickerDialog2(Activity activity, ArrayList<CashPurposeRecord> purposes) {
        super(activity);
        this.activity = activity;
        this.purposes = purposes;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_bank_picker, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        // An alpha byte of 0xB0 (176 of 255) gives a backdrop of roughly 69% opaque black.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is the panel's offset inside the content view, so a touch above it lands
                // on the backdrop. For example, with the panel starting at y=400, a release at
                // y=250 dismisses the popup and a release at y=500 does not.
                int popupContentViewHeight = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int)event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (y < popupContentViewHeight) {
                        dismiss();
                    }
                }
                // Reports every touch that reaches this listener as handled, whether or not it
                // dismissed the popup.
                return true;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the keyboard and undoes the 0.7 alpha dimming applied in showForPurpose,
                // whichever way the popup closes.
                ActivityUtil.hideSoftInput(BankPickerDialog2.this.activity);
                windowParams = BankPickerDialog2.this.activity.getWindow().getAttributes();
                windowParams.alpha = 1.0f;
                BankPickerDialog2.this.activity.getWindow().setAttributes(windowParams); //恢复原本屏幕的透明度
            }
        });

        initWheel();
    }

    public void setListener(OnPurposeSelectedListener listener) {
        this.listener = listener;
    }

    void initWheel() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleText = (TextView) contentView.findViewById(R.id.picker_title);
        titleText.setText(R.string.drawings_my_use_purpose);

        wheel = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
        wheel.setVisibleItems(5);
        // Both size arguments are 16 and go to the adapter as maxsize and minsize; the starting
        // position is 0.
        purposeAdapter = new PurposeAdapter(activity, purposes, 0, 16, 16);
        wheel.setViewAdapter(purposeAdapter);
        wheel.setCurrentItem(0);
        wheel.a(new kankan.wheel.widget.d() {

            @Override
            public void a(WheelView wheel) {
                // Blocks both buttons until the other callback runs.
                canConfirm = false;
            }

            @Override
            public void b(WheelView wheel) {
                // Re-reads the record at the wheel's current position, highlights its name through
                // the adapter, and then re-enables the buttons.
                String curName = purposes.get(wheel.getCurrentItem()).purposename;
                ActivityNavigator.highlightWheelItem(curName, purposeAdapter);
                BankPickerDialog2.this.canConfirm = true;
            }
        });
    }

    /**
     * 显示用途选择控件
     *
     * @param purpose 用途代码
     */
    public void showForPurpose(String purpose) {
        // Only dims the host window and positions the wheel; this method does not display the
        // popup itself.
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams); //0.0-1.0

        // Falls back to position 0 when the code is empty or not found.
        int index = findPurposeIndex(purpose);
        purposeAdapter.c(index);
        wheel.setCurrentItem(index);
    }

    /**
     * 根据用途代码找到对应的下标
     */
    int findPurposeIndex(String code) {
        // Returns 0 both for an empty code and for a code that matches no record, so an unknown
        // code selects the first entry. For example, with codes [A, B, C], "B" gives 1 and "Z"
        // gives 0. Matching uses exact equals, and the first match wins if codes repeat.
        if (StringUtils.isEmpty(code)) {
            return 0;
        }
        for (int i = 0; i < purposes.size(); i++) {
            if (code.equals(purposes.get(i).purposecode)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_cancel:
                if (canConfirm) {
                    dismiss();
                }
                break;

            case R.id.picker_ok:
                if (canConfirm) {
                    // Name and code both come from the record at the wheel's current position. The
                    // purposes list must be non-empty here, and the listener must already be set.
                    String name = purposes.get(wheel.getCurrentItem()).purposename;
                    String bankCode = purposes.get(wheel.getCurrentItem()).purposecode;
                    listener.onPurposeSelected(bankCode, name);
                    dismiss();
                }
                break;
        }
    }


    /**
     * Its overrides give the row count and each row's label from the purpose list; the row layout
     * and text view ids are passed to the superclass.
     */
    private class PurposeAdapter extends kankan.wheel.widget.a.b {

        private List<CashPurposeRecord> purposes;

        /**
         * 用途适配器
         */
        public PurposeAdapter(Context context, List<CashPurposeRecord> purposes, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_text_picker, 0, currentItem, maxsize, minsize);
            this.purposes = purposes;

            d(R.id.tv_picker_val);
        }

        @Override
        public View a(int index, View cachedView, ViewGroup parent) {
            // Delegates unchanged to the superclass.
            return super.a(index, cachedView, parent);
            }


        @Override
        public int a() {
            // The row count equals the size of the purpose list.
            return purposes.size();
        }

        @Override
        protected CharSequence a(int index) {
            // Each row's label is the record's purposename.
            return purposes.get(index).purposename;
        }


    }

    public interface OnPurposeSelectedListener {
        /**
         * Receives the purposecode first and the purposename second.
         */
        void onPurposeSelected(String purpose, String purposeName);
    }
}
