package com.galnovik.camera.views;

/**
 * index is the position within a grid, groupIndex which grid it belongs to.
 */
public interface SelectionListener {
	void onSelectionChanged(int index, int groupIndex);
}
