/*
 * Shows a cancelable prompt with one button. That button hands control to an OnConfirmListener, or
 * closes the dialog when no listener is set.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evsania.industloan.R;

public class VideoRecordDialog extends TrackedDialog {

    private OnConfirmListener confirmListener;

    public VideoRecordDialog(Context context) {

        super(context, R.style.SystemDialog);

        initView();
    }

    void initView() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_record);
        setCancelable(true);
        // Both the back key and a touch outside the dialog close it.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_promptly_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When a listener is set, the dialog stays open and the listener decides whether
                // to dismiss it.
                if (confirmListener != null) {

                    confirmListener.onConfirm();

                } else {

                    dismiss();
                }
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {

        this.confirmListener = confirmListener;
    }

    @Override
    String getTitleText() {

        return "录制视频的二次确认弹窗";
    }

    public interface OnConfirmListener {

        void onConfirm();
    }
}
