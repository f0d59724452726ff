/*
 * Refreshes the activity's flash icon; posted to the UI thread after a camera reset.
 */
package com.galnovik.camera;

/* package */class StartPreviewRunnable implements Runnable {
    final CameraSwitchListener listener;

    StartPreviewRunnable(CameraSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.updateFlashIcon();
    }
}
