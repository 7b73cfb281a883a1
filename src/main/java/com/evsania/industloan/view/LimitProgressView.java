/*
 * Draws a gauge for an amount: a gray background arc of 240 degrees, a thin inner guide arc, a
 * yellow progress arc with a white knob, a ring of tick points that turn yellow up to the current
 * value, a small rotating pointer, and the formatted amount above a caption. onMeasure must run
 * before onDraw, because it computes the padding, radius, centre and arc bounds that drawing
 * relies on. setExtractiveValue and setExtractiveValueWithAnim change extractiveValue and post a
 * redraw. valueToAngle turns that value into degrees against max, and onDraw uses the result for
 * the arc, the ticks and the pointer alike.
 */
package com.evsania.industloan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.StringUtils;

/**
 * 限额校正
 */

public class LimitProgressView extends View {
    /**
     * Half of the content width after equal padding, set in onMeasure; radius - arcWidth / 2
     * equals the radius of arcBounds, so the knob is placed on the arc's centre line.
     */
    private int radius;
    private int extractiveValue;
    /**
     * Has no setter here; when false, onDraw skips the yellow arc and knob, and
     * setExtractiveValueWithAnim returns without animating, while the ticks, pointer and text
     * still follow extractiveValue.
     */
    private boolean enabled = true;

    private int arcWidth,strokeWidth;
    private float tickRadius,innerInset;
    private RectF arcBounds,innerBounds;
    private Paint paint,outerPaint;
    private int textSize = 22,subtitleTextSize = 14;
    private Path pointerPath;
    /**
     * Canvas degrees run clockwise from the 3 o'clock direction, so the arc goes from 150 to 390,
     * leaves a 120-degree gap at the bottom and has its midpoint, 270, straight up.
     */
    private float startAngle = 150,sweepAngle = 240;
    /**
     * Values outside min..max are rejected by both setters, but valueToAngle scales against max
     * alone.
     */
    private int min = 0,max = 5000;
    private int padding;
    private float centerX,centerY;
    private int targetValue = extractiveValue;
    /**
     * Duration of the animation in milliseconds.
     */
    private long animaDelay = 1000l;

    public LimitProgressView(Context context) {
        this(context,null);
    }

    public LimitProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LimitProgressView(Context context, AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        init();
    }

    private void init(){
        arcWidth = dpToPx(6);
        strokeWidth = dpToPx(7);
        paint = new Paint();
        paint.setAntiAlias(true);
        arcBounds = new RectF();
        innerBounds = new RectF();
        pointerPath = new Path();
        outerPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The largest of the four paddings is applied on every side so the gauge stays square and
        // centred.
        padding = Math.max(
                Math.max(getPaddingLeft(), getPaddingTop()),
                Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(padding, padding, padding, padding);
        // Example at density 2 with no padding: arcWidth is 12px, so tickRadius = 0 + 6 + 16 = 22,
        // and innerInset = 22 + 14 + 8 = 44.
        tickRadius = padding + arcWidth / 2.f + dpToPx(8);
        innerInset = tickRadius + strokeWidth + dpToPx(4);

        // Width follows the spec, with 220dp when unconstrained; the height is 50dp shorter, which
        // trims the area below the centre where the arc has its gap, while centerY still uses half
        // the width.
        int size = resolveSize(dpToPx(220),widthMeasureSpec);
        radius = (size - padding * 2) /2;
        setMeasuredDimension(size,size - dpToPx(50));
        centerX = centerY = getMeasuredWidth() / 2.0f;
        // The bounds are inset by half the arc width so the stroke is not cut at the edges;
        // innerBounds shrinks further by innerInset for the thin guide arc.
        arcBounds.set(padding + arcWidth / 2f,padding + arcWidth / 2f,getMeasuredWidth() - padding - arcWidth /2f,
                getMeasuredWidth() - padding - arcWidth / 2f);
        innerBounds.set(padding + arcWidth / 2f + innerInset,padding + arcWidth / 2f + innerInset,
                getMeasuredWidth() - padding - arcWidth /2f - innerInset,
                getMeasuredWidth() - padding - arcWidth / 2f - innerInset);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.limit_progress_gray));
        // Full-sweep gray track first, so the yellow progress arc drawn later lies on top of it.
        canvas.drawArc(arcBounds,startAngle,sweepAngle,false,paint);

        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(5);
        outerPaint.setColor(getResources().getColor(R.color.limit_progress_gray));
        canvas.drawArc(innerBounds,startAngle,sweepAngle,false,outerPaint);

