/*
 * Records a video while the user reads a statement shown one character per grid cell. A click
 * starts a countdown dialog; when it finishes, the first toggleRecording starts the preview's
 * recorder and a handler ticker highlights the characters in turn. A second click, or the
 * preview's own time limit, stops recording and returns the video path. Camera failure, a failed
 * toggle or leaving the screen mid-recording all end the screen with an error opType. The
 * recording flag and the ticker are always changed together, so the ticker never outlives a
 * recording.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.adapter.AutoPlayVoiceAdapter;
import com.evsania.industloan.view.CameraSurfaceVideoPreview;
import com.evsania.industloan.view.CountdownDialog;

/**
 * 视频录制页（FragmentFactory 17，由VideoFragment以请求码4096打开）。After a 3 s countdown it records
 * while the user reads the statement aloud, then returns RESULT_OK with "opType": 1 and
 * "videoPath" when done, 3 when the camera cannot be opened, 4 when recording fails.
 */
public class VideoRecordFragment extends BasicFragment implements View.OnClickListener, CameraSurfaceVideoPreview.CreateCallback {
    private Activity activity;
    private CameraSurfaceVideoPreview preview;
    private TextView recordButton;
    private AutoPlayVoiceAdapter essayAdapter;
    private CountdownDialog countdownDialog;
    private boolean recording;
    /**
     * Index of the next character to highlight; reset to 0 at each recording start.
     */
    private int readPosition;

    /**
     * 逐字高亮朗读内容
     */
    private Runnable readTicker = new Runnable() {
        @Override
        public void run() {
            essayAdapter.setSelectedPosition(readPosition);
            // One character every 600 ms: with 10 characters, positions 0 to 9 are lit and the
            // ticker stops after the tenth, about 5.4 s in.
            if (++readPosition < essayAdapter.getCharCount()) {
                getHandler().postDelayed(this, 600);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_video_record, container, false);
        ((TextView) findViewInRoot(R.id.header_title)).setText(R.string.video_fragment_title);
        findViewInRoot(R.id.header_back).setOnClickListener(this);
        // Only this constructor wires the surface callbacks, so the preview is made in code.
        preview = new CameraSurfaceVideoPreview(activity);
        preview.setCreateCallback(this);
        ((ViewGroup) findViewInRoot(R.id.fl_video_record_preview)).addView(preview);
        RecyclerView essayView = findViewInRoot(R.id.rv_video_record_essay);
        // Eight statement characters per row.
        essayView.setLayoutManager(new GridLayoutManager(activity, 8));
        essayAdapter = new AutoPlayVoiceAdapter(activity);
        essayView.setAdapter(essayAdapter);
        recordButton = findViewInRoot(R.id.tv_video_record);
        recordButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                goBack();
                break;
            case R.id.tv_video_record:
                if (recording) {
                    stopRecording();
                } else {
                    startCountdown();
                }
                break;
        }
    }

    private void startCountdown() {
        // Disabled so taps during the countdown cannot start another one; it is enabled again when
        // recording starts or when onPause cancels the countdown.
        recordButton.setEnabled(false);
        countdownDialog = new CountdownDialog(activity);
        countdownDialog.setCancelable(false);
        countdownDialog.setListener(new CountdownDialog.CountdownListener() {
            @Override
            public void onFinish() {
                countdownDialog.dismiss();
                countdownDialog = null;
                startRecording();
            }
        });
        countdownDialog.show();
        countdownDialog.start();
    }

    private void startRecording() {
        // This first toggle starts recording; false means it did not start, and the screen returns
        // opType 4.
        if (!preview.toggleRecording()) {
            finishWithResult(4, null);
            return;
        }
        recording = true;
        recordButton.setEnabled(true);
        recordButton.setText("完成录制");
        readPosition = 0;
        getHandler().post(readTicker);
    }

    private void stopRecording() {
        recording = false;
        getHandler().removeCallbacks(readTicker);
        // The second toggle stops recording; the path is passed even when stopping fails and
        // opType is 4.
        finishWithResult(preview.toggleRecording() ? 1 : 4, preview.getVideoPath());
    }

    @Override
    public void onCameraReady(boolean isSuccess) {
        if (!isSuccess) {
            // A failed camera ends the screen at once with opType 3.
            finishWithResult(3, null);
        }
    }

    /**
     * 达到最长录制时间（15秒），录像已停止
     */
    @Override
    public void onRecordingFinished() {
        recording = false;
        getHandler().removeCallbacks(readTicker);
        // The preview has already stopped, so there is no toggle here; only the ticker is
        // cancelled.
        finishWithResult(1, preview.getVideoPath());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the countdown or the recording; an interrupted video is not kept.
        if (countdownDialog != null) {
            // Cancelling the countdown re-enables the button, so a click after returning can start
            // a new countdown.
            countdownDialog.stop();
            countdownDialog.dismiss();
            countdownDialog = null;
            recordButton.setEnabled(true);
        }
        if (recording) {
            recording = false;
            getHandler().removeCallbacks(readTicker);
            // Stopped and reported as 4 with no path, so the caller never receives the interrupted
            // file.
            preview.toggleRecording();
            finishWithResult(4, null);
        }
    }

    @Override
    public void goBack() {
        if (recording) {
            recording = false;
            getHandler().removeCallbacks(readTicker);
            preview.toggleRecording();
        }
        // No result is set on this path, so the caller gets RESULT_CANCELED.
        activity.finish();
    }

    private void finishWithResult(int opType, String videoPath) {
        Intent data = new Intent();
        data.putExtra("opType", opType);
        data.putExtra("videoPath", videoPath);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
