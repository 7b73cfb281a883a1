/*
 * Shows a timed machine-review progress screen. A 30-second countdown drives a progress bar and a
 * percentage while a wait animation loops. When the countdown ends, the stored countdown is reset
 * and a home-update broadcast with 3 is sent. The countdown resumes from the expiry stored under
 * "computer_audit_time" if it is still in the future, and otherwise runs a fresh 30 seconds. The
 * view is cached, so the countdown starts only on first inflation, and the animation starts and
 * stops with onResume and onPause.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;

import java.text.NumberFormat;

public class ComputerAuditFragment extends BaseHomeFragment {

    private Activity activity;
    private View rootView;

    private ImageView waitImage;

    private ProgressBar progressBar;
    private TextView progressText;

    private CountdownTask countdownTask;
    private AnimationDrawable waitAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_computer_audit, null);
            initProgressViews();
            startCountdown();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }


    @Override
    public void onResume() {
        super.onResume();
        if (waitAnimation != null) {
            waitAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (waitAnimation != null) {
            waitAnimation.stop();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only when the activity goes: a tab switch destroys this fragment too, and it comes back
        // with its cached view and no new countdown.
        if (countdownTask != null && activity.isFinishing()) {
            countdownTask.cancel();
        }
        if (waitAnimation != null) {
            waitAnimation.stop();
        }
    }

    /**
     * Log tag used by the countdown's per-tick debug output.
     */
    private String TAG = "ComputerAuditFragment";

    private void initProgressViews() {
        DataCache.getInstance().put("is_show_computer_audit_fragment", true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progressbar);
        progressBar.setProgress(0);
        // 120 steps, four per second over 30 seconds, matching the scale onTick uses.
        progressBar.setMax(4 * 30);

        progressText = (TextView) rootView.findViewById(R.id.tv_progress);
        waitImage = (ImageView) rootView.findViewById(R.id.iv_wait_animation);
    }


    //计时
    private void startCountdown() {
        // The stored value is an absolute time, so subtracting now gives the milliseconds left;
        // zero or less means there is nothing to resume.
        long millisInFuture = CountdownUtils.getExpireTime("computer_audit_time") - System.currentTimeMillis();
        if (millisInFuture > 0) {
            countdownTask = new CountdownTask(millisInFuture, 1000);
        } else {
            // The fresh 30-second run is not written back to storage here.
            countdownTask = new CountdownTask(30 * 1000, 1000);
        }
        countdownTask.start();

        // The ImageView's drawable in the layout must be an AnimationDrawable, or this cast
        // throws.
        waitAnimation = (AnimationDrawable) waitImage.getDrawable();
        waitAnimation.start();

        //停止loading
        dismissProgress();
    }


    private class CountdownTask extends CountDownTimer {

        public CountdownTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors: at 29,400 ms left this gives 29, so currentSecond is 1 and
            // progress is 4. 4/120 × 100 = 3.33, which the formatter shows as "3%".
            int surplusSecond = (int) (millisUntilFinished / 1000);
            Logger.debug(TAG, "剩余" + surplusSecond + "秒");
            int currentSecond = 30 - surplusSecond;
            int mProgress = currentSecond * 4;
            NumberFormat numberInstance = NumberFormat.getInstance();
            numberInstance.setMaximumFractionDigits(0);
            // With zero fraction digits the percentage is rounded to a whole number.
            String bfb = numberInstance.format((float) mProgress / (float) (4 * 30) * 100);
            progressText.setText(bfb + "%");
            progressBar.setProgress(mProgress);
        }

        @Override
        public void onFinish() {
            // Forced to 100% because the last tick still has about a second left and stops just
            // short of the maximum.
            progressText.setText(100 + "%");
            progressBar.setProgress(progressBar.getMax());
            // Resets the stored countdown under the same key startCountdown reads, then tells the
            // home screen to move on with 3.
            CountdownUtils.resetCountdown("computer_audit_time");
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
        }
    }
}
