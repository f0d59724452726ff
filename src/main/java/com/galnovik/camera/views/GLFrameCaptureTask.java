/*
 * Captures the current camera preview frame into an RGB_565 Bitmap on the GL thread, then restarts
 * the preview. It draws the camera texture into a framebuffer, applies the selected filter shifted
 * by yOffset, reads the pixels back and stores them as the preview's captureBitmap, replacing any
 * earlier one. A lastFrameMode other than 2 or 3 skips drawing and reading but still recycles the
 * old bitmap and restarts.
 */
package com.galnovik.camera.views;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ShortBuffer;

class GLFrameCaptureTask implements Runnable {
	final GLCameraPreview preview;

	GLFrameCaptureTask(GLCameraPreview preview) {
		this.preview = preview;
	}
	@Override
	public void run() {
		// mode 2 renders the full frame, mode 3 a vertically centred square
		if(preview.lastFrameMode == 2){
			// The framebuffer pass uses an unshifted full viewport; only the filter pass and the
			// read-back are shifted by yOffset.
			GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
			preview.renderer.drawToFramebuffer(preview.textureIds[0], preview.vertexBuffer, preview.fullTexBuffer);
			GLES20.glViewport(0, 0+preview.yOffset, preview.previewWidth, preview.previewHeight);
			preview.renderer.applyFilter(preview.vertexBuffer, preview.gridTexBuffer, preview.filterTypeIndex, true);
		}else if(preview.lastFrameMode == 3) {
			GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
			preview.renderer.drawToFramebuffer(preview.textureIds[0], preview.vertexBuffer, preview.fullTexBuffer);
			// The square is previewWidth on each side and centred in the height: for example, 1080
			// by 1920 with yOffset 0 gives y = (1920 - 1080) / 2 = 420.
			GLES20.glViewport(0, preview.yOffset + (preview.previewHeight-preview.previewWidth)/2, preview.previewWidth, preview.previewWidth);
			preview.renderer.applyFilter(preview.vertexBuffer, preview.squareTexBuffer, preview.filterTypeIndex, true);
		}

		// Recycling frees the previous capture's pixel memory before a new bitmap replaces it.
		if (null != preview.captureBitmap) {
			preview.captureBitmap.recycle();
			preview.captureBitmap = null;
		}
		if(preview.lastFrameMode == 2){
			// One short per pixel matches GL_UNSIGNED_SHORT_5_6_5, so the buffer holds exactly
			// width times height pixels for copyPixelsFromBuffer.
			preview.pixelBuffer = ShortBuffer.allocate(preview.previewWidth * preview.previewHeight);
			preview.pixelBuffer.position(0);
			GLES20.glReadPixels(0, 0+preview.yOffset, preview.previewWidth, preview.previewHeight, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, preview.pixelBuffer);
			preview.captureBitmap = Bitmap.createBitmap(preview.previewWidth, preview.previewHeight, Bitmap.Config.RGB_565);
			preview.captureBitmap.copyPixelsFromBuffer(preview.pixelBuffer);
		}else if(preview.lastFrameMode == 3) {
			preview.pixelBuffer = ShortBuffer.allocate(preview.previewWidth * preview.previewWidth);
			preview.pixelBuffer.position(0);
			GLES20.glReadPixels(0, preview.yOffset + (preview.previewHeight-preview.previewWidth)/2, preview.previewWidth, preview.previewWidth, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, preview.pixelBuffer);
			preview.captureBitmap = Bitmap.createBitmap(preview.previewWidth, preview.previewWidth, Bitmap.Config.RGB_565);
			preview.captureBitmap.copyPixelsFromBuffer(preview.pixelBuffer);
		}

		// The clear and restart sit between showing the frame image and flipping it.
		preview.imageViewAnimCallback.showScaleAnimImage();
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		preview.restartPreview();
		preview.imageViewAnimCallback.flipScaleAnimImage();

	}
}
