package com.galnovik.camera.views;

/**
 * Preview control actions; PreviewMessageSender maps them to handler codes 1 to 4.
 */
public interface PreviewActionListener {
	void startPreview();
	void stopPreview();
	void pausePreview();
	void resumePreview();
}
