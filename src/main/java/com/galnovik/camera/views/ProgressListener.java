package com.galnovik.camera.views;

/**
 * Receives progress as a plain int; no range is enforced here.
 */
public interface ProgressListener {
	void onProgress(int progress);
}
