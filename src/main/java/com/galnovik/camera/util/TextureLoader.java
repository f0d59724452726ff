package com.galnovik.camera.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureLoader {

	/**
	 * Generates a texture, binds it to target, linear and clamped, and returns its id.
	 */
	public static int createTexture(int target) {
		int[] textureIds = new int[1];
		GLES20.glGenTextures(1, textureIds, 0);
		GLES20.glBindTexture(target, textureIds[0]);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return textureIds[0];
	}

	/**
	 * Uploads the bitmap into a new 2D texture, linear and clamped, and returns its id.
	 */
	public static int loadTexture(Bitmap bitmap) {
		int textureId = createTexture(GLES20.GL_TEXTURE_2D);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return textureId;
	}
}
