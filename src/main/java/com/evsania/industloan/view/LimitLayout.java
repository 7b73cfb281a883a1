/*
 * RelativeLayout that caps its measured width and height at set maxima before its normal measuring
 * runs. The constructor reads the two limits once, and onMeasure rewrites the incoming specs
 * through measureWidth and measureHeight.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.evsania.industloan.R;

/**
 * 有最大值限制的layout
 *
 */
public class LimitLayout extends RelativeLayout {
    private int maxWidth;//最大宽度
    private int maxHeight;//最大高度

    public LimitLayout(Context context) {
        this(context, null);
    }

    public LimitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LimitLayout, defStyleAttr, 0);
        // Defaults are 400 dp wide and 300 dp high, converted to pixels; at density 2 that is 800
        // and 600.
        maxWidth = typedArray.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400F, getResources().getDisplayMetrics()));
        maxHeight = typedArray.getDimensionPixelSize(1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300F, getResources().getDisplayMetrics()));
        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the adjusted specs, not the parent's.
        super.onMeasure(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * 测量宽度
     *
     * @param measureSpec
     * @return
     */
    private int measureWidth(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        // An exact size is replaced by maxWidth, while AT_MOST takes the smaller of the two, so
        // 1000 px available with an 800 px limit gives 800; an UNSPECIFIED spec keeps its size.
        if (mode == View.MeasureSpec.EXACTLY) {
            size = maxWidth;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            size = Math.min(size, maxWidth);
        }
        return View.MeasureSpec.makeMeasureSpec(size, measureSpec);
    }

    private int measureHeight(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        // Same rules as measureWidth, applied to maxHeight.
        if (mode == View.MeasureSpec.EXACTLY) {
            size = maxHeight;
        }
        if (mode == View.MeasureSpec.AT_MOST) {
            size = Math.min(size, maxHeight);
        }
        return View.MeasureSpec.makeMeasureSpec(size, measureSpec);
    }
}
