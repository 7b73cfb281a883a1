/*
 * Shows a spinner: an image turning endlessly around its centre, plus an optional message line.
 * show starts the rotation just before the window appears, and dismiss cancels it.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;

public class LoadingDialog extends TrackedDialog {

    private RotateAnimation spinAnimation;
    private ImageView loadingImage;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_dialog_loading);
        // Hardware layer for the continuously rotated image, so frames can reuse the cached layer
        // instead of redrawing the view.
        loadingImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        messageView = (TextView) findViewById(R.id.tv_dialog_loading);
        initAnimation();
    }

    private void initAnimation() {
        // One full turn about the view's centre every 2000 ms, restarting from 0 degrees without
        // end.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void show() {
        loadingImage.startAnimation(spinAnimation);
        super.show();
    }

    @Override
    String getTitleText() {
        return activity != null ?
                activity.getString(R.string.base_dialog_text_loading) : "";
    }


    @Override
    public void dismiss() {
        spinAnimation.cancel();
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        if(TextUtils.isEmpty(title))
            messageView.setVisibility(View.GONE);
        else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }
}
