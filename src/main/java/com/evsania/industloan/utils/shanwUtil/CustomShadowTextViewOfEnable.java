/*
 * A TextView that reports every setEnabled call to one optional listener, so a surrounding shadow
 * can follow its enabled state.
 */
package com.evsania.industloan.utils.shanwUtil;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomShadowTextViewOfEnable extends TextView {
    private OnEnabledChangeListener enabledListener;

    public CustomShadowTextViewOfEnable(Context context) {
        super(context);
    }

    public CustomShadowTextViewOfEnable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomShadowTextViewOfEnable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The listener hears the new state after the view has applied it; with no listener set,
        // the view behaves like a plain TextView.
        if(enabledListener != null) {
            enabledListener.onEnabledChanged(enabled);
        }
    }

    interface OnEnabledChangeListener {
        void onEnabledChanged(boolean enabled);
    }

    /**
     * Holds a single listener: a new one replaces the old, and null stops notifications.
     */
    public void setmEnabledListener(OnEnabledChangeListener enabledListener) {
        this.enabledListener = enabledListener;
    }
}
