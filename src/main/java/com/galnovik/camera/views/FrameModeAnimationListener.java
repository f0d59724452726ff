package com.galnovik.camera.views;

import android.view.animation.Animation;

/**
 * animation listener to show the rotating animation
 * 
 */
class FrameModeAnimationListener implements Animation.AnimationListener {
	final CameraPreview preview;
	private final int mode;

	FrameModeAnimationListener(CameraPreview cameraPreview, int mode) {
		preview = cameraPreview;
		this.mode = mode;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// glPreview.suspended stays true from start to end of the animation.
		preview.glPreview.suspended = true;
		preview.glPreview.pendingAnimStart = true;
		// Modes 9 and 10 report the start; 8 and 11 report the end instead.
		if (mode == 9 || mode == 10) {
			if (preview.scaleAnimationListener != null) {
				preview.scaleAnimationListener.onPrepared();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mode == 8 || mode == 11) {

			if (preview.scaleAnimationListener != null) {
				preview.scaleAnimationListener.onCompleted();
			}
		}

		// map the requested mode to the frame mode of the preview
		if (mode == 8) {
			preview.glPreview.setFrameMode(0);
		} else if (mode == 11) {
			preview.glPreview.setFrameMode(1);
		} else if (mode == 9) {
			preview.glPreview.setFrameMode(2);
		} else if (mode == 10) {
			preview.glPreview.setFrameMode(3);
		}
		preview.glPreview.captureBitmap = null;
		preview.glPreview.suspended = false;
	}
}
