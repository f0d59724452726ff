/*
 * Task whose run stops video recording through the activity.
 */
package com.galnovik.camera;

/* package */ class InitRunnable implements Runnable {
    final MainActivity activity;

    InitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 先停止视频拍摄
        activity.stopVideoRecording();
    }
}
