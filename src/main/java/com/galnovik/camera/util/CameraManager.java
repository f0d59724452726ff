package com.galnovik.camera.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.MotionEvent;

import java.util.List;

/**
 * Holds the one open camera and the choices made for it: which camera, its flash mode, preview
 * and picture sizes.
 */
public class CameraManager {

	// 0 back, 1 front
	public static int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	public static String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
	public static int maxZoom = 0;

	static Camera camera;
	static ConfigPrefs preferences;
	static int screenWidth;
	static int screenHeight;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static Camera getCamera() {
		return camera;
	}

	public static void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Returns the open camera, or opens the stored one. The back camera is used when none is
	 * stored or the device lacks the stored one. Throws when the camera cannot be opened.
	 */
	public static Camera openCamera(Context context) {
		if (camera == null) {
			preferences = ConfigPrefs.getInstance(context);
			cameraId = preferences.getInt("lastCameralId", Camera.CameraInfo.CAMERA_FACING_BACK);
			if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
				cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			flashMode = preferences.getString("flashLightSate", Camera.Parameters.FLASH_MODE_AUTO);
			open();
		}
		return camera;
	}

	/**
	 * Releases the open camera and opens the other one.
	 */
	public static Camera switchCamera() {
		release();
		cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		open();
		return camera;
	}

	private static void open() {
		camera = Camera.open(cameraId);
		Camera.Parameters params = camera.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(flashMode)) {
			params.setFlashMode(flashMode);
		}
		if (isContinuousFocusSupported(params)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		maxZoom = params.getMaxZoom();
		camera.setParameters(params);
		setPictureSizeByType(preferences.getInt("filterType", 4));
	}

	public static int[] getPreviewSize() {
		Camera.Size size = getOptimalSize(camera.getParameters().getSupportedPreviewSizes());
		return new int[] { size.width, size.height };
	}

	/**
	 * The size closest in aspect to the screen; of those, the largest.
	 */
	public static Camera.Size getOptimalSize(List<Camera.Size> sizes) {
		double screenRatio = (double) Math.max(screenWidth, screenHeight)
				/ Math.min(screenWidth, screenHeight);
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) Math.max(size.width, size.height)
					/ Math.min(size.width, size.height) - screenRatio);
			if (best == null || diff < bestDiff || (diff == bestDiff
					&& size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	/**
	 * Without a filter (type 4) the largest picture size; a filtered picture is decoded and
	 * filtered in memory, so the largest whose long edge fits the screen's long edge.
	 */
	public static void setPictureSizeByType(int type) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		int screenLongEdge = Math.max(screenWidth, screenHeight);
		Camera.Size best = null;
		for (Camera.Size size : params.getSupportedPictureSizes()) {
			if ((type == 4 || Math.max(size.width, size.height) <= screenLongEdge)
					&& (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		if (best != null) {
			params.setPictureSize(best.width, best.height);
			camera.setParameters(params);
		}
	}

	public static boolean isContinuousFocusSupported(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();
		return focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	}

	public static void setFocusMode(String mode) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(mode)) {
				params.setFocusMode(mode);
				camera.setParameters(params);
			}
		}
	}

	public static boolean isZoomSupported(Camera camera) {
		return camera != null && camera.getParameters().isZoomSupported();
	}

	public static int getFingerDistance(MotionEvent event) {
		return (int) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/**
	 * A new path in the save directory, named like the photos but ending in .mp4.
	 */
	public static String createVideoFilePath() {
		String path = CameraUtils.createImageFile().getAbsolutePath();
		return path.substring(0, path.length() - ".jpg".length()) + ".mp4";
	}

	public static void releaseMediaRecorder(MediaRecorder recorder, Camera camera) {
		recorder.reset();
		recorder.release();
		camera.lock();
	}
}
