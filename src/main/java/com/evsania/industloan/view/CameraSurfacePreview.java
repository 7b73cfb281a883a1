/*
 * Opens the first back-facing camera when the surface is created, sets focus, preview and picture
 * sizes, attaches the surface and reports the outcome through the CreateCallback. surfaceChanged
 * then sets the rotation and starts the preview, and surfaceDestroyed releases the camera. The
 * camera field is the shared state: it is null before the surface exists, after a failed open and
 * after destruction, and getCamera callers and takePicture must allow for that. setCreateCallback
 * has to be called before the surface is created, or the ready result is not reported.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.evsania.industloan.platform.util.Logger;

import java.util.List;

/**
 * SurfaceView that previews the back camera, turned to match the screen, and takes still
 * pictures. Photo twin of CameraSurfaceVideoPreview, whose CreateCallback it reports to.
 */
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraSurfacePreview";
    /** Preview and picture sizes are the largest supported ones up to this width. */
    private static final int MAX_WIDTH = 1920;

    /**
     * Stays -1 when no camera faces back; surfaceCreated then opens nothing and reports false.
     */
    private int cameraId = -1;
    private Camera camera;
    private CameraSurfaceVideoPreview.CreateCallback createCallback;

    public CameraSurfacePreview(Context context) {
        super(context);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        boolean ready = false;
        try {
            if (cameraId >= 0) {
                // Camera.open throws if the camera cannot be opened, for example when it is in
                // use; the catch below turns that into a false report.
                camera = Camera.open(cameraId);
                configureCamera();
                // The preview is not started here; surfaceChanged, which the holder calls after
                // creation, starts it once the rotation is known.
                camera.setPreviewDisplay(holder);
                ready = true;
            }
        } catch (Exception e) {
            Logger.info(TAG, "Error setting camera preview: " + e.getMessage());
            // Resets camera to null so surfaceChanged, getCamera and takePicture all see that
            // there is no camera.
            releaseCamera();
        }
        // Reached on success, on failure and when cameraId is -1, so the listener always learns
        // whether a camera is usable.
        if (createCallback != null) {
            createCallback.onCameraReady(ready);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            // The preview is halted before the orientation and parameters change and restarted
            // afterwards.
            camera.stopPreview();
            // The screen may have turned (the camera screen switches to landscape once ready).
            int rotation = displayRotation();
            camera.setDisplayOrientation(rotation);
            Camera.Parameters params = camera.getParameters();
            // Turns the saved JPEG by the same angle as the on-screen preview.
            params.setRotation(rotation);
            camera.setParameters(params);
            camera.startPreview();
        } catch (Exception e) {
            Logger.info(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCreateCallback(CameraSurfaceVideoPreview.CreateCallback createCallback) {
        this.createCallback = createCallback;
    }

    /**
     * The JPEG arrives in callback.onPictureTaken; the preview is left stopped by the camera.
     */
    public void takePicture(Camera.PictureCallback callback) {
        if (camera == null) {
            Logger.info(TAG, "takePicture without camera");
            return;
        }
        try {
            // No shutter or raw callbacks are passed; only the JPEG callback is used.
            camera.takePicture(null, null, callback);
        } catch (RuntimeException e) {
            Logger.info(TAG, "takePicture failed: " + e.getMessage());
        }
    }

    private void configureCamera() {
        Camera.Parameters params = camera.getParameters();
        // Continuous picture focus is set only where the camera lists it; otherwise the camera's
        // default focus mode stays.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        Camera.Size preview = largestSize(params.getSupportedPreviewSizes());
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height);
        }
        Camera.Size picture = largestSize(params.getSupportedPictureSizes());
        if (picture != null) {
            params.setPictureSize(picture.width, picture.height);
        }
        params.setPictureFormat(android.graphics.ImageFormat.JPEG);
        camera.setParameters(params);
    }

    private static Camera.Size largestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // Example: sizes 3264x2448, 1280x720 and 1920x1080 give 1920x1080, because the first
            // is wider than 1920 and 1920x1080 covers 2073600 pixels against 921600.
            if (size.width <= MAX_WIDTH && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // When every size is wider than MAX_WIDTH, the first listed size is used, whatever its
        // width.
        return best != null ? best : (sizes.isEmpty() ? null : sizes.get(0));
    }

    /**
     * Degrees the back camera's image must turn to stand upright on the current screen.
     */
    private int displayRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // Adding 360 keeps the result non-negative. Example: a sensor orientation of 90 gives 90
        // on an unrotated screen, 0 at ROTATION_90 and (90 - 270 + 360) % 360 = 180 at
        // ROTATION_270.
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released, and the field is cleared so no
            // caller uses the released camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
