/*
 * Draws a focus image centred on the last focused rectangle, scaled by currentScale, and swaps
 * that image when the focus result arrives. startFocus cancels a running timeoutThread, sets
 * visibility from the success flag, reloads the focusing image, sets the scale just above
 * baseScale and starts a new AlphaPulseThread on this view. setFocused then switches the camera to
 * continuous-picture focus and replaces the image with the focused or unfocused one.
 */
package com.galnovik.camera.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Parameters;
import android.util.AttributeSet;
import android.view.View;

import com.galnovik.camera.R;
import com.galnovik.camera.util.CameraManager;

/**
 * to show the focus frame when focusing
 * 
 * 
 */
public class DrawingView extends View {

	final int timeoutMillis = 2000;

	Bitmap focusBitmap;

	boolean visible = false;
	private Paint paint;

	DelayedHideThread timeoutThread;
	AlphaPulseThread focusThread;
	Point focusCenter;

	float currentScale = 1.2f;
	float maxScale = 1.3f;
	float baseScale = 1.0f;

	/**
	 * Read from the image decoded in init only; every later image is drawn into a rectangle sized
	 * from these values.
	 */
	int bitmapWidth = 0;
	int bitmapHeight = 0;
	boolean focusLocked = false;

	public DrawingView(Context context) {
		super(context);
		init();
	}

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(0xff00ff00);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2f);
		visible = false;
		focusThread = new AlphaPulseThread(this);
		timeoutThread = new DelayedHideThread(this, timeoutMillis);
		focusBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.index_icon_focusing);
		bitmapHeight = focusBitmap.getHeight();
		bitmapWidth = focusBitmap.getWidth();
	}

	/**
	 * hide the focus frame
	 */
	public void hide() {
		visible = false;
		this.invalidate();
	}

	/**
	 * show the focus frame at the center of the focused rect
	 * 
	 * @param success
	 * @param focusedRect
	 */
	public void startFocus(boolean success, Rect focusedRect) {
		if (timeoutThread.isAlive())
			timeoutThread.cancel();
		visible = success;
		// Integer midpoint of the rectangle; visible becomes true only in this method, next to
		// this assignment, so onDraw always has a centre.
		focusCenter = new Point((focusedRect.left + focusedRect.right) / 2,
				(focusedRect.top + focusedRect.bottom) / 2);

		focusBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.index_icon_focusing);
		currentScale = baseScale + 0.01f;
		focusThread = new AlphaPulseThread(this);
		focusThread.start();

	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {

		if (visible) {
			// E.g. a 100x80 image at scale 1.2 gives 120x96, drawn from 60 pixels left to 60 right
			// and 48 above to 48 below focusCenter.
			int scaledWidth = (int) (currentScale * bitmapWidth);
			int scaledHeight = (int) (currentScale * bitmapHeight);

			RectF rect = new RectF(focusCenter.x - scaledWidth / 2, focusCenter.y
					- scaledHeight / 2, focusCenter.x + scaledWidth / 2, focusCenter.y
					+ scaledHeight / 2);
			canvas.drawBitmap(focusBitmap, null, rect, paint);

		}

	}

	/**
	 *  set if the previewed frame is in focus, to show the correct focus image
	 * @param focused focused or not
	 */
	public void setFocused(final boolean focused) {
		CameraManager.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

		 // The old image is recycled before the new one is decoded, so its pixel memory is
		 // released right away instead of waiting for the collector.
		 if (focusBitmap != null) {
			 focusBitmap.recycle();
			 focusBitmap = null;
		 }

		 if (focused) {
			 focusBitmap = BitmapFactory.decodeResource(this.getResources(),
					 R.drawable.index_icon_focusing_ok);
		 } else {
			 focusBitmap = BitmapFactory
					 .decodeResource(this.getResources(),
							 R.drawable.index_icon_focusing_off);
		 }
		
		 this.invalidate();
	}
}
