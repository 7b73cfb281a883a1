package com.evsania.industloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.industloan.platform.util.StringUtils;

/**
 * One row of the application checklist (ID card, basic info, contacts): its title on the left
 * (android:text of the XML element), the error message under it and the row's state on the
 * right. The child views are built in code.
 */
public class TemplateItemView extends RelativeLayout {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView statusView;
    /** While set, tapping the row only explains what must be done first. */
    private boolean mCanotClick;

    public TemplateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setText(title);
        left.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#ff4251"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        messageView.setVisibility(GONE);
        left.addView(messageView);

        statusView = new TextView(context);
        statusView.setId(View.generateViewId());
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        statusView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusParams.addRule(ALIGN_PARENT_RIGHT);
        statusParams.addRule(CENTER_VERTICAL);
        addView(statusView, statusParams);

        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(LEFT_OF, statusView.getId());
        leftParams.addRule(CENTER_VERTICAL);
        addView(left, leftParams);
        setStatus(0, null);
    }

    /**
     * status: 0 not filled in, 1 done, 2 to be modified, 3 refused. A non-empty errorMsg is shown
     * under the title.
     */
    public void setStatus(int status, String errorMsg) {
        switch (status) {
            case 1:
                showStatus("已完成", "#999999");
                break;
            case 2:
                showStatus("待修改", "#ff8200");
                break;
            case 3:
                showStatus("未通过", "#ff4251");
                break;
            default:
                showStatus("未完善", "#999999");
                break;
        }
        if (StringUtils.isEmpty(errorMsg)) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setText(errorMsg);
            messageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Marks this row as the next one to fill in.
     */
    public void setNextStatus() {
        showStatus("去完善", "#ff8200");
    }

    public boolean getmCanotClick() {
        return mCanotClick;
    }

    public void setmCanotClick(boolean canotClick) {
        mCanotClick = canotClick;
    }

    private void showStatus(String text, String color) {
        statusView.setText(text);
        statusView.setTextColor(Color.parseColor(color));
    }
}
