/*
 * Shows a bottom popup with one wheel listing the given bank records, and reports the code and
 * name of the chosen bank to a listener. selectBank dims the host activity window to 0.7 alpha and
 * moves the wheel to the bank with the given code. Dismissing hides the soft keyboard and sets the
 * alpha back to 1. OK and cancel are ignored while the wheel is scrolling. A listener must be set
 * before OK is pressed, because onClick calls it directly.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.adapter.BankPickerAdapter;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 银行选择popuWindow
 */
public class BankPickerDialog extends PopupWindow implements View.OnClickListener {
    // 银行wheel
    private WheelView bankWheel;
    // 银行数据适配器
    private BankPickerAdapter bankAdapter;
    // 滚动状态监听
    private boolean wheelIdle = true;
    //选择结果监听
    private OnBankSelectedListener listener;

    // view中的银行集合
    private List<BankRecord> banks;
    //窗口属性
    private WindowManager.LayoutParams windowParams;
    private View contentView;
    private Activity activity;

    /**
     * Receives the bankcode and bankname of the record under the wheel when OK is pressed.
     */
    public interface OnBankSelectedListener {
        void onBankSelected(String bankCode, String bankName);
    }

    public void setOnBankSelectedListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The banks list is kept by reference and indexed directly by wheel position, so it must hold
     * at least one record before the wheel is scrolled or OK is pressed.
     */
    public BankPickerDialog(Activity activity, List<BankRecord> banks) {
        super(activity);
        this.activity = activity;
        this.banks = banks;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's size comes from setWidth and setHeight below.
        contentView = inflater.inflate(R.layout.dialog_bank_picker, null);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        // Semi-transparent black background with alpha 0xb0, drawn behind the content view.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch released above the top of pop_layout dismisses the popup; for example,
                // with the panel top at 300 and a release at y 120 it closes. Returning true
                // consumes every touch, so touches never pass to views below.
                View popView = contentView.findViewById(R.id.pop_layout);
                int height = popView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // Undoes the dimming applied in selectBank; without this the host window would stay at 0.7
        // alpha after the popup closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ActivityUtil.hideSoftInput(BankPickerDialog.this.activity);
                windowParams = BankPickerDialog.this.activity.getWindow().getAttributes();
                windowParams.alpha = 1f;
                BankPickerDialog.this.activity.getWindow().setAttributes(windowParams);
            }
        });
        initViews();
    }


    /**
     * Wires both buttons to onClick and attaches the adapter to a five-row wheel that starts on
     * item 0.
     */
    void initViews() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);

        bankWheel = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
        bankWheel.setVisibleItems(5);

        bankAdapter = new BankPickerAdapter(activity, banks, 0, 16, 16);
        bankWheel.setViewAdapter(bankAdapter);
        bankWheel.setCurrentItem(0);

        // Does nothing; the selection is read from the wheel only when OK is pressed.
        bankWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        // Keeps wheelIdle false from the start to the end of a scroll, so onClick ignores presses
        // made during a fling.
        bankWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                wheelIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Once scrolling stops, tells the adapter which bank name to highlight, using the
                // item the wheel settled on.
                ActivityNavigator.highlightWheelItem(banks.get(wheel.getCurrentItem()).bankname, bankAdapter);
                wheelIdle = true;
            }
        });
        TextView titleTextView = (TextView) this.contentView.findViewById(R.id.picker_title);
        titleTextView.setText(R.string.bank_bind_dialog_bank_title);
    }

    /**
     * @param defaultBankCode 银行初始选择id
     */
    public void selectBank(String defaultBankCode) {
        //窗口阻光
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);

        // Stays 0 when no code is given, and indexOfBank also returns 0 for an unknown code, so
        // the first bank is selected in both cases.
        int bankIndex = 0;
        if (!StringUtils.isEmpty(defaultBankCode)) {
            bankIndex = indexOfBank(defaultBankCode);
        }
        // The adapter's current index is set before the wheel moves, so the highlighted row
        // matches the selected item.
        bankAdapter.setTextSize(16);
        bankAdapter.setCurrentIndex(bankIndex);
        bankWheel.setCurrentItem(bankIndex);
    }

    /**
     * 根据银行id定位在银行列表的位置
     */
    private int indexOfBank(String bankId) {
        // Linear search on bankcode; with duplicate codes the first match wins, and a code that is
        // not found gives 0.
        for (int i = 0; i < banks.size(); i++) {
            if (bankId.equals(banks.get(i).bankcode)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.picker_cancel:
                // Cancel does nothing while the wheel is still moving.
                if (wheelIdle) {
                    this.dismiss();
                }
                break;
            case R.id.picker_ok:
                if (wheelIdle) {
                    // The name and code are read from the item under the wheel when OK is pressed;
                    // this is the same item highlighted when scrolling stopped.
                    String bankName = banks.get(bankWheel.getCurrentItem()).bankname;
                    String bankCode = banks.get(bankWheel.getCurrentItem()).bankcode;
                    listener.onBankSelected(bankCode, bankName);
                    this.dismiss();
                }
                break;
        }
    }
}
