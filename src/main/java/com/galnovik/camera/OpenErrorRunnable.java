/*
 * Shows the camera-open error dialog with its title and text strings; the preview listener posts
 * it to the UI thread when opening fails.
 */
package com.galnovik.camera;

/* package */ class OpenErrorRunnable implements Runnable {
    final CameraSwitchListener listener;

    OpenErrorRunnable(CameraSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.showErrorDialog(listener.activity.getResources().getString(R.string.camera_error_openErrorTitle),
                listener.activity.getResources().getString(R.string.camera_error_openErrorContent));
    }
}
