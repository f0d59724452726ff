package com.galnovik.camera.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * listener for item click listener
 * 
 */
class FilterItemClickListener implements AdapterView.OnItemClickListener {
	final CameraFilterChoiceGrideView gridView;
	private final int cameraMode;

	/**
	 * Each opening of the grid gets its own instance; cameraMode tells the shared
	 * SelectionListener which layout is showing.
	 */
	FilterItemClickListener(CameraFilterChoiceGrideView gridView,
			int cameraMode) {
		this.gridView = gridView;
		this.cameraMode = cameraMode;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// gridView.listener is read on every click; clicks do nothing while it is null.
		if (gridView.listener != null) {
			gridView.listener.onSelectionChanged(position, cameraMode);
		}
	}
}
