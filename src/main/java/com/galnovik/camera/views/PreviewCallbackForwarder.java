/*
 * Relays preview state callbacks to the preview's openCameraListener, mapping onReady to onReset
 * and passing onModeChanged arguments through unchanged.
 */
package com.galnovik.camera.views;

class PreviewCallbackForwarder implements PreviewStateCallback {

	final CameraPreview preview;

	PreviewCallbackForwarder(CameraPreview preview) {
		this.preview = preview;
	}

	@Override
	public void onReady() {
		preview.openCameraListener.onReset();
	}

	@Override
	public void onModeChanged(boolean success, int cameraId) {
		preview.openCameraListener.onModeChanged(success, cameraId);
	}

}
