package com.galnovik.camera.views;

/**
 * Relays preview state callbacks to openCameraListener; onReady arrives there as onReset.
 */
class PreviewCallbackForwarder implements PreviewStateCallback {

	final CameraPreview preview;

	PreviewCallbackForwarder(CameraPreview cp) {
		preview = cp;
	}

	@Override
	public void onReady() {
		preview.openCameraListener.onReset();
	}

	@Override
	public void onModeChanged(boolean startPosition, int targetPosition) {
		preview.openCameraListener.onModeChanged(startPosition, targetPosition);
	}

}
