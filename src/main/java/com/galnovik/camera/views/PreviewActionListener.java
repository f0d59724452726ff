package com.galnovik.camera.views;

/**
 * Scale image actions; PreviewMessageSender maps them to handler codes 1 to 4.
 */
public interface PreviewActionListener {
	void hideScaleAnimImage();
	void showScaleAnimImage();
	void startModeChangeScaleAnim();
	void flipScaleAnimImage();
}
