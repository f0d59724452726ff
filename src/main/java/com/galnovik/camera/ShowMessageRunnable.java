/*
 * Task that shows its stored message as a toast through the activity when run.
 */
package com.galnovik.camera;

/* package */ class ShowMessageRunnable implements Runnable {
    final MainActivity activity;
    private final String message;

    ShowMessageRunnable(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.showToast(message);
    }
}
