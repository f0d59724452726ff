/*
 * Builds each frame's matrix with a graphics Camera created in initialize, so initialize must run
 * before applyTransformation. The angle moves linearly with interpolated time while the depth
 * follows a half sine, and the two pivot translations move the turn's axis from the view's origin
 * to the given centre.
 */
package com.galnovik.camera.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view about the vertical axis through (centerX, centerY) from one angle to another,
 * receding by up to depthZ half way through the turn.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final float cameraZ;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, float cameraZ) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.cameraZ = cameraZ;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
		camera.setLocation(0, 0, cameraZ);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		// At time 0 and 1 the sine is 0 and at 0.5 it is 1, so the view is flat at both ends and
		// deepest, by depthZ, mid-turn.
		camera.translate(0, 0, depthZ * (float) Math.sin(Math.PI * interpolatedTime));
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
