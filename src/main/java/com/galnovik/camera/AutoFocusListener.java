/*
 * Forwards the result of each camera autofocus pass to the activity's focus indicator, doing
 * nothing while that view is null.
 */
package com.galnovik.camera;

import android.hardware.Camera;

/* package */ class AutoFocusListener implements Camera.AutoFocusCallback{
    final MainActivity activity;

    AutoFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if(activity.focusDrawingView != null) {
            activity.focusDrawingView.setFocused(success);
        }
    }
}
