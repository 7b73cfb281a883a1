/*
 * A circular progress indicator: a black disk, a ring inset by ringGap, centered text, then a red
 * arc or pie whose sweep is progress / max. The constructor reads colors, text, max, showText and
 * style from attributes, and onDraw draws the disk, ring, text and arc with colors from resources.
 * The centre comes from the width and is used for both axes, while the text baseline uses the
 * measured height. startAnimation drives setProgress from 0 to max over animDuration; setProgress
 * clamps the value and posts an invalidate.
 */
package com.evsania.industloan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evsania.industloan.R;

/**
 * 圆形进度条
 *
 */
public class RoundProgressBar extends View {
    /**
     * Static, so it is shared by every instance: 3000 ms.
     */
    private static long animDuration = 3000;//动画执行时间
    /**
     * textSize is in sp and padding, ringGap and ringWidth are in dp; all are converted when
     * drawing.
     */
    private int textSize = 14;//文字大小
    private int padding = 4;//内边距
    private int fillColor;//里面填充颜色
    private int strokeColor;//外圈颜色
    private int arcColor;//进度条弧线颜色
    private String text;//进度条文本
    /**
     * Divisor of the arc sweep; it defaults to 100.
     */
    private int max;//最大百分比
    private float progress = 0;//进度
    private boolean showText;//是否显示文本
    private int style;//进度条类型
    private int ringGap = 2;//圆环间隙
    private int ringWidth = 1;//圆环线条粗细
    private Paint paint = new Paint();

    private ValueAnimator animator;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index in the RoundProgressBar styleable array, so the numbers
        // must match its declared order.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        fillColor = mTypedArray.getColor(2, Color.RED);
        strokeColor = mTypedArray.getColor(3, Color.WHITE);
        arcColor = mTypedArray.getColor(0, Color.GREEN);
        text = mTypedArray.getString(6);
        if (text == null) {
            text = "";
        }
        max = mTypedArray.getInteger(1, 100);
        showText = mTypedArray.getBoolean(5, true);
        style = mTypedArray.getInt(4, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;
        // Example: width 200, padding 4dp at density 2 (8px) gives gap (200 - 8) / 2 = 96 and
        // radius 100.
        int gap = (getWidth() - dpToPx(padding)) / 2;
        int radius = getWidth() / 2;
        paint.setColor(getResources().getColor(R.color.black));
        paint.setStyle(Paint.Style.FILL);//设置实心
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画出圆圈

        paint.setColor(getResources().getColor(R.color.black));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(ringWidth));
        canvas.drawCircle(centre, centre, radius - dpToPx(ringGap), paint);//画最外边的圆环

        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(spToPx(textSize));
        paint.setStrokeWidth(0);
        paint.setTypeface(Typeface.DEFAULT); // 设置字体
        //圆环内的文字
        float textWidth = paint.measureText(text);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Vertically centers the text box; e.g. height 200, top -30, bottom 8 gives (200 - 8 - 30)
        // / 2 + 30 = 111.
        int baseLine = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        // Shifting left by half the measured width centers the text horizontally.
        canvas.drawText(text, centre - textWidth / 2, baseLine, paint); //画出文本

        paint.setStrokeWidth(dpToPx(3));
        paint.setColor(getResources().getColor(R.color.red_progress_color));
        paint.setStyle(Paint.Style.FILL);
        //圈内扇形
        float radius2 =  dpToPx(ringGap) + dpToPx(ringWidth)*1;
        RectF oval = new RectF(centre - gap + radius2, centre - gap + radius2, centre + gap - radius2, centre + gap -radius2);

        switch (style) {
            case 0: {
                paint.setStyle(Paint.Style.STROKE);
                // The sweep starts at 0 degrees (3 o'clock) and runs clockwise, e.g. progress 25
                // of 100 sweeps 90 degrees; any style other than 0 or 1 draws no arc.
                canvas.drawArc(oval, 0, 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            }
            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // With useCenter true the arc is drawn as a pie wedge; nothing is drawn at zero
                // progress.
                if(progress != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
            }
        }
    }

    public void startAnimation() {
        // Emits integers from 0 to max; each one goes through setProgress. A second call replaces
        // the animator field, so cancelAnimation stops only the latest animator.
        animator = ValueAnimator.ofInt(0, max);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                setProgress(value);
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized float getProgress() {
        return progress;
    }

    /**
     * Negative values throw, values above max are clamped to max, and postInvalidate lets this be
     * called from threads other than the UI thread.
     */
    public synchronized void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Converts with the system display metrics rather than this view's resources.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
