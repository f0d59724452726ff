/*
 * Converts between preview coordinates and a -1000..1000 focus-area space. buildFocusMatrix maps
 * that space onto a rectangle, and invertMatrix inverts such a mapping so that rectangle
 * coordinates map back into focus-area space. getTapArea uses such a matrix to turn a tap point
 * into a square focus area.
 */
package com.galnovik.camera.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class FocusMath {
	/**
	 * The square's side is one eighth of the longer preview side, e.g. 240 for a 1920x1080
	 * preview.
	 */
	private static int getFocusSize(int mPreviewWidth, int mPreviewHeight) {
		int r = Math.max(mPreviewHeight, mPreviewWidth);
		return r / 8;
	}

	public static int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	public static Rect getTapArea(int x, int y, float multiple,
			int mPreviewWidth, int mPreviewHeight, Matrix mMatrix) {
		int bestSize = getFocusSize(mPreviewWidth, mPreviewHeight);
		int areaSize = ((int) (bestSize * multiple));
		// Only the top-left corner is clamped. E.g. a tap at x=100 with a 360 area gives left =
		// clamp(-80, 0, 1080) = 0 and right = 360.
		int left = clamp(x - areaSize / 2, 0, mPreviewHeight);
		int top = clamp(y - areaSize / 2, 0, mPreviewWidth);

		RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
		mMatrix.mapRect(rectF);
		Rect rect = new Rect();
		rectFToRect(rectF, rect);
		return rect;
	}

	public static RectF toRectF(Rect r) {
		return new RectF(r.left, r.top, r.right, r.bottom);
	}

	public static void invertMatrix(Matrix matrix, int width, int height) {
		if (height == 0 || width == 0) {
			return;
		}
		Matrix matrix1 = new Matrix();
		// The rectangle is height wide and width tall to match the fixed 90-degree rotation; a
		// zero size returns above and leaves the matrix untouched.
		setFocusMatrix(matrix1, new Rect(0, 0, height, width));
		matrix1.invert(matrix);
	}

	public static void setFocusMatrix(Matrix matrix, Rect rect) {
		buildFocusMatrix(matrix, false, 90, rect);
	}

	public static void buildFocusMatrix(Matrix matrix, boolean mirror,
			int displayOrientation, Rect rect) {
		matrix.setScale(mirror ? -1 : 1, 1.0f);
		matrix.postRotate(displayOrientation);

		Matrix matrix1 = new Matrix();
		RectF mapToRect = new RectF(-1000, -1000, 1000, 1000);
		RectF rectf = toRectF(rect);
		matrix1.setRectToRect(mapToRect, rectf, Matrix.ScaleToFit.FILL);
		// setConcat applies the mirror and rotation first, then scales -1000..1000 onto rect.
		matrix.setConcat(matrix1, matrix);
	}

	public static void rectFToRect(RectF rectF, Rect rect) {
		rect.left = Math.round(rectF.left);
		rect.top = Math.round(rectF.top);
		rect.right = Math.round(rectF.right);
		rect.bottom = Math.round(rectF.bottom);
	}

}
