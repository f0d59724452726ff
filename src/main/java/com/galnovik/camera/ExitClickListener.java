/*
 * Click handler that dismisses the given dialog and then finishes the activity, closing the camera
 * screen.
 */
package com.galnovik.camera;

import android.view.View;

/* package */class ExitClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final BottomDialog dialog;

    ExitClickListener(MainActivity activity, BottomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
