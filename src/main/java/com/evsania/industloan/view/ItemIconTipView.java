/*
 * Row showing an optional icon and description text, both set up from XML attributes on an
 * inflated layout; only the two-argument constructor inflates it.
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

/**
 * 图标加提示文本视图
 */
public class ItemIconTipView extends RelativeLayout {
    private ImageView frontIcon;
    private TextView descText;

    public ItemIconTipView(Context context) {
        super(context);
    }

    public ItemIconTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_item_icon_tip, this);
        frontIcon = (ImageView) findViewById(R.id.more_front_icon);
        descText = (TextView) findViewById(R.id.more_item_desc);
        //自定义属性
        if (attrs != null) {
            // Attributes are read by styleable index, as in ItemEnterView.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemIconTipView);

            //设置提示文字
            final String desc = a.getString(0);
            if (TextUtils.isEmpty(desc)) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setText(desc);
                descText.setVisibility(View.VISIBLE);
            }

            //设置提示文字的颜色
            final int descColor = a.getColor(1, -1);
            // -1 marks an unset colour, so opaque white, which is also -1, is treated as unset.
            if (descColor != -1) {
                descText.setTextColor(descColor);
            }

            //设置图标资源
            final int resId = a.getResourceId(2, 0);
            // Resource id 0 means no icon, and the icon is then removed from the layout.
            if (resId != 0) {
                frontIcon.setVisibility(View.VISIBLE);
                frontIcon.setImageResource(resId);
            } else {
                frontIcon.setVisibility(View.GONE);
            }
            // Recycled after the last read.
            a.recycle();
        }
    }
}
