package com.galnovik.camera.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A timer to show the time past when recording video
 * 
 */
public class TimerView extends TextView {
	long elapsedSeconds = 0;
	Handler tickHandler = new TimerTickHandler(this);
	boolean running = false;

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setGravity(Gravity.CENTER);
	}

	/**
	 * to reader the format string
	 * 
	 * @param timerValue
	 *            the time from zero
	 * @return the formatted string
	 */
	final String formatTime(long timerValue) {
		// Seconds to [hh:]mm:ss, e.g. 3725 gives "01:02:05" and 65 gives "01:05"; 100 hours or
		// more prints all digits.
		long minutes = timerValue / 60;
		long hours = minutes / 60;
		long seconds = timerValue - minutes * 60;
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

	/**
	 * start the time start
	 */
	public void start() {
		if (!running) {
			running = true;
			this.setText(formatTime(0));
			// reset removes messages with what 1 only, so the tick must keep that code.
			Message msg = tickHandler.obtainMessage(1);
			tickHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * reset to zero
	 */
	public void reset() {
		running = false;
		elapsedSeconds = 0;
		this.setText(formatTime(elapsedSeconds));
		tickHandler.removeMessages(1);
	}

	/**
	 * @return if the timer case is running
	 */
	public boolean getStatus() {
		return running;
	}

	/**
	 * @return the time long
	 */
	public long getTimeToNow() {
		return elapsedSeconds;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Hiding the view stops the timer and sets it back to zero.
		if ((visibility == View.GONE || visibility == View.INVISIBLE) && running)
			this.reset();
	}

}
