/*
 * A share button that inflates an icon-and-label layout into this LinearLayout and fills it from
 * three XML attributes: an image resource, a text color and a name, read by index from the
 * ShareCustView styleable array.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;

/**
 * 描述：分享自定义视图
 */
public class ShareCustView extends LinearLayout {
    public ShareCustView(Context context) {
        this(context, null);
    }

    public ShareCustView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShareCustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);

    }

    /**
     * 初始化
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        // Inflating into this attaches the layout and returns this as the root, so the lookups
        // below search this view.
        View viewApp = LayoutInflater.from(context).inflate(R.layout.share_cust_view_layout, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShareCustView);
        int iconId = typedArray.getResourceId(0,0);
        // With no color set the default 0 is fully transparent, so the label would be invisible.
        int color = typedArray.getColor(2, 0);
        String name = typedArray.getString(1);

        ImageView icon = (ImageView) viewApp.findViewById(R.id.share_cust_iv);
        TextView shareName = (TextView) viewApp.findViewById(R.id.share_cust_tv);

        icon.setImageResource(iconId);
        shareName.setTextColor(color);
        shareName.setText(name);

        // Recycled only after every value has been copied into the child views.
        typedArray.recycle();
    }
}
