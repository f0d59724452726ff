/*
 * Receives preview resets and mode-change results with the camera id.
 */
package com.galnovik.camera.views;

public interface PreviewStateListener {
	void onReset();
	void onModeChanged(boolean success, int cameraId);
}
