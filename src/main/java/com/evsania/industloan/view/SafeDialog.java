/*
 * Dialog bound to an Activity; show and dismiss do nothing once that activity is finishing. The
 * context must be an Activity, since it is cast to one.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 能检查Activity状态是否关闭的 Dialog, 防止Dialog 显示与销毁 出异常.
 */
public class SafeDialog extends Dialog {

    protected Activity activity;

    public SafeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
    }

    @Override
    public void show() {
        // While the activity is finishing, the call returns without showing the dialog.
        if (activity.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Likewise, dismiss is skipped while the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        super.dismiss();
    }


}
