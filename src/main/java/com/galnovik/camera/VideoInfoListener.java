/*
 * Watches recorder info events; when the maximum recording duration is reached it shows a toast
 * and returns to the camera controls through showCameraUi, and it ignores all other events.
 */
package com.galnovik.camera;

import android.media.MediaRecorder;

/* package */ class VideoInfoListener implements MediaRecorder.OnInfoListener {
    final MainActivity activity;

    VideoInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            activity.showToast(activity.getResources().getString(R.string.camera_video_longTime2End));
            activity.showCameraUi();
        }
    }
}
