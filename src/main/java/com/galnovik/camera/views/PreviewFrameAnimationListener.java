/*
 * Handles only the end of the flip animation that PreviewHandler starts for message 4: the image
 * view is reset to hidden and empty, and the preview returns to its last frame mode.
 */
package com.galnovik.camera.views;

import android.view.View;
import android.view.animation.Animation;

class PreviewFrameAnimationListener implements Animation.AnimationListener {
	final PreviewHandler handler;

	PreviewFrameAnimationListener(PreviewHandler scaleAnimHandler) {
		handler = scaleAnimHandler;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears the flip, hides the image and drops captureBitmap, so a later what 2 takes the
		// no-frame branch.
		handler.preview.scaleAnimView.clearAnimation();
		handler.preview.scaleAnimView.setVisibility(View.INVISIBLE);
		handler.preview.glPreview.captureBitmap = null;

		// Reapplies the last frame mode, as the no-frame branch of message 2 also does.
		int mode = handler.preview.glPreview.getLastFrameMode();
		handler.preview.glPreview.setFrameMode(mode);
		handler.preview.scaleAnimView.setImageBitmap(null);
	}
}
