package com.galnovik.camera.views;

/**
 * Receives the new index as a plain int; no range is enforced here.
 */
public interface ProgressListener {
	void onIndexChanged(int index);
}
