/*
 * Relays capture lifecycle events: preparing posts message 4 so the handler toggles the bottom
 * controls, and completion marks the filters visible and, outside mode 0, shows the filter grid.
 */
package com.galnovik.camera;

import com.galnovik.camera.views.CaptureLifecycleListener;

/* package */ class ControlListener implements CaptureLifecycleListener{
    final MainActivity activity;

    ControlListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared() {
        activity.handler.sendEmptyMessage(4);
    }

    @Override
    public void onCompleted() {
        activity.filterVisible = true;
        if (activity.cameraMode != 0) {
            activity.filterGrid.showFilterChoices(activity.cameraMode);
        }
    }
}
