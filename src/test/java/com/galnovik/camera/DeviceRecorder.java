/*
 * Robolectric shadow of MediaRecorder whose two static switches make prepare or stop throw before
 * the default shadow behaviour runs.
 */
package com.galnovik.camera;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

/**
 * The device's recorder, which a test can make fail to prepare or to stop.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
	/**
	 * Static, so a switch holds for every recorder until it is set back; a failed prepare throws
	 * IllegalStateException wrapping an IOException.
	 */
	static boolean failPrepare = false;
	static boolean failStop = false;

	@Implementation
	@Override
	protected void prepare() {
		if (failPrepare) {
			throw new IllegalStateException(new IOException("no encoder"));
		}
		super.prepare();
	}

	@Implementation
	@Override
	protected void stop() {
		if (failStop) {
			throw new RuntimeException("stop failed");
		}
		super.stop();
	}
}
