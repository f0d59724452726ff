package com.galnovik.camera.views;

/**
 * index is the position within the grid, cameraMode the mode the grid was opened in.
 */
public interface SelectionListener {
	void onSelectionChanged(int index, int cameraMode);
}
