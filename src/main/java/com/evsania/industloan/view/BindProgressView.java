package com.evsania.industloan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar shown while a bank card is being bound: a segment runs along the track until
 * complete() fills the whole bar.
 */
public class BindProgressView extends View {
    /** One run of the segment along the track takes this long. */
    private static final long RUN_MILLIS = 1200;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean completed;

    public BindProgressView(Context context) {
        this(context, null);
    }

    public BindProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#e5e5e5"));
        barPaint.setColor(Color.parseColor("#ff8200"));
    }

    public void complete() {
        completed = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        if (completed) {
            canvas.drawRect(0, 0, width, height, barPaint);
            return;
        }
        // A quarter-width segment enters on the left and leaves on the right.
        float segment = width / 4f;
        float start = (width + segment) * (System.currentTimeMillis() % RUN_MILLIS) / RUN_MILLIS - segment;
        canvas.drawRect(Math.max(0, start), 0, Math.min(width, start + segment), height, barPaint);
        postInvalidateOnAnimation();
    }
}