        if (enabled){
            paint.setColor(getResources().getColor(R.color.limit_progress_yellow));
            // Sweep comes from valueToAngle; for example 2500 of 5000 gives 120 degrees, ending at
            // 270, the top of the gauge.
            canvas.drawArc(arcBounds,startAngle,valueToAngle(extractiveValue),false,paint);

            float[] pointerCenter = pointOnArc(radius - (arcWidth / 2.0f),startAngle + valueToAngle(extractiveValue));
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            // White filled dot 3px smaller than half the arc width, so it sits inside the stroke.
            canvas.drawCircle(pointerCenter[0],pointerCenter[1],arcWidth / 2.0f - 3f,paint);
        }

        paint.setStrokeWidth(6);
        // Tick step is 240 / 50 = 4.8 degrees; the first point is drawn at the top with threshold
        // 120, the arc's midpoint, and a point turns yellow once progress reaches its threshold.
        float yTickCount = sweepAngle / 50;
        float progress = valueToAngle(extractiveValue);
        float threshold = sweepAngle / 2;
        paint.setShader(null);
        paint.setColor(progress >= threshold ? getResources().getColor(R.color.limit_progress_yellow) :getResources().getColor(R.color.limit_progress_gray));
        canvas.save();
        canvas.drawPoint(centerX,padding + tickRadius,paint);
        // Twenty-five steps counterclockwise lower the threshold by 25 × 4.8 = 120 to 0 at the arc
        // start; the second loop mirrors this clockwise up to 240, giving 51 points in all.
        for (int i = 0; i < 25; i++) {
            canvas.rotate(-yTickCount, centerX, centerY);
            threshold -= yTickCount;
            paint.setColor(progress >= threshold ? getResources().getColor(R.color.limit_progress_yellow) :getResources().getColor(R.color.limit_progress_gray));
            canvas.drawPoint(centerX,padding + tickRadius,paint);
        }
        canvas.restore();

        // The restore before this save puts the canvas back at the top, so the clockwise loop
        // starts from the midpoint again.
        canvas.save();
        threshold = sweepAngle / 2;
        for (int i = 0; i < 25; i++) {
            canvas.rotate(yTickCount, centerX, centerY);
            threshold += yTickCount;
            paint.setColor(progress >= threshold ? getResources().getColor(R.color.limit_progress_yellow) :getResources().getColor(R.color.limit_progress_gray));
            canvas.drawPoint(centerX,padding + tickRadius,paint);
        }
        canvas.restore();

        canvas.save();
        // Rotating by progress - 120 moves the upright pointer from the top to the progress angle;
        // progress 0 rotates by -120 to the arc start.
        canvas.rotate(progress - (sweepAngle / 2),centerX,centerY);
        paint.setColor(getResources().getColor(R.color.limit_progress_yellow));
        paint.setStyle(Paint.Style.FILL);

        // The reused path is reset on each draw; it forms a triangle 4dp wide and 5dp tall whose
        // apex is 2dp above tickRadius.
        pointerPath.reset();
        pointerPath.moveTo(centerX,tickRadius - dpToPx(2));
        pointerPath.rLineTo(-dpToPx(2),dpToPx(5));
        pointerPath.rLineTo(dpToPx(4),0);
        pointerPath.close();
        canvas.drawPath(pointerPath, paint);

        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        // Stroked ring of 2dp radius on the tick row, turned together with the pointer before
        // restore.
        canvas.drawCircle(centerX,padding + tickRadius - 1,dpToPx(2),paint);
        canvas.restore();

