/*
 * Opens the front camera on a preview surface and, once startDetection runs, analyses preview
 * frames one at a time on worker threads until android.media.FaceDetector finds a face or a
 * 20-second timeout fires. Frame analysis turns the NV21 buffer into an upright RGB_565 bitmap and
 * returns it re-encoded as JPEG, which becomes the verificationData of the stored
 * LivenessDetectionFrames. Results, the timeout and bus messages all run on one main-thread
 * handler, which guards the shared detecting and analysing flags. Success only notifies the
 * listener, and the caller then reads getDetectionFrames. Failure and exit both finish the screen
 * with RESULT_OK and an opType, code and msg.
 */
package com.evsania.industloan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.LoadingDialog;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;

import java.io.ByteArrayOutputStream;

/**
 * 活体检测基类：打开前置摄像头预览，startDetection后在预览帧中查找人脸（android.media.FaceDetector），
 * 找到后把该帧（JPEG）作为检测结果。Opening the camera reports onInitializeSucc/onInitializeFail; a
 * detection pass ends with onLivenessSuccess, or onLivenessFail when no face shows up in time.
 * Bus messages and the own handler's messages go to handleMessage.
 */
public abstract class LivenessDetectionMainActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "LivenessDetection";
    /**
     * 超时未检测到人脸
     */
    private static final int ERROR_NO_FACE = 1;
    private static final long DETECTION_TIMEOUT = 20000L;

    /**
     * Made in onCreate without a Looper, so it runs on the main thread; the timeout, the per-frame
     * results and the bus messages all go through it.
     */
    protected Handler handler;
    /**
     * 顶部"提示"按钮状态，message 520 applies it to the hint.
     */
    protected boolean stepSelected = true;

    private LivenessStartListener startListener;
    private Camera camera;
    private int cameraOrientation;
    private Camera.Size previewSize;
    private boolean detecting;
    private boolean analysing;
    private LivenessDetectionFrames detectionFrames;
    private LoadingDialog loadingDialog;
    private TextView hintView;

    /**
     * Posted by startDetection and removed by stopDetection, so it fires only if 20 s pass without
     * a face; it stops detection first so later frames are ignored.
     */
    private Runnable detectionTimeout = new Runnable() {
        @Override
        public void run() {
            stopDetection();
            onLivenessFail(ERROR_NO_FACE, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness_detection);
        hintView = (TextView) findViewById(R.id.tv_liveness_hint);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Handled before passing on, so subclasses see message 520 after the hint's
                // visibility has been updated.
                if (msg.what == 520) {
                    hintView.setVisibility(stepSelected ? View.VISIBLE : View.GONE);
                }
                LivenessDetectionMainActivity.this.handleMessage(msg);
            }
        };
        // While registered the handler receives bus messages; onDestroy removes it again.
        MessageBus.getInstance().addHandler(handler);
        initServices();
        ((SurfaceView) findViewById(R.id.sv_liveness_preview)).getHolder().addCallback(this);
    }

    /**
     * 子类在此设置状态栏
     */
    protected void setupStatusBar() {
    }

    /**
     * 子类在此获取所需的业务模块（onCreate中调用）
     */
    protected void initServices() {
    }

    protected void handleMessage(Message msg) {
    }

    public void setLivenessStartListener(LivenessStartListener listener) {
        this.startListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new IllegalStateException("没有可用的摄像头");
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Falls back to camera 0 when no front camera exists; otherwise the loop takes the
            // first front-facing one.
            int cameraId = 0;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            // Re-read for the chosen id because, when no front camera was found, info still holds
            // the last camera examined, not camera 0.
            Camera.getCameraInfo(cameraId, info);
            cameraOrientation = info.orientation;
            // For the display orientation set next, a front sensor at 270 gives (360 - 270) % 360
            // = 90, and one at 0 gives 360 % 360 = 0.
            camera = Camera.open(cameraId);
            // Portrait screen; the front camera's picture is mirrored.
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation) % 360 : info.orientation);
            camera.setPreviewDisplay(holder);
            // Read once here; every later NV21 buffer is interpreted with these dimensions.
            previewSize = camera.getParameters().getPreviewSize();
            camera.startPreview();
        } catch (Exception e) {
            // Any failure (no camera, open, preview) releases what was opened and reports
            // onInitializeFail; the return keeps onInitializeSucc from also firing.
            releaseCamera();
            onInitializeFail(e);
            return;
        }
        onInitializeSucc();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cancels the timeout and frame callbacks before the camera goes away, so none of them
        // reaches a released camera.
        stopDetection();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before stopping, and camera is nulled so
            // startDetection and stopDetection treat it as gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 摄像头已打开
     */
    public void onInitializeSucc() {
    }

    /**
     * 摄像头无法打开
     */
    public void onInitializeFail(Throwable error) {
    }

    /**
     * 开始检测：检查之后的预览帧，直到找到人脸或超时
     */
    public void startDetection() {
        // Without an open camera, detection fails at once and the screen returns result 5.
        if (camera == null) {
            onLivenessFail(ERROR_NO_FACE, null);
            return;
        }
        // Cleared so getDetectionFrames returns null until this pass finds a face.
        detectionFrames = null;
        detecting = true;
        camera.setPreviewCallback(this);
        handler.postDelayed(detectionTimeout, DETECTION_TIMEOUT);
    }

    public void stopDetection() {
        detecting = false;
        handler.removeCallbacks(detectionTimeout);
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    public LivenessDetectionFrames getDetectionFrames() {
        return detectionFrames;
    }

    /**
     * One frame is analysed at a time on a worker thread; frames arriving meanwhile are skipped.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // analysing is reset only on the handler's thread after the worker finishes, so at most
        // one analysis thread runs at a time.
        if (!detecting || analysing) return;
        analysing = true;
        final int width = previewSize.width;
        final int height = previewSize.height;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] faceImage = findFace(data, width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        analysing = false;
                        // Checked again because stopDetection or the timeout may have run during
                        // analysis; a face found late is then dropped.
                        if (faceImage != null && detecting) {
                            stopDetection();
                            detectionFrames = new LivenessDetectionFrames();
                            detectionFrames.verificationData = faceImage;
                            onLivenessSuccess(new OliveappFaceInfo());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 在NV21预览帧中查找人脸，找到时返回摆正后的JPEG，否则返回null
     */
    private byte[] findFace(byte[] nv21, int width, int height) {
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The buffer is turned into a JPEG at quality 90 so that BitmapFactory can decode it.
            new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), options);
            Matrix matrix = new Matrix();
            matrix.postRotate(cameraOrientation);
            // FaceDetector needs an RGB_565 bitmap of even width.
            Bitmap upright = Bitmap.createBitmap(frame, 0, 0, frame.getWidth() & ~1, frame.getHeight() & ~1, matrix, false);
            // A bitmap made through a matrix may come back in another config, so it is copied to
            // RGB_565 when needed.
            if (upright.getConfig() != Bitmap.Config.RGB_565) {
                upright = upright.copy(Bitmap.Config.RGB_565, false);
            }
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            // The detector is sized to the upright bitmap and looks for at most one face; zero
            // means this frame gives nothing and the next frame is tried.
            if (new FaceDetector(upright.getWidth(), upright.getHeight(), 1).findFaces(upright, faces) == 0) {
                return null;
            }
            // The stream is reused: reset drops the frame JPEG before the upright image is
            // written.
            jpeg.reset();
            upright.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            return jpeg.toByteArray();
        } catch (Exception e) {
            // A failing frame is logged and counted as no face, so detection continues with later
            // frames until the timeout.
            Logger.error(TAG, e);
            return null;
        }
    }

    public void onLivenessSuccess(OliveappFaceInfo faceInfo) {
        // Passes on the frames that onPreviewFrame stored, which already hold the JPEG.
        onLivenessSuccess(detectionFrames, faceInfo);
    }

    /**
     * 检测成功，通知可以读取检测帧
     */
    public void onLivenessSuccess(LivenessDetectionFrames frames, OliveappFaceInfo faceInfo) {
        if (startListener != null) {
            startListener.onCaptureReady();
        }
    }

    /**
     * 检测失败，结果码5返回
     */
    public void onLivenessFail(int errorCode, LivenessDetectionFrames frames) {
        showToast("未检测到人脸，请正对屏幕重试");
        // The error code travels as a string under "code".
        returnResult(5, String.valueOf(errorCode), "活体检测失败");
    }

    /**
     * 停止检测并返回
     */
    public void exitDetection(int opType) {
        // Stops first so the timeout cannot send a failure after this result.
        stopDetection();
        returnResult(opType, null, null);
    }

    /**
     * 返回结果给调用页面：extras opType, code, msg
     */
    public void returnResult(int opType, String code, String msg) {
        Intent data = new Intent();
        data.putExtra("opType", opType);
        data.putExtra("code", code);
        data.putExtra("msg", msg);
        // Always RESULT_OK; the outcome is in opType (5 on failure, the given value on exit).
        setResult(RESULT_OK, data);
        finish();
    }

    public void showDialogRes(int strId) {
        // The title is set only when the dialog is built, so a call with another strId while one
        // exists keeps the old title; dismissDialog drops it so the next call builds a new one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setTitle(getString(strId));
        }
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so bus messages stop reaching a destroyed screen, then releases
        // detection, camera and dialog.
        MessageBus.getInstance().removeHandler(handler);
        stopDetection();
        releaseCamera();
        dismissDialog();
        super.onDestroy();
    }

    public interface LivenessStartListener {
        void onCaptureReady();
    }
}
