/*
 * Chooses a camera preview size, creates timestamped photo, cache-image and video files in the
 * app's storage directories, and checks for a front-facing camera.
 */
package com.evsania.industloan.utils;

import android.hardware.Camera;
import android.os.Build;

import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.platform.base.prefs.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraUtils {

	private static Camera cachedCamera;
	private static int cachedInt;

	/**
	 * Returns null for a null or empty list. Otherwise it returns the size whose width differs
	 * least from height times AppConfig.screenWidth. Only a strictly smaller difference replaces
	 * the current pick, so ties keep the earlier entry: differences [30, 10, 10] select index 1.
	 */
	public static Camera.Size getClosestPreviewSize(List<Camera.Size> sizes,
			int height) {
		if (sizes == null || sizes.size() <= 0) {
			return null;
		}
		// AppConfig.screenWidth is assigned in DisplayUtils.initSessionInfo, so that call has to
		// run before this one to give a real width.
		int movedHeight = AppConfig.screenWidth;
		int resolution = height * movedHeight;
		int[] m = new int[sizes.size()];
		int i = 0;
		for (Camera.Size size : sizes) {
			m[i] = Math.abs(size.width - resolution);
			i++;
		}
		int curr = 0, index = 0, min = 0;
		for (int k = 0; k < m.length; k++) {
			if (k == 0) {
				min = m[k];
				curr = k;
				continue;
			}
			if (m[k] < min) {
				min = m[k];
				index = k;
				curr = index;
			}
		}
		return sizes.get(curr);
	}

	/**
	 * Each create method makes its directory if it is missing and returns null if that fails. File
	 * names use a timestamp that only goes down to the second, so two calls in the same second
	 * give the same path.
	 */
	public static File createPhotoFile() {
		File storageDir = new File(AppConstants.StoragePaths.idcardDir);
		if (!storageDir.exists() && !storageDir.mkdirs()) {
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				java.util.Locale.CHINESE).format(new Date());
		String fileName = "IMG_" + timeStamp + ".jpg";

		return new File(storageDir.getPath() + File.separator + fileName);
	}

	public static File createCacheImageFile() {
		File storageDir = new File(AppConstants.StoragePaths.imageCacheDir);
		if (!storageDir.exists() && !storageDir.mkdirs()) {
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				java.util.Locale.CHINESE).format(new Date());
		String fileName = "IMG_" + timeStamp + ".jpg";

		return new File(storageDir.getPath() + File.separator + fileName);
	}

	public static File createVideoFile() {
		File storageDir = new File(AppConstants.StoragePaths.videoDir);
		if (!storageDir.exists() && !storageDir.mkdirs()) {
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				java.util.Locale.CHINESE).format(new Date());
		String fileName = "VIDEO_" + timeStamp + ".mp4";

		return new File(storageDir.getPath() + File.separator + fileName);
	}

	/**
	 * Returns false below API 9, where Camera.getNumberOfCameras does not exist. Otherwise it
	 * checks each camera's facing and returns true at the first match.
	 */
	@SuppressWarnings("deprecation")
	private static boolean hasCameraFacing(int facing) {
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD)
			return false;

		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (facing == cameraInfo.facing)
				return true;
		}
		return false;
	}

	public static boolean hasFrontCamera() {
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
