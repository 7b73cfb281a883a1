/*
 * An EditText that reports focus gain and loss as statistics hover events, under an event id read
 * from the EventEdit styleable. Gaining focus records the start time and the current text. Losing
 * focus sends the text, start time, end time and elapsed milliseconds. An optional listener is
 * notified of every focus change, whether or not an id is set.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseEventEditText extends EditText implements View.OnFocusChangeListener {
    private OnFocusChangedListener focusChangeListener;
    private String eventId;
    /**
     * Set when focus is gained and read back when it is lost to compute the start time and
     * duration.
     */
    private long focusStartTime;

    /**
     * Replaced on every focus change while an id is set, so a map passed to setmParams is
     * overwritten by the next event.
     */
    Map<String, String> params;

    public BaseEventEditText(Context context) {
        this(context, null);
    }

    public BaseEventEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BaseEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);

    }

    /**
     * The event id is attribute index 0 of EventEdit. The view registers itself as its own focus
     * listener, so outside code should use setmFocusChangeListener, since setOnFocusChangeListener
     * would replace this one.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EventEdit);
        eventId = typedArray.getString(0);
        typedArray.recycle();
        setOnFocusChangeListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (StringUtils.isNotEmpty(eventId)) {
            if (hasFocus) {
                focusStartTime = System.currentTimeMillis();
                params = new HashMap<>();
                params.put("currEventParams", JsonUtils.toJsonObject(new String[]{"inputMsg"}, new String[]{getText().toString()}));
                params.put("visitStartTime", DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
                StatisApi.hover(eventId, params);
            } else {
                params = new HashMap<>();
                params.put("currEventParams", JsonUtils.toJsonObject(new String[]{"inputMsg"}, new String[]{getText().toString()}));
                params.put("visitStartTime", DateUtil.formatTime("yyyy-MM-dd HH:mm:ss", focusStartTime));
                params.put("visitEndTime", DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
                // Focus gained at 10,000 ms and lost at 12,500 ms gives "2500".
                params.put("visitDuration", (System.currentTimeMillis() - focusStartTime) + "");
                StatisApi.hover(eventId, params);
            }
        }
        if (focusChangeListener != null) focusChangeListener.notifyFocusChanged(v, hasFocus);
    }

    protected void setmFocusChangeListener(OnFocusChangedListener listener) {
        focusChangeListener = listener;
    }

    public void setmParams(Map<String, String> params) {
        this.params = params;
    }

    public interface OnFocusChangedListener {
        void notifyFocusChanged(View v, boolean hasFocus);
    }
}
