/*
 * Builds a white rounded card in code holding a title, an example image and a full-width orange
 * button that dismisses the dialog. Back presses and outside touches do not close it, so the
 * button is the way out. setScreenWidthAndMargin stores a width and left offset and applies them
 * to the window, and show applies them again. Until an offset is set the window keeps its default
 * size and placement. getTitleText hands the title to TrackedDialog.
 */
package com.evsania.industloan.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.DisplayUtils;

/**
 * Instruction shown before an ID-card side is photographed: title, example picture and one
 * button. setScreenWidthAndMargin lays it over the card frame of the camera screen. The views
 * are built in code.
 */
public class IdCardDialog extends TrackedDialog {
    private final TextView titleView;
    private final ImageView imageView;
    private final TextView okView;
    /**
     * Only used once left has been set, since applyWindowSize does nothing while left is negative.
     */
    private int width = WindowManager.LayoutParams.WRAP_CONTENT;
    /**
     * -1 means no position was given and the window is left as it is.
     */
    private int left = -1;

    public IdCardDialog(Activity activity) {
        super(activity, R.style.SystemDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the next line the dialog cannot be closed by Back or by touching outside
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 16 dp serves as the card padding, the image's top and bottom margins and the button
        // padding.
        int pad = DisplayUtils.dpToPx(activity, 16);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtils.dpToPx(activity, 8));
        root.setBackground(background);

        titleView = new TextView(activity);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        imageView = new ImageView(activity);
        // Keeps the example picture's aspect ratio when it is scaled.
        imageView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = pad;
        imageParams.bottomMargin = pad;
        root.addView(imageView, imageParams);

        okView = new TextView(activity);
        okView.setTextColor(Color.WHITE);
        okView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        okView.setGravity(Gravity.CENTER);
        okView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable button = new GradientDrawable();
        button.setColor(Color.parseColor("#ff8200"));
        button.setCornerRadius(DisplayUtils.dpToPx(activity, 4));
        okView.setBackground(button);
        okView.setText("知道了");
        // Default action; setOkListener replaces it, so a replacement listener has to dismiss the
        // dialog itself if it should close.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT stretches the button across the card inside its padding.
        root.addView(okView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setOkText(String text) {
        okView.setText(text);
    }

    public void setOkListener(View.OnClickListener listener) {
        okView.setOnClickListener(listener);
    }

    /**
     * Gives the dialog the card frame's width and moves it right by the frame's left offset.
     */
    public void setScreenWidthAndMargin(int width, int left) {
        this.width = width;
        this.left = left;
        applyWindowSize();
    }

    @Override
    public void show() {
        super.show();
        // Re-applies the stored size and offset once the window is shown; with left still -1 it
        // does nothing.
        applyWindowSize();
    }

    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null || left < 0) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // LEFT gravity makes lp.x a distance from the screen's left edge. Example: width 900 and
        // left 90 give a 900 px wide window starting 90 px from the left, centred vertically.
        window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lp.x = left;
        lp.width = width;
        window.setAttributes(lp);
    }

    @Override
    String getTitleText() {
        return titleView.getText().toString();
    }
}
