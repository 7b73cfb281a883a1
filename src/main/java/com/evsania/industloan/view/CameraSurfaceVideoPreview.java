/*
 * A SurfaceView that shows a camera preview, records up to 15 seconds of MP4 video with audio, and
 * plays the recorded file back on the same surface. Surface callbacks open and configure the
 * camera when the surface is created, start the preview when it changes, and stop any recording
 * and release the camera when it is destroyed. toggleRecording alternates between starting, which
 * reopens the camera, unlocks it and gives it to a MediaRecorder, and stopping, which releases
 * recorder and camera. CreateCallback reports camera readiness and the end of a timed-out
 * recording, and MediaCompletionListener reports the end of playback.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.CameraUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class CameraSurfaceVideoPreview extends SurfaceView implements OnBufferingUpdateListener,
        OnCompletionListener, OnPreparedListener,
        SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;

    /**
     * Set to the front camera when one exists, otherwise the back camera, only in the one-argument
     * constructor. The other constructors keep this initial value and register no holder callback.
     */
    private int cameraId = 1;

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private String videoPath;
    private Camera camera;
    private CreateCallback createCallback;
    private MediaCompletionListener completionListener;

    /**
     * Read by surfaceDestroyed so an active recording is stopped before the camera is released.
     */
    private boolean recording = false;
    private boolean cameraReady = false;

    private Context context;

    public CameraSurfaceVideoPreview(Context context) {
        super(context);
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);// 回调接口
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (CameraUtils.hasFrontCamera()) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public CameraSurfaceVideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSurfaceVideoPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens the camera, rotates its display 90 degrees, applies configureCamera and attaches the
     * preview surface. The outcome is stored in cameraReady and reported to createCallback, which
     * must be set before the surface is created to receive it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info("CameraSurfacePreview", "surfaceCreated() is called");
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            configureCamera();
            camera.setPreviewDisplay(holder);
            cameraReady = true;
        } catch (Exception e) {
            Logger.info("CameraSurfacePreview", "Error setting camera preview: " + e.getMessage());
            cameraReady = false;
        }

        if (createCallback != null)
            createCallback.onCameraReady(cameraReady);
    }

    /**
     * When the camera failed to open, the resulting exception is caught and only logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info("CameraSurfacePreview", "surfaceChanged() is called");

        try {
            camera.startPreview();
        } catch (Exception e) {
            Logger.info("CameraSurfacePreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Stopping the recording first lets the recorder let go of the camera before releaseCamera
     * runs.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (recording) {
            toggleRecording();
        }
        releaseCamera();
        Logger.info("CameraSurfacePreview", "surfaceDestroyed() is called");
    }

    /**
     * camera is set to null afterwards, so later calls do nothing.
     */
    private void releaseCamera() {
        if (camera != null) {

            camera.stopPreview();

            camera.release();

            camera = null;
        }
    }

    @SuppressWarnings("deprecation")
    public boolean toggleRecording() {
        try {
            if (recording) {
                recording = false;
                if (mediaRecorder != null) {
                    // stop recording and release camera
                    mediaRecorder.setOnErrorListener(null);
                    mediaRecorder.setOnInfoListener(null);
                    mediaRecorder.setPreviewDisplay(null);
                    mediaRecorder.stop(); // stop the recording
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                releaseCamera();

                return true;
            } else {
                // recording is set before setup begins, and the catch block resets it if a step
                // fails.
                recording = true;
                // Release Camera before MediaRecorder start
                releaseCamera();

                camera = Camera.open(cameraId);
                configureCamera();
                camera.setDisplayOrientation(90);

                // The camera must be unlocked before setCamera so MediaRecorder can take it over.
                camera.unlock();

                mediaRecorder = new MediaRecorder();
                // The hint is 270 for the front camera and 90 for the back, to pair with the
                // 90-degree display rotation.
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mediaRecorder.setOrientationHint(270);
                } else {
                    mediaRecorder.setOrientationHint(90);
                }

                mediaRecorder.setCamera(camera);

                // Step 2: Set sources
                // 录音
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                // 录像
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoSize(640, 480);
                // The 480p profile supplies the frame rate and the starting video bit rate.
                CamcorderProfile cp = CamcorderProfile
                        .get(CamcorderProfile.QUALITY_480P);
                // Audio is encoded at 44100 bits per second.
                mediaRecorder.setAudioEncodingBitRate(44100);
                // Video bit rate is capped at 1,048,576 bits per second. A profile rate of
                // 2,000,000 is lowered to the cap, while 800,000 is kept.
                if (cp.videoBitRate > 1024 * 1024) {
                    mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
                } else {
                    mediaRecorder.setVideoEncodingBitRate(cp.videoBitRate);
                }

                mediaRecorder.setVideoFrameRate(cp.videoFrameRate);

                // Step 5: Set the preview output
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

                // Step 4: Set output file
                videoPath = CameraUtils.createVideoFile().getAbsolutePath();
                mediaRecorder.setOutputFile(videoPath);

                // After 15000 ms the info listener stops and releases the recorder itself, clears
                // the state, calls createCallback, then releases the camera. createCallback must
                // be set, because this path calls it without a check.
                mediaRecorder.setMaxDuration(15000);
                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    public void onInfo(MediaRecorder mr, int what,
                                       int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            Logger.debug("CameraSurfacePreview", "-->最大时间设置录制完毕");
                            if (mr != null) {
                                mr.stop();
                                mr.release();
                            }
                            mediaRecorder = null;
                            recording = false;
                            createCallback.onRecordingFinished();
                            releaseCamera();
                        }
                    }
                });

                // Step 6: Prepare configured MediaRecorder
                mediaRecorder.prepare();
                mediaRecorder.start();
                return true;
            }
        } catch (Exception e) {
            // A failed step releases the recorder and the camera, so the next toggle starts afresh.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            recording = false;
            releaseCamera();
            return false;
        }
    }

    /**
     * Discards any current player and plays the file from the start.
     */
    public boolean restartPlayback() {
        stopPlayback();
        return startPlayback();
    }

    /**
     * Needs videoPath from an earlier recording. setDataSource duplicates the file descriptor, so
     * the stream is closed right after. prepare runs synchronously, so onPrepared is not needed to
     * begin playback. Returns false on any failure.
     */
    public boolean startPlayback() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);

            FileInputStream fis = new FileInputStream(new File(videoPath));
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mediaPlayer.prepare();

            mediaPlayer.start();
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Returns null when no camera is open, for example after a stop or after the surface is
     * destroyed.
     */
    public Camera getCamera() {
        return camera;
    }

    public interface MediaCompletionListener {
        public void onPlaybackCompleted();
    }

    public interface CreateCallback {
        public void onRecordingFinished();

        public void onCameraReady(boolean isSuccess);
    }

    /**
     * Uses continuous-picture focus when the camera supports it. The preview size is 640x480 when
     * offered, otherwise the size CameraUtils picks with argument 1. The picture size comes from
     * the same helper, and JPEG rotation is set to 90. Requires an open camera.
     */
    private void configureCamera() {
        Parameters params = camera.getParameters();
        if (params.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<Camera.Size> preSizes = params.getSupportedPreviewSizes();
        Size preSize = CameraUtils.getClosestPreviewSize(preSizes, 1);

        try {
            // 640x480 is used if supported; otherwise the closest supported size is used.
            if (hasSize(preSizes, 640, 480)) {
                params.setPreviewSize(640, 480);
            } else {
                params.setPreviewSize(preSize.width, preSize.height);
            }
        } catch (Exception e) {
            params.setPreviewSize(preSize.width, preSize.height);
        }

        List<Size> sizes = params.getSupportedPictureSizes();
        Size size = CameraUtils.getClosestPreviewSize(sizes, 1);
        params.setPictureSize(size.width, size.height);

        params.setRotation(90);

        camera.setParameters(params);
    }

    /**
     * A null list gives false.
     */
    private boolean hasSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (s.width == width && s.height == height) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<Camera.Size> getSupportedVideoSizes() {
        if (camera.getParameters() != null && camera.getParameters().getSupportedVideoSizes() != null) {
            return camera.getParameters().getSupportedVideoSizes();
        } else {// Video sizes may be null, which indicates that all the supported
            // preview sizes are supported for video recording.
            return camera.getParameters().getSupportedPreviewSizes();
        }
    }

    /**
     * A MediaCompletionListener must be set before playback ends, since it is called without a
     * check.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        completionListener.onPlaybackCompleted();
    }

    public void setMediaCompletionsetListener(MediaCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * A null argument is ignored, so the earlier callback stays in place.
     */
    public void setCreateCallback(CreateCallback createCallback) {
        if (createCallback != null) {
            this.createCallback = createCallback;
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * pause or stop can throw IllegalStateException in some player states. That is caught so
     * release still runs and the field is cleared.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
