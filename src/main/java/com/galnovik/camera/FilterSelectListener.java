/*
 * Applies a chosen filter: clears the filter-visible flag, updates the preview, resizes pictures
 * only when the type actually changes, and keeps the type in memory and in preferences.
 */
package com.galnovik.camera;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.views.SelectionListener;

/* package */ class FilterSelectListener implements SelectionListener {
    final MainActivity activity;

    FilterSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int type, int cameraMode) {
        activity.filterVisible = false;
        activity.cameraPreview.setFilterType(type);
        activity.cameraPreview.setModeForPosition(cameraMode);
        if (activity.filterType != type) {
            CameraManager.setPictureSizeByType(type);
        }
        activity.filterType = type;
        activity.preferences.putInt("filterType", type);
    }
}
