/*
 * Counts timer seconds: each message 1 increments elapsedSeconds, shows it formatted and reposts
 * itself one second later while the view is running, so clearing running ends the chain.
 */
package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;

class TimerTickHandler extends Handler {
	
	final TimerView timerView;
	
	TimerTickHandler(TimerView view){
		timerView = view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			timerView.elapsedSeconds++;
			timerView.setText(timerView.formatTime(timerView.elapsedSeconds));
			if (timerView.running)
				timerView.tickHandler.sendMessageDelayed(
						timerView.tickHandler.obtainMessage(1),
						1000l);
			break;
		}
	}
	
}
