/*
 * Draws a grey ring, an orange arc for the share of time still to wait and a dot circling the
 * ring. totalMillis is the largest remaining time passed to updateProgress, so the first value
 * fills the whole ring. Example: updateProgress(60000) and then updateProgress(15000) leave a 90
 * degree arc. The dot's angle comes from the wall clock, and each frame schedules the next until
 * stopAnimation clears animating.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring of the supplement-information wait: the orange arc is the share of time left
 * (the first remaining time given counts as the whole) and a dot circles the ring until
 * stopAnimation.
 */
public class SuppInforLoadingView extends View {
    /** One turn of the moving dot takes this long. */
    private static final long TURN_MILLIS = 2000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * 4 dp, used as the width of the ring and arc and as the radius of the dot.
     */
    private final float strokeWidth;
    private long totalMillis;
    private long remainingMillis;
    /**
     * Starts true, so the dot moves from the first draw.
     */
    private boolean animating = true;

    public SuppInforLoadingView(Context context) {
        this(context, null);
    }

    public SuppInforLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#e5e5e5"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#ff8200"));
        dotPaint.setColor(Color.parseColor("#ff8200"));
    }

    /**
     * remainingMillis is the time still to wait.
     */
    public void updateProgress(long remainingMillis) {
        // Negative times count as 0, which hides the arc.
        this.remainingMillis = Math.max(0, remainingMillis);
        // totalMillis only grows; a later value larger than any earlier one becomes the new full
        // circle.
        totalMillis = Math.max(totalMillis, this.remainingMillis);
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The square content area must be wider than two stroke widths, or nothing is drawn.
        if (size <= strokeWidth * 2) {
            return;
        }
        // Centre of the content area, which may be wider or taller than the ring.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Inset by one stroke width so the stroke and the dot, whose radius is one stroke width,
        // stay inside the content square.
        float radius = size / 2 - strokeWidth;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(bounds, trackPaint);
        if (totalMillis > 0 && remainingMillis > 0) {
            // Starts at the top (-90 degrees) and sweeps clockwise in proportion to the time left.
            canvas.drawArc(bounds, -90, 360f * remainingMillis / totalMillis, false, arcPaint);
        }
        if (animating) {
            // Example: 500 ms into a turn gives 360 * 500 / 2000 - 90 = 0 degrees, the dot at the
            // right; 0 ms puts it at the top.
            double angle = Math.toRadians(360.0 * (System.currentTimeMillis() % TURN_MILLIS) / TURN_MILLIS - 90);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                    strokeWidth, dotPaint);
            // Schedules the next frame; after stopAnimation the dot is no longer drawn and redraws
            // stop.
            postInvalidateOnAnimation();
        }
    }
}
