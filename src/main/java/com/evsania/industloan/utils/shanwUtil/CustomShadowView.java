/*
 * Draws only a rounded-rectangle shadow and no content of its own. The constructors store the
 * corner radius, blur, offsets and colour, and init pushes them through setRadius and setShadow,
 * which keep per-corner radii and request a redraw. Each onDraw packs these values into a pooled
 * ShadowParams and hands it to ShadowDrawer.
 */
package com.evsania.industloan.utils.shanwUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.DisplayUtils;

public class CustomShadowView extends View {

    // 实际使用的圆角
    private float topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;

    private Path shadowPath = new Path();

    // 圆角半径
    private float cornerRadius;
    // 阴影半径
    private float shadowRadius;
    // 阴影的X轴偏移
    private int shadowOffsetX;
    // 阴影的Y轴偏移
    private int shadowOffsetY;
    // 阴影的颜色
    private int shadowColor;


    public CustomShadowView(Context context) {
        super(context);
        init();
    }

    public CustomShadowView(Context context, float cornerRadius, float shadowRadius, int shadowOffsetX, int shadowMode, int shadowColor) {
        super(context);
        this.cornerRadius = cornerRadius;
        this.shadowRadius = shadowRadius;
        this.shadowOffsetX = shadowOffsetX;
        // The fifth argument, named shadowMode, is stored as the Y offset.
        this.shadowOffsetY = shadowMode;
        this.shadowColor = shadowColor;
        init();
    }

    public CustomShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
        this.cornerRadius = a.getDimension(1, DisplayUtils.dpToPx(context, 32));
        this.shadowRadius = a.getDimension(2, DisplayUtils.dpToPx(context, 0));
        this.shadowOffsetX = a.getInt(3, DisplayUtils.dpToPx(getContext(), 0));
        this.shadowOffsetY = a.getInt(4, 1);
        this.shadowColor = a.getColor(0, context.getResources().getColor(R.color.color_88ff4251));
        a.recycle();
        init();
    }

    public CustomShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // A click only triggers a redraw; setting the listener also makes the view clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invalidate();
            }
        });

        applyAttributes();
    }

    private void applyAttributes() {
        // All four corners get the same radius here, and setRadius can later set them one by one.
        setRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        setShadow(shadowOffsetX, shadowOffsetY, shadowRadius, shadowColor);
    }

    /**
     * 设置圆角半径
     * 设置为0为直角
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        // Arguments come in the order top-left, top-right, bottom-left, bottom-right, which
        // differs from the order of the field declaration.
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        invalidate();
    }

    /**
     * 设置阴影
     *
     * @param shadowOffsetBottom 阴影的X轴偏移
     * @param shadowOffsetTop    阴影的Y轴偏移
     * @param shadowBlurRadius   未使用，阴影半径固定为24
     * @param shadowColor        阴影颜色
     */
    public void setShadow(int shadowOffsetBottom, int shadowOffsetTop, float shadowBlurRadius, int shadowColor) {
        this.shadowOffsetX = shadowOffsetBottom;
        this.shadowOffsetY = shadowOffsetTop;
        this.shadowColor = shadowColor;
        this.shadowRadius = 24f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        // Radii are truncated to int here, so 31.7px becomes 31. The params object must not be
        // touched after this call, because ShadowDrawer puts it back into a shared pool once the
        // shadow is drawn.
        ShadowDrawer.draw(canvas, this, ShadowParams.obtain()
                .setColor(shadowColor)
                .setTopLeft((int) topLeftRadius)
                .setTopRight((int) topRightRadius)
                .setBottomLeft((int) bottomLeftRadius)
                .setBottomRight((int) bottomRightRadius)
                .setBlurRadius(shadowRadius)
                .setOffsetX(shadowOffsetX)
                .setOffsetY(shadowOffsetY)
        );
    }

    private void drawContent(Canvas canvas) {

    }
}
