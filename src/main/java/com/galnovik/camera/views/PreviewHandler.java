/*
 * Dispatches preview UI steps by message code: 1 hides and 2 shows the scale animation image, 3
 * starts the mode-change scale animation, and 4 flips the image view half a turn; any other code
 * is ignored.
 */
package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galnovik.camera.animation.Rotate3dAnimation;

class PreviewHandler extends Handler {
	final CameraPreview preview;

	PreviewHandler(CameraPreview cameraPreview) {
		this.preview = cameraPreview;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// hide the scale animation image
		case 1: {
			preview.hideScaleAnimImage();
			break;
		}
		// show the scale animation image with the last frame
		case 2: {
			preview.showScaleAnimImage();

			// With no captured frame there is nothing to show, so the preview is set back to its
			// last frame mode and the image view stays invisible.
			if (preview.glPreview.captureBitmap != null) {
				preview.scaleAnimView.setImageBitmap(preview.glPreview.captureBitmap);
			} else {
				int mode = preview.glPreview.getLastFrameMode();
				preview.glPreview.setFrameMode(mode);
				preview.scaleAnimView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// zoom mode changed
		case 3: {
			preview.startModeChangeScaleAnim();
			break;
		}
		// filter mode changed: flip the last frame
		case 4: {
			int centerX = preview.glPreview.getGLPreviewWidth() / 2;
			int centerY = preview.glPreview.getGLPreviewHeight() / 2;
			Rotate3dAnimation rotation = new Rotate3dAnimation(0, 180, centerX,
					centerY, 2500.0f, -50);
			rotation.setDuration(500);
			// Fill-after keeps the view at 180 degrees until PreviewFrameAnimationListener clears
			// the animation when it ends.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateDecelerateInterpolator());
			rotation.setAnimationListener(new PreviewFrameAnimationListener(
					this));
			preview.scaleAnimView.startAnimation(rotation);
			break;
		}
		default: {
			break;
		}
		}
	}

}