        // The amount keeps the pointer's yellow and is drawn 20dp below the centre; the gray
        // caption is drawn 10dp above it.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(spToPx(textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(StringUtils.formatYuan(extractiveValue),centerX,centerY + dpToPx(20),paint);
        paint.setColor(getResources().getColor(R.color.gray_general_title));
        paint.setTextSize(spToPx(subtitleTextSize));
        canvas.drawText(getResources().getString(R.string.enhance_withdrawal_amount),centerX,centerY - dpToPx(10),paint);
    }

    private int dpToPx(int dp){
        // Uses the system display metrics and truncates, so 6dp at density 2.75 gives 16px, not
        // 16.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,Resources.getSystem().getDisplayMetrics());
    }

    private int spToPx(int sp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,Resources.getSystem().getDisplayMetrics());
    }

    // Point at the given radius from the view center, at the given angle in degrees.
    private float[] pointOnArc(float radius,float angle){
        // Each branch reduces the angle to a reference angle and picks signs by quadrant, with y
        // growing downward; angles from 270 to 390 take the last branch, so 390 gives 360 - 390 =
        // -30 and the point cx + r·cos30, cy + r·0.5.
        float[] xy = new float[2];
        double angleRadians = -1;

        if (angle < 90){
            angleRadians = Math.toRadians(angle);
            xy[0] = (float) (centerX + radius * Math.cos(angleRadians));
            xy[1] = (float) (centerY + radius * Math.sin(angleRadians));
        }else if(angle == 90){
            xy[0] = centerX;
            xy[1] = centerY + radius;
        }else if(angle > 90 && angle < 180){
            angleRadians = (180 - angle) * Math.PI / 180;
            xy[0] = (float) (centerX - radius * Math.cos(angleRadians));
            xy[1] = (float) (centerY + radius * Math.sin(angleRadians));
        }else if(angle == 180){
            xy[0] = centerX - radius;
            xy[1] = centerY;
        }else if(angle > 180 && angle < 270){
            angleRadians = (angle - 180) * Math.PI / 180;
            xy[0] = (float) (centerX - radius * Math.cos(angleRadians));
            xy[1] = (float) (centerY - radius * Math.sin(angleRadians));
        }else if(angle == 270){
            xy[0] = centerX;
            xy[1] = centerY - radius;
        }else {
            angleRadians = (360 - angle) * Math.PI / 180;
            xy[0] = (float) (centerX + radius * Math.cos(angleRadians));
            xy[1] = (float) (centerY - radius * Math.sin(angleRadians));
        }
        return xy;
    }
    private float valueToAngle(float value){
        // Linear in value; for example 1250 with max 5000 gives 240 × 1250 / 5000 = 60 degrees,
        // and the float division means a max of 0 yields infinity or NaN instead of an exception.
        return sweepAngle * value * 1f / max;
    }


    public float getExtractiveValue() {
        return extractiveValue;
    }

    public void setExtractiveValue(int extractiveValue) {
        // Does nothing when the value is unchanged or outside min..max; postInvalidate may be
        // called from any thread.
        if (this.extractiveValue == extractiveValue || (extractiveValue < min || extractiveValue > max)){
            return;
        }
        targetValue = extractiveValue;
        this.extractiveValue = extractiveValue;
        postInvalidate();
    }

    public void setExtractiveValueWithAnim(int extractiveValue) {
        if (extractiveValue < min || extractiveValue > max || !enabled){
            return;
        }
        targetValue = extractiveValue;
        // Always starts from min, not from the current value; each frame stores the animated int
        // and posts a redraw, over animaDelay milliseconds.
        ValueAnimator animator = ValueAnimator.ofInt(this.min,targetValue);
        animator.setDuration(animaDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LimitProgressView.this.extractiveValue = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }

    public float getmMin() {
        return min;
    }

    public void setmMin(int mMin) {
        // Neither bound setter redraws or clamps the current value; the new range is used by later
        // set calls and draws.
        this.min = mMin;
    }

    public float getmMax() {
        return max;
    }

    public void setmMax(int mMax) {
        this.max = mMax;
    }

    public long getmAnimaDelay() {
        return animaDelay;
    }

    public void setmAnimaDelay(long mAnimaDelay) {
        this.animaDelay = mAnimaDelay;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        // Read in sp by the next onDraw; this setter does not request a redraw.
        this.textSize = textSize;
    }
}
