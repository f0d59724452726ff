package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * The implement of Image view after captured. can be rotated(because the phone
 * can be rotated while taking photo). In onDraw, the picture is scaled down
 * to fit the view when the scale type is FIT_CENTER.
 * 
 */
public class RotateImageView extends DimmableImageView {

	// The degree that is actually shown on the display.
	private int displayDegree = 0;
	/**
	 * displayDegree at the moment the current animation started.
	 */
	private int startDegree = 0;
	// The current degree that the UI component should rotate to.
	private int targetDegree = 0;

	/**
	 * True to turn with increasing degrees, false to turn backwards.
	 */
	private boolean positiveDirection = false;

	// If animation is used for the rotation.
	private boolean animate = true;

	private long animStartTime = 0;
	private long animEndTime = 0;

	/**
	 * To hold the image captured
	 */
	private Bitmap thumbnail;

	private Drawable[] drawables;
	private TransitionDrawable transition;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * set the rotation of the image if needed to be rotated
	 * 
	 * @param degree
	 *            the degree the image should rotate to
	 * @param animate
	 *            if the rotation should have an animation
	 */
	public void rotateTo(int degree, boolean animate) {
		this.animate = animate;
		// Normalises into 0..359, e.g. -90 gives 270, -360 gives 0, 450 gives 90.
		if (degree >= 0) {
			degree = degree % 360;
		} else {
			degree = (degree % 360 + 360) % 360;
		}
		if (degree != targetDegree) {
			targetDegree = degree;
			if (this.animate) {
				startDegree = displayDegree;
				animStartTime = AnimationUtils.currentAnimationTimeMillis();
				// Picks the shorter way round, keeping diff in -179..180: from 350 to 10 gives
				// +20, from 10 to 350 gives -20.
				int diff = targetDegree - displayDegree;
				if (diff < 0)
					diff += 360;
				if (diff > 180)
					diff -= 360;
				positiveDirection = (diff >= 0);
				// The turn runs at 270 degrees per second; 90 degrees takes 333 ms.
				animEndTime = animStartTime + Math.abs(diff) * 1000 / 270;
			} else {
				displayDegree = targetDegree;
			}
			invalidate();
		}
	}

	protected int getDegree() {
		return targetDegree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;

		Rect bounds = drawable.getBounds();
		int w = bounds.right - bounds.left;
		int h = bounds.bottom - bounds.top;

		if (w == 0 || h == 0)
			return; // nothing to draw

		if (displayDegree != targetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < animEndTime) {
				// After 100 ms the image has turned 27 degrees from startDegree.
				int deltaTime = (int) (time - animStartTime);
				int degree = startDegree +
						(positiveDirection ? 270 * deltaTime / 1000
								: -270 * deltaTime / 1000);
				// Wraps back into 0..359 since the turn may cross 0.
				degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
				displayDegree = (degree);
				// Keeps redrawing until animEndTime, then snaps to targetDegree.
				invalidate();
			} else {
				displayDegree = targetDegree;
			}
		}

		int pl = getPaddingLeft();
		int pr = getPaddingRight();
		int pt = getPaddingTop();
		int pb = getPaddingBottom();

		int viewWidth = getWidth() - pl - pr;
		int viewHeight = getHeight() - pt - pb;
		int saveCount = canvas.getSaveCount();
		// FIT_CENTER only shrinks the drawable to fit; it is never enlarged.
		if (this.getScaleType() == ImageView.ScaleType.FIT_CENTER
				&& (viewWidth < w || viewHeight < h)) {
			float scalar = Math.min((float) viewWidth / w,
					(float) viewHeight / h);
			canvas.scale(scalar, scalar, viewWidth / 2f, viewHeight / 2f);
		}
		// Order matters: move the origin to the content centre, rotate there, then shift back by
		// half the drawable so it stays centred.
		canvas.translate(pl + viewWidth / 2, pt + viewHeight / 2);
		canvas.rotate(-displayDegree);
		canvas.translate(-w / 2, -h / 2);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * set the bitmap, if the bitmap is not null, an image will show, else the
	 * RotateImageView will be hided.
	 * 
	 * @param bitmap
	 *            the image captured by camera
	 */
	public void setBitmap(Bitmap bitmap) {
		// Dropping the drawables means the next bitmap is shown without a transition.
		if (bitmap == null) {
			thumbnail = null;
			drawables = null;
			setImageDrawable(null);
			this.setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			// The thumbnail size comes from the layout params minus padding.
			thumbnail = ThumbnailUtils.extractThumbnail(bitmap, lp.width
					- this.getPaddingLeft() - this.getPaddingRight(), lp.height
					- this.getPaddingTop() - this.getPaddingBottom());
			// With a previous image and animation on, the old image cross-fades into the new one
			// over 500 ms.
			if (drawables != null && animate) {
				// animation starting from this bitmap at full opacity
				drawables[0] = drawables[1];
				drawables[1] = new BitmapDrawable(this.getContext()
						.getResources(), thumbnail);
				transition = new TransitionDrawable(drawables);
				this.setImageDrawable(transition);
				transition.startTransition(500);

			} else {
				drawables = new Drawable[2];
				drawables[1] = new BitmapDrawable(this.getContext()
						.getResources(), thumbnail);
				this.setImageDrawable(drawables[1]);
			}
			this.setVisibility(View.VISIBLE);
		}
	}
}
