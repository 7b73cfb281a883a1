/*
 * Draws an outlined green circle whose stroke width grows and shrinks in steps. Two runnables on
 * one Handler take turns: the expand runnable raises borderSize every countdownTime ms until it
 * would pass maxSize, then hands off to the shrink runnable, which lowers it back to baseSize and
 * hands back. startAnimation creates the Handler if needed and posts the expand step.
 * stopAnimation clears all pending steps and drops the Handler. The context must be an Activity
 * for the density lookup.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evsania.industloan.utils.DisplayUtils;

public class BreatheView extends View {
    /**
     * borderSize is the current stroke width; baseSize and maxSize are the lower and upper bounds
     * of the cycle.
     */
    private int borderSize = 10,baseSize=borderSize;
    private int maxSize = 20;
	private Context context;
	private Paint paint;
	private float density;

	private int countdownTime = 50;
	private Handler handler;
	private boolean expanding=true;

    public BreatheView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initialize(context);
    }

    public BreatheView(Context context) {
        this(context, null);
		initialize(context);
    }

    public BreatheView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
		initialize(context);
    }

	void initialize(Context context) {
		this.context = context;
		density = DisplayUtils.getScreenDensity((Activity) context);
		// Screens with density at or below 2.0 cycle between 8 and 12; others keep 10 to 20.
		if (density <= 2.0f) {
			borderSize = 8;
            baseSize = borderSize;
			maxSize = 12;
		}

		paint = new Paint();
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);// outline only
	}

    private Runnable expandRunnable=new Runnable() {
		@Override
		public void run() {
            // With base 10 and max 20, growth goes 11 to 20. Reaching 21 steps back to 20 and
            // schedules shrinking, which runs down to 10, steps back from 9, and schedules growth
            // again.
            borderSize++;
            if(borderSize > maxSize){
                borderSize--;
                handler.removeCallbacks(this);
                // start shrinking
                handler.postDelayed(shrinkRunnable,countdownTime);
            }else {
                expanding=true;
                postInvalidate();
                handler.postDelayed(this,countdownTime);
            }
		}
	};
    private Runnable shrinkRunnable=new Runnable() {
		@Override
		public void run() {
            borderSize--;
            if (borderSize<baseSize){
                borderSize++;
                handler.removeCallbacks(this);
                // grow again
                handler.postDelayed(expandRunnable,countdownTime);
            }else {
                expanding=false;
                postInvalidate();
                handler.postDelayed(this,countdownTime);
            }
		}
	};
	/**
	 * Each call posts another expand step, so calling twice without stopAnimation runs two chains
	 * on the same Handler.
	 */
	public void startAnimation() {
        if(handler ==null){
            handler = new Handler();
        }
        handler.post(expandRunnable);
	}
    public void stopAnimation(){
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

	public void setCountdownTime(int countdownTime) {
		this.countdownTime = countdownTime;
	}
    public void setBorderSize(int borderSize){
        this.borderSize=borderSize;
    }
    /**
     * Sets the current width and both bounds without restarting or stopping the animation.
     */
    public void setSize(int border,int base,int max){
        setBorderSize(border);
        baseSize=base;
        this.maxSize=max;
    }

	/**
	 * The radius is half the width plus the stroke width, minus 20 or 30 by density. For example,
	 * width 200, border 10 and density 3 give 100 + 10 − 30 = 80. Both branches draw the same
	 * circle.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int center = width / 2;

		paint.setColor(Color.parseColor("#18d291"));
        paint.setStrokeWidth(borderSize);
        if (expanding){
			int radisu = 0;
			if (density <= 2.0f) {
				radisu = center + borderSize - 20;
			} else {
				radisu = center + borderSize - 30;
			}
			
			canvas.drawCircle(center, center, radisu, paint);
		}else{

			int radisu = 0;
			if (density <= 2.0f) {
				radisu = center + borderSize - 20;
			} else {
				radisu = center + borderSize - 30;
			}

			canvas.drawCircle(center, center, radisu, paint);
		}

		super.onDraw(canvas);
	}
}
