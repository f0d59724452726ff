/*
 * Hides the view after sleeping delayMillis unless cancel was called first; cancel sets the view
 * hidden itself but does not invalidate it.
 */
package com.galnovik.camera.views;

class DelayedHideThread extends Thread {
	long delayMillis = 0l;
	boolean cancelled = false;
	final DrawingView view;

	public DelayedHideThread(DrawingView view, long delayMillis) {
		this.view = view;
		this.delayMillis = delayMillis;
	}

	public void cancel() {
		cancelled = true;
		view.visible = false;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!cancelled) {
			view.visible = false;
			view.postInvalidate();
		}

	}
}
