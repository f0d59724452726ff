/*
 * Callbacks for the preparation and completion stages of a capture.
 */
package com.galnovik.camera.views;

public interface CaptureLifecycleListener {
	void onPrepared();
	void onCompleted();
}
