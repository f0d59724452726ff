package com.galnovik.camera;

import com.galnovik.camera.views.ProgressListener;

/* package */ class ModeChangeListener implements ProgressListener{
    final MainActivity activity;

    ModeChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        // Uses the old mode before it is overwritten: 1 to 2 calls onSwipeFromPosition, 2 to 1
        // calls onSwipeToPosition, 2 to 0 calls neither.
        if (activity.cameraMode == 0
                || (activity.cameraMode == 1 && index == 2)) {
            activity.cameraPreview.onSwipeFromPosition(index);
        } else if (activity.cameraMode == 1
                || (activity.cameraMode == 2 && index == 1)) {
            activity.cameraPreview.onSwipeToPosition(index);
        }
        activity.cameraMode = index;
        // The new index doubles as the handler message code.
        activity.handler.sendEmptyMessage(index);
    }
}
