package com.galnovik.camera.util;

import android.hardware.Camera;

/**
 * Clears the app's static state, which outlives a test in the same JVM.
 */
public class Statics {
	public static void reset() {
		ConfigPrefs.prefs = null;
		ConfigPrefs.instance = null;
		CameraManager.camera = null;
		CameraManager.preferences = null;
		CameraManager.cameraId = 0;
		CameraManager.flashMode = Camera.Parameters.FLASH_MODE_AUTO;
		CameraManager.maxZoom = 0;
		CrashHandler.instance = null;
	}

	public static void setDefaultCrashHandler(Thread.UncaughtExceptionHandler handler) {
		CrashHandler.defaultHandler = handler;
	}
}
