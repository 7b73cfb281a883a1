/*
 * Full-screen dialog that counts down from 3, updating a large number and a formatted hint once a
 * second, then calls the listener's onFinish. start posts the first tick one second later. Each
 * tick decrements the count and posts itself again, until the tick that finds 1 on screen calls
 * onFinish and stops instead. stop removes any pending tick.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsania.industloan.R;

public class CountdownDialog extends TrackedDialog {

    private TextView numberText;
    private CountdownListener listener;
    private Handler handler;
    /**
     * Trace: 3 is shown at start, 2 after one second, 1 after two seconds, and onFinish runs at
     * three seconds.
     */
    private int secondsLeft = 3;
    private String hintFormat;

    private TextView hintText;

    private Runnable ticker = new Runnable() {

        @Override
        public void run() {
            // This tick calls onFinish instead of showing 0, so the listener must already be set.
            if (secondsLeft == 1) {
                handler.removeCallbacks(this);
                listener.onFinish();
                return;
            }

            secondsLeft--;
            numberText.setText(String.valueOf(secondsLeft));
            // The remaining seconds are substituted into the format taken from the string
            // resource.
            String hint = String.format(hintFormat, secondsLeft);
            hintText.setText(hint);
            handler.postDelayed(this, 1000);
        }

    };
    private Context context;

    public CountdownDialog(Context context) {
        super(context, R.style.CountDownDialog);
        // The handler uses the looper of the thread that constructs the dialog, so every tick and
        // view update runs on that thread.
        handler = new Handler();
        this.context = context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_number);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // 去掉系统帮我们设置的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Fills the whole screen in both directions.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        numberText = (TextView) findViewById(R.id.tv_dialog_number);
        numberText.setText(String.valueOf(secondsLeft));
        hintText = (TextView) findViewById(R.id.tv_small_dialog_number);
        hintFormat = context.getString(R.string.video_taken_dialog_number);
        String hint = String.format(hintFormat, secondsLeft);
        hintText.setText(hint);
    }

    public void start() {
        handler.postDelayed(ticker, 1000L);
    }

    public void stop() {
        handler.removeCallbacks(ticker);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    @Override
    String getTitleText() {
        return this.hintText.getText().toString();
    }

    public interface CountdownListener {
        void onFinish();
    }
}
