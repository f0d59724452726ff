/*
 * Turns each scale image action into an empty message on the preview's handler, so the work runs
 * on the handler's thread instead of the caller's.
 */
package com.galnovik.camera.views;

class PreviewMessageSender implements PreviewActionListener {
	final CameraPreview preview;

	PreviewMessageSender(CameraPreview preview) {
		this.preview = preview;
	}

	@Override
	public void hideScaleAnimImage() {
		preview.handler.sendEmptyMessage(1);
	}

	@Override
	public void showScaleAnimImage() {
		preview.handler.sendEmptyMessage(2);
	}

	@Override
	public void startModeChangeScaleAnim() {
		preview.handler.sendEmptyMessage(3);
	}

	@Override
	public void flipScaleAnimImage() {
		preview.handler.sendEmptyMessage(4);
	}
}
