/*
 * Pulses the shared DrawingView scale on a background thread, growing 0.02 per 50 ms tick until
 * maxScale, then shrinking 0.05 per tick, and then schedules a delayed hide.
 */
package com.galnovik.camera.views;

class AlphaPulseThread extends Thread {
	boolean running = true;

	final DrawingView view;

	int step = 0;

	AlphaPulseThread(DrawingView view) {
		this.view = view;
	}

	@Override
	public void run() {
		running = true;
		// If currentScale starts at or below baseScale, no tick runs and the hide is scheduled at
		// once.
		while (view.currentScale > view.baseScale && running) {
			try {
				Thread.sleep(50);
				if (step == 0) {
					view.currentScale = (float) (view.currentScale + 0.02);
				} else {
					view.currentScale = (float) (view.currentScale - 0.05);
				}
				view.postInvalidate();
				if (view.currentScale >= view.maxScale) {
					step = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		view.timeoutThread = new DelayedHideThread(view, view.timeoutMillis);
		view.timeoutThread.start();
	}
}
