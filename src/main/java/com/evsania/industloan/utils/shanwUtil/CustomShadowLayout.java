/*
 * Wraps its first child in a drop shadow drawn by a separate CustomShadowView placed behind it.
 * The constructor reads corner size, offset and colour from XML attributes and then posts a
 * delayed message, because children inflated from XML are added only after the constructor
 * returns. When the message runs, the shadow view is sized from the child's layout params and
 * inserted, and the child is re-added so it sits on top. If the child is a
 * CustomShadowTextViewOfEnable, its enabled state drives the shadow's visibility.
 */
package com.evsania.industloan.utils.shanwUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.DisplayUtils;

/**
 * 带任意圆角、任意颜色的阴影布局容器。
 */


public class CustomShadowLayout extends RelativeLayout {

    private Context context;
    private CustomShadowView shadowView;
    private View   childView;

    // 圆角半径
    private float shadowRadius;
    // 阴影的spread属性
    private float shadowSpread;
    // 阴影的X轴偏移
    private int shadowOffsetX;
    // 阴影的Y轴偏移
    private int shadowMode;
    // 阴影的颜色
    private int shadowColor;


    public CustomShadowLayout(Context context) {
        this(context, null);
    }

    public CustomShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Without attrs every shadow field stays zero, so the shadow gets a zero corner radius and
        // a transparent colour.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
            shadowRadius = a.getDimension(1, DisplayUtils.dpToPx(context, 32));
            shadowSpread = a.getDimension(2, DisplayUtils.dpToPx(context, 0));
            shadowOffsetX = a.getInt(3, DisplayUtils.dpToPx(getContext(), 0));
            shadowMode = a.getInt(4, 1);
            shadowColor = a.getColor(0, context.getResources().getColor(R.color.color_88ff4251));
            a.recycle();
        }
        attachShadow();
    }

    private void attachShadow() {
        // The no-argument Handler binds to the constructing thread's looper, so handleMessage runs
        // on the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only the first child is wrapped, and with no children nothing is added.
                if(getChildCount() > 0) {
        childView = getChildAt(0);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
        // Arguments map as follows: shadowRadius becomes the view's corner radius, shadowSpread
        // its blur argument, and shadowMode its Y offset.
        shadowView = new CustomShadowView(context, shadowRadius, shadowSpread, shadowOffsetX, shadowMode, shadowColor);
        // Example: a child 48dp tall gets a shadow view 40dp tall, inset 2dp on the left and right
        // and placed 6dp further from the top.
        LayoutParams shadowViewLayoutParams = new LayoutParams(layoutParams.width, layoutParams.height - DisplayUtils.dpToPx(context, 8));
        shadowViewLayoutParams.setMargins(layoutParams.leftMargin + DisplayUtils.dpToPx(context, 2), layoutParams.topMargin + DisplayUtils.dpToPx(context, 6), layoutParams.rightMargin + DisplayUtils.dpToPx(context, 2), layoutParams.bottomMargin);
        shadowViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(shadowView, shadowViewLayoutParams);
        // Removing and re-adding the child places it after the shadow view, so the child is drawn
        // over the shadow.
        removeView(childView);
        addView(childView, layoutParams);

        // 子View可感知启用状态时，阴影随启用状态显示或隐藏
        if(childView instanceof CustomShadowTextViewOfEnable) {
            // Visibility is synced once here, because the listener fires only on later setEnabled
            // calls.
            if(childView.isEnabled()) {
                shadowView.setVisibility(View.VISIBLE);
            }
            else {
                shadowView.setVisibility(View.INVISIBLE);
            }
            ((CustomShadowTextViewOfEnable) childView).setmEnabledListener(new CustomShadowTextViewOfEnable.OnEnabledChangeListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    if(true == enabled) {
                        shadowView.setVisibility(View.VISIBLE);
                    }
                    else {
                        shadowView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
                }
            }
        };
        Message message = Message.obtain();
        // The 100ms delay lets inflation add the children before getChildCount is checked.
        handler.sendMessageDelayed(message, 100);
    }
}
