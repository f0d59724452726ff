/*
 * Reports preview readiness and the result of a camera mode change.
 */
package com.galnovik.camera.views;

public interface PreviewStateCallback {
	void onReady();
	void onModeChanged(boolean success, int cameraId);
}
