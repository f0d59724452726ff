/*
 * Reacts to continuous-autofocus movement by drawing a full-screen focus indicator when the lens
 * starts moving and marking it focused when it stops.
 */
package com.galnovik.camera;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;

/* package */ @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {
    final MainActivity activity;

    AutoFocusMoveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        // Movement is ignored in camera mode 0 and while the filter grid is shown.
        if (activity.cameraMode != 0 && !activity.filterVisible) {
            // The first movement start after a tap focus is swallowed and clears the flag, so the
            // tap's own indicator is not replaced by a full-screen one.
            if (start && activity.tapFocusing) {
                activity.tapFocusing = false;
                return;
            }
            if (start) {
                if (activity.focusDrawingView != null) {
                    activity.focusDrawingView.startFocus(true,
                            new Rect(0, 0, activity.screenWidth, activity.screenHeight));
                }
            } else if (activity.focusDrawingView != null) {
                activity.focusDrawingView.setFocused(true);
            }
        }
    }
}
