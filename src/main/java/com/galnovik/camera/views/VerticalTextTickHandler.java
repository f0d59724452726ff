/*
 * Advances the vertical text clock: each message 0 that arrives while running adds one to
 * elapsedTime, shows it formatted and asks the view to schedule the next tick.
 */
package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;

class VerticalTextTickHandler extends Handler {

	final VerticalTextView textView;

	VerticalTextTickHandler(VerticalTextView view) {
		textView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && textView.running) {
			textView.elapsedTime++;
			textView.setText(textView.formatTime(textView.elapsedTime));
			textView.scheduleTick();
		}
	}

};
