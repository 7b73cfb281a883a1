/*
 * Settings-style row with an optional front icon, title, description, arrow, divider and red dot,
 * all taken from an inflated layout and set up from XML attributes. Only the two-argument
 * constructor inflates and binds the child views, so the setters rely on a view created through
 * it.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;

/**
 * 左边标题，中间提示文本，右边箭头菜单视图
 */
public class ItemEnterView extends RelativeLayout {
    private ImageView frontIcon; //前置图标
    private TextView titleText; //左边标题
    private TextView descText; //中间提示文本
    private ImageView arrowIcon; //右边箭头菜单
    private View divider; //分割线
    private ImageView redDot; //红点

    public ItemEnterView(Context context) {
        super(context);
    }

    public ItemEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_item_more_view, this);

        frontIcon = (ImageView) findViewById(R.id.more_front_icon);
        titleText = (TextView) findViewById(R.id.more_item_title);
        descText = (TextView) findViewById(R.id.more_item_desc);
        arrowIcon = (ImageView) findViewById(R.id.more_item_arrows);
        divider = findViewById(R.id.more_item_divider);
        redDot = (ImageView) findViewById(R.id.more_item_reddot);

        //自定义属性
        if (attrs != null) {
            // Attributes are read by styleable index, each paired with the comment above its read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemEnterView);

            //设置标题
            final String title = a.getString(5);
            titleText.setText(title);

            //设置标题的颜色
            final int titleColor = a.getColor(6, -1);
            if (titleColor != -1) {
                titleText.setTextColor(titleColor);
            }

            //设置提示文字
            final String desc = a.getString(1);
            // A null or empty description hides the text entirely.
            if (TextUtils.isEmpty(desc)) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setText(desc);
                descText.setVisibility(View.VISIBLE);
            }

            //设置提示文字的颜色
            final int descColor = a.getColor(0, -1);
            if (descColor != -1) {
                descText.setTextColor(descColor);
            }

            //设置前置图标资源
            final int resId = a.getResourceId(2, 0);
            if (resId != 0) {
                frontIcon.setVisibility(View.VISIBLE);
                frontIcon.setImageResource(resId);
            } else {
                frontIcon.setVisibility(View.GONE);
            }

            //设置是否有箭头
            final boolean arrowHidden = a.getBoolean(3, false);
            if (arrowHidden) {
                // INVISIBLE keeps the arrow's space, so the description does not shift right.
                arrowIcon.setVisibility(View.INVISIBLE);
            }

            //设置分割线
            final boolean dividerHidden = a.getBoolean(4, false);
            if (dividerHidden) divider.setVisibility(View.GONE);

            // The TypedArray is returned to the pool once all reads are done.
            a.recycle();
        }

        // Applied whether or not attributes were given, and the red dot always starts hidden.
        setBackgroundResource(R.drawable.item_enter_bg_sl);
        redDot.setVisibility(View.GONE);
    }

    public void setTitleText(String text) {
        this.titleText.setText(text);
    }

    public void setDescText(String text) {
        // Empty text also clears the old content before hiding.
        if (StringUtils.isEmpty(text)) {
            descText.setText("");
            descText.setVisibility(View.GONE);
        } else {
            descText.setText(text);
            descText.setVisibility(View.VISIBLE);
        }
    }

    public void setRightView(final int id){
        // Replaces the arrow image with any drawable resource.
        arrowIcon.setImageResource(id);
    }
}
