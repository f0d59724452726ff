package com.galnovik.camera.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * listener for item click listener
 * 
 */
class FilterItemClickListener implements AdapterView.OnItemClickListener {
	final CameraFilterChoiceGrideView gridView;
	private final int groupIndex;

	/**
	 * Each grid gets its own instance; groupIndex tells the grids apart for one shared
	 * SelectionListener.
	 */
	FilterItemClickListener(CameraFilterChoiceGrideView CameraFilterChoiceGrideView,
			int groupIndex) {
		gridView = CameraFilterChoiceGrideView;
		this.groupIndex = groupIndex;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// gridView.listener is read on every click; clicks do nothing while it is null.
		if (gridView.listener != null) {
			gridView.listener.onSelectionChanged(position, groupIndex);
		}
	}
}
