/*
 * Bottom dialog with take-photo, gallery and cancel options. The gallery option starts the system
 * image picker from the host activity with request code 1, so the result comes back to that
 * activity. The take-photo option is only forwarded to the listener given to setPickListener, and
 * cancel dismisses the dialog. The context must be an Activity.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evsania.industloan.R;

public class PictureOptionsDialog extends TrackedDialog implements View.OnClickListener {

    private Activity activity;
    private View.OnClickListener listener;

    public PictureOptionsDialog(Context context) {
        super(context, R.style.SystemDialog);
        // The cast throws ClassCastException when the context is not an Activity.
        this.activity = (Activity) context;
        initWindow();
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.dialog_person_picture_options, null);

        setContentView(v);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window w = getWindow();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // The window size is copied from the inflated root view's layout params.
        w.setLayout(layoutParams.width, layoutParams.height);
        WindowManager.LayoutParams startupLayoutParams = w.getAttributes();
        // Places the sheet at the bottom, centred horizontally.
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        w.setAttributes(startupLayoutParams);
        w.setWindowAnimations(R.style.dialog_enter_exit_style);

        bindClicks();
    }

    void bindClicks() {
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_take_picture).setOnClickListener(this);
        findViewById(R.id.dialog_picker_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;

            case R.id.dialog_picker_gallery:
                Intent intent = null;
                    /* 开启Pictures画面Type设定为image */
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The host activity must match request code 1 when it handles the result.
                activity.startActivityForResult(intent, 1);
                break;

            case R.id.dialog_take_picture:
                // With no listener set, a tap on this option does nothing.
                if (listener != null) {
                    listener.onClick(v);
                }
                break;
        }

    }

    @Override
    String getTitleText() {
        // A fixed string, not read from any view.
        return "个人照片选择";
    }

    public void setPickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

}
