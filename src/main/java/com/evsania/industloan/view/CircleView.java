/*
 * Draws a ring whose foreground arc grows from 0 to 360 degrees, either ticking up one degree at a
 * time or sweeping to full in fixed-size steps. Every animation changes the shared progress field
 * from Runnables posted on one Handler and calls postInvalidate, and onDraw reads progress to size
 * the arc. stopProgress is called before each sweep so the one-degree ticker and a sweep never
 * advance progress together. The end of a sweep is reported through ActionCallback, and two of
 * these callbacks arrive after a 500 ms delay posted on the same Handler.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义圆环倒计时view
 *
 */
public class CircleView extends View {
    /**
     * 进度条动画监听接口
     */
    public interface ActionCallback {
        void onFillFinished();

        void onClearFinished();

        void onFullyDrawn();
    }

    private int strokeWidth = 15;// 圆环的宽度

    private int backgroundColor = Color.parseColor("#F0F0F0");// 背景圆环的颜色

    private int[] gradientColors = {Color.parseColor("#d7f7ec"),
            Color.parseColor("#18d290"), Color.parseColor("#54b618")};// 前景圆环的颜色
    private long duration = 10 * 1000;// 倒计时的时长,10秒
    /**
     * Arc sweep in degrees, where 360 is a full ring; a sweep's last step can leave it above 360.
     */
    private float progress = 0;// 倒计时的进度
    private Paint paint = new Paint();
    private Handler handler;// 用于操作ui的主线程Handler
    private ActionCallback actionCallback;// 动画监听

    private int viewWidth;// view在屏幕上的宽度
    private int viewHeight;// view在屏幕上的高度


    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public CircleView(Context context) {
        super(context);
        initHandler();
    }

    /**
     * 默认将handler设置到主线程
     */
    private void initHandler(){
        // new Handler() binds to the Looper of the thread running the constructor, normally the UI
        // thread that inflates the view, and all posting below goes through it.
        handler = new Handler();
    }

    private void updateSize(){
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void resetPaint(){
        paint.reset();
        paint.setAntiAlias(true);
    }

    /**
     * 设置动画监听接口
     * @param actionCallback
     */
    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * 可以将handler设置到指定线程
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * 开始倒计时
     */
    public void startProgress() {
        // A finished ring restarts from zero, while a partial one resumes from its current angle.
        if (progress >= 360){
            progress = 0;
        }
        // The ticker adds one degree every 21 ms and stops only past 360, so a full ring from zero
        // takes 361 ticks, about 7.5 s.
        handler.post(progressRunnable);
    }

    /**
     * 结束倒计时
     */
    public void stopProgress() {
        // Cancels only the one-degree ticker; the anonymous sweep Runnables posted by the animate
        // methods keep running.
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * 开始播放动画
     */
    public void animateFillStart() {
        stopProgress();

        // Splits the remaining angle into 25 steps, one per 25 ms tick, so from progress 100 each
        // step is 260/25 = 10.4 degrees. The loop stops only once progress exceeds 360, so landing
        // exactly on 360 costs one more tick. A progress already at 360 or beyond gives advance <=
        // 0 and stops after the first tick.
        final float advance = (360 - progress) / 25f;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress += advance;
                postInvalidate();
                if (progress > 360 || advance <= 0){
                    handler.removeCallbacks(this);
                    if (actionCallback != null){
                        // The finish callback fires 500 ms after the last frame, and the null
                        // check is made here, when it is posted.
                        handler.postDelayed(fillFinishedRunnable, 500);
                    }
                }else{
                    handler.postDelayed(this, 25);
                }
            }
        });
    }

    /**
     * 开始播放恢复动画
     */
    public void animateFillReset() {
        stopProgress();

        // Same sweep as animateFillStart; only the delayed callback differs.
        final float advance = (360 - progress) / 25f;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress += advance;
                postInvalidate();
                if (progress > 360 || advance <= 0){
                    handler.removeCallbacks(this);
                    if (actionCallback != null){
                        handler.postDelayed(clearFinishedRunnable, 500);
                    }
                }else{
                    handler.postDelayed(this, 25);
                }
            }
        });
    }

    /**
     * 开始播放结束动画
     */
    public void animateFillComplete() {
        stopProgress();

        // Uses twenty 20 ms steps, stops as soon as progress >= 360 and calls onFullyDrawn at once
        // rather than after a delay.
        final float advance = (360 - progress) / 20f;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress += advance;
                postInvalidate();
                if (progress >= 360){
                    handler.removeCallbacks(this);
                    if (actionCallback != null){
                        actionCallback.onFullyDrawn();
                    }
                }else{
                    handler.postDelayed(this, 20);
                }
            }
        });
    }

    /**
     * 释放handler，防止内存泄露
     */
    public void releaseHandler(){
        // Drops every pending Runnable and message; afterwards handler is null, so startProgress,
        // stopProgress and the animate methods need a new one from setHandler first.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private Runnable fillFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            actionCallback.onFillFinished();
        }
    };

    private Runnable clearFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            actionCallback.onClearFinished();
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progress += 1;
            postInvalidate();
            if (progress > 360){
                handler.removeCallbacks(this);
            }else{
                handler.postDelayed(this, 21);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // Size is read again on every draw.
        updateSize();
        resetPaint();

        // The inset is 15% of the ring's radius, and Math.min(...)/2 is integer division: for a
        // 400x300 view, 300/2 = 150, so padding is 22.5.
        float padding = (Math.min(viewWidth, viewHeight) / 2) * 0.15f;

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);

        // Centres a square in the view by trimming half the size difference from each end of the
        // longer side; for 400x300 the rect is (61.25, 11.25, 338.75, 288.75), a 277.5 px square.
        RectF pathRectF = new RectF(
                (padding / 2) + ((viewWidth > viewHeight) ? Math.abs(viewWidth - viewHeight) / 2
                        : 0),
                (padding / 2) + ((viewHeight > viewWidth) ? Math.abs(viewHeight - viewWidth) / 2
                        : 0),
                viewWidth - (padding / 2)
                        - ((viewWidth > viewHeight) ? Math.abs(viewWidth - viewHeight) / 2 : 0),
                viewHeight - (padding / 2)
                        - ((viewHeight > viewWidth) ? Math.abs(viewHeight - viewWidth) / 2 : 0));

        // The full grey track is drawn first so the progress arc paints over it.
        canvas.drawArc(pathRectF, 0, 360, false, paint);

        // The reset clears the background colour before the foreground paint is set up.
        resetPaint();
        // Arcs start at 3 o'clock, so rotating 90 degrees clockwise about the centre moves the
        // start of the progress arc, and of the sweep gradient, to 6 o'clock.
        canvas.rotate(90, viewWidth / 2, viewHeight / 2);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // A SweepGradient needs at least two colours, so a single colour falls back to a flat
        // paint.
        if (gradientColors.length > 1) {
            paint.setShader(new SweepGradient(viewWidth / 2, viewHeight / 2, gradientColors, null));
        } else {
            paint.setColor(gradientColors[0]);
        }
        canvas.drawArc(pathRectF, 0, progress, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);

        this.setMeasuredDimension(width, height);
    }

    private int measureDimension(int measureSpec){
        // Defaults to 400 px when the parent leaves the size open; AT_MOST caps it and EXACTLY
        // replaces it, so wrap_content inside a 300 px parent gives 300.
        int result = 400;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else{
            if (specMode == MeasureSpec.AT_MOST){
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
