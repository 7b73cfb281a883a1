package com.evsania.industloan.view;

import android.content.Context;
import android.view.View;

import com.evsania.industloan.platform.util.StringUtils;

/**
 * Message dialog with a title, one OK button and a cancel button only when a caller sets one:
 * AffirmCancelDialog, optionally on another layout that has the same view ids.
 */
public class TipDialog extends AffirmCancelDialog {

    public TipDialog(Context context) {
        super(context);
        setCancelButton(null, null);
    }

    public TipDialog(Context context, int layoutResId) {
        super(context, layoutResId);
        setCancelButton(null, null);
    }

    /**
     * Sets the title and shows it only when it is not empty.
     */
    public void setTitleText(String title) {
        setTitle(title);
        setTitleVisible(!StringUtils.isEmpty(title));
    }

    /**
     * Alignment of the message text, a Gravity value such as Gravity.LEFT.
     */
    public void setMessageAlign(int gravity) {
        setMessageGravity(gravity);
    }

    public void setButton(String text, View.OnClickListener listener) {
        setOkButton(text, listener);
    }
}
