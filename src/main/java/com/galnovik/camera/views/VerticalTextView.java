package com.galnovik.camera.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Just to show a text view that can vertically show(from top to bottom)
 * when timing the record case
 */
public class VerticalTextView extends TextView {
	int elapsedTicks = 0;
	long elapsedTime = 0;
	boolean running = false;
	@SuppressLint("HandlerLeak")
	Handler tickHandler = new VerticalTextTickHandler(this);

	boolean rotateClockwise;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A gravity from the layout has been worked out by setGravity already, and a BOTTOM one is
		// TOP by now; only the default gravity is left to work out.
		if (attrs == null || attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "gravity") == null) {
			updateOrientation();
		}
	}

	/**
	 * format the seconds as [hh:]mm:ss
	 */
	final String formatTime(long ticks) {
		long minutes = ticks / 60;
		long hours = minutes / 60;
		long seconds = ticks - minutes * 60;
		minutes -= hours * 60;
		StringBuilder builder = new StringBuilder();
		if (hours > 0) {
			if (hours < 10) {
				builder.append('0');
			}
			builder.append(hours);
			builder.append(':');
		}
		if (minutes < 10)
			builder.append('0');
		builder.append(minutes);
		builder.append(':');

		if (seconds < 10) {
			builder.append('0');
		}
		builder.append(seconds);
		return builder.toString();
	}

	final void scheduleTick() {
		setCompoundDrawables(null, null, null, null);
		// reset removes messages with what 0 only, so the tick must keep that code.
		Message msg = tickHandler.obtainMessage(0);
		tickHandler.sendMessageDelayed(msg, 1000);
	}

	private void updateOrientation() {
		int g = getGravity();
		// BOTTOM becomes TOP plus counter-clockwise drawing, so after rotating the text starts at
		// the bottom edge; every other gravity draws clockwise.
		if (Gravity.isVertical(g) && (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((g & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
			rotateClockwise = false;
		} else {
			rotateClockwise = true;
		}
	}

	/**
	 * start the time start
	 */
	public void start() {
		if (!running) {
			running = true;
			scheduleTick();
		}
	}

	/**
	 * reset
	 */
	public void reset() {
		running = false;
		elapsedTime = 0;
		this.setText(formatTime(elapsedTime));
		tickHandler.removeMessages(0);
	}

	/**
	 * @return is the timer running or not
	 */
	public boolean getStatus() {

		return running;
	}

	/**
	 * @return the time long
	 */
	public long getTimeToNow() {
		return elapsedTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		canvas.save();

		if (rotateClockwise) {
			// Shift right by the width, then turn 90 degrees so the text reads from top to bottom.
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			// Shift down by the height, then turn -90 degrees so the text reads from bottom to
			// top.
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}

		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

		getLayout().draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with width and height swapped, then swaps the result, since the text is drawn
		// rotated.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		if ((visibility == View.GONE || visibility == View.INVISIBLE) && running)
			this.reset();
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
		// Orientation is worked out again on every gravity change.
		updateOrientation();
		invalidate();
	}
}
