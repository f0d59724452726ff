/*
 * Keeps the activity in immersive full screen: when the navigation bar shows it sets the flag and
 * calls setFullscreen again, and otherwise it clears the flag.
 */
package com.galnovik.camera;

import android.view.View;

/* package */ class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    final MainActivity activity;

    SystemUiListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Navigation bar shown again: go back to full screen.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            activity.immersiveMode = true;
            activity.setFullscreen();
        } else {
            activity.immersiveMode = false;
        }
    }
}
