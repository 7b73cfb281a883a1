/*
 * Opens a full-width popup with a single text wheel that lets the user pick one entry from a list
 * of strings. The caller registers an OnPickListener, can replace the title and preselect a row,
 * then shows the popup. The wheel's scroll callbacks clear and set the idle flag, and the OK and
 * Cancel buttons do nothing while it is false. OK reports the wheel's current index, and
 * dismissing hides the soft keyboard and resets the activity window's alpha to fully opaque.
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
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class WheelPickerPopup extends PopupWindow implements View.OnClickListener {

    private List<String> items;
    private OnPickListener listener;
    private Activity activity;
    private TextView titleView;
    private View contentView;
    private WheelView wheelView;
    /** 滚轮滚动时不响应按钮点击 */
    private boolean idle = true;
    private TextWheelAdapter adapter;

    public WheelPickerPopup(Activity activity, List<String> datas) {

        super(activity);

        this.activity = activity;
        this.items = datas;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_single_choice_picker, null);
        setContentView(contentView);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.dialog_enter_exit_style);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // A release above the top edge of pop_layout means the user tapped the backdrop,
                // not the picker, so the popup closes.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch is consumed, including those inside the picker area that do not
                // dismiss it.
                return true;
            }
        });

        // 当PopupWindow消失时触发
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {

                ActivityUtil.hideSoftInput(activity);
                /* 恢复背景透明度 */
                windowParams = activity.getWindow().getAttributes();
                // Alpha 1.0 makes the activity window fully opaque again; windowParams is only
                // filled in here.
                windowParams.alpha = 1.0f;
                activity.getWindow().setAttributes(windowParams);
            }
        });

        bindButtons();
        initWheel();
    }

    public interface OnPickListener {

        /**
         * position is the zero-based index into the list passed to the constructor.
         */
        void onPick(int position);
    }

    public void setOnPickListener(OnPickListener onPickListener) {

        this.listener = onPickListener;
    }

    /**
     * titleView is looked up here, so this must run before initWheel, which sets its text.
     */
    void bindButtons() {

        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.picker_title);
    }

    private void initWheel() {

        // A default title from resources; setTitleText can replace it later.
        titleView.setText(R.string.basic_info_fragment_income_tips);
        wheelView = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
        wheelView.setVisibleItems(5);
        // Starts at item 0 with size and padding 16, matching the setCurrentItem(0) just below.
        adapter = new TextWheelAdapter(activity, items, 0, 16, 16);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(0);
        // 注册滚动监听
        wheelView.a(new OnWheelScrollListener() {
            @Override
            public void a(WheelView wheel) {

                // The callback a clears idle, which blocks the OK and Cancel buttons.
                idle = false;
            }

            @Override
            public void b(WheelView wheel) {

                // The callback b highlights the text of the wheel's current item and sets idle
                // again, so the buttons work once more.
                ActivityNavigator.highlightWheelItem(items.get(wheel.getCurrentItem()), adapter);
                idle = true;
            }
        });
    }

    public void setTitleText(String titleText) {

        // Empty text is ignored, so the current title is kept.
        if (!StringUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    public void selectItem(int row) {

        // row is an index into the same list, and the wheel is moved to it so a later OK reports
        // that index.
        adapter.c(row);
        wheelView.setCurrentItem(row);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.picker_ok:
                if (idle) {
                    // The listener is called without a null check, so setOnPickListener must be
                    // called before the user can press OK.
                    listener.onPick(wheelView.getCurrentItem());
                    dismiss();
                }
                break;

            case R.id.picker_cancel:
                if (idle) {
                    dismiss();
                }
                break;
        }
    }

    private WindowManager.LayoutParams windowParams;

    private class TextWheelAdapter extends kankan.wheel.widget.a.b {

        /**
         * Holds the same list reference the popup was built with.
         */
        private List<String> items;

        public TextWheelAdapter(Context context, List<String> items, int current, int textSize, int padding) {

            super(context, R.layout.item_text_picker, 0, current, textSize, padding);

            this.items = items;

            d(R.id.tv_picker_val);

        }

        @Override
        public View a(int index, View cachedView, ViewGroup parent) {

            View view = super.a(index, cachedView, parent);

            return view;
        }

        @Override
        public int a() {

            // The wheel's item count is the list size, so an empty list gives a wheel with no
            // items.
            return items.size();
        }

        @Override
        protected CharSequence a(int index) {

            // Each wheel row shows the list string at that index without change.
            return items.get(index);
        }
    }
}
