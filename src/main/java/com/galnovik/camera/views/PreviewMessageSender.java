package com.galnovik.camera.views;

/**
 * Turns each preview action into a message code 1 to 4 on the preview's handler.
 */
class PreviewMessageSender implements PreviewActionListener {
	final CameraPreview preview;

	PreviewMessageSender(CameraPreview cp) {
		preview = cp;
	}

	@Override
	public void startPreview() {
		preview.handler.sendEmptyMessage(1);
	}

	@Override
	public void stopPreview() {
		preview.handler.sendEmptyMessage(2);
	}

	@Override
	public void pausePreview() {
		preview.handler.sendEmptyMessage(3);
	}

	@Override
	public void resumePreview() {
		preview.handler.sendEmptyMessage(4);
	}
}
