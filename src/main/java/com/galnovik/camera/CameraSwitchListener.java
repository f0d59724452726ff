/*
 * Responds to preview state changes. After a reset it stores the current camera id, resizes
 * pictures for the chosen filter in mode 1 and refreshes the flash icon on the UI thread. After a
 * mode change it rebuilds the preview matrix and attaches a focus-movement listener, or shows an
 * open-error dialog.
 */
package com.galnovik.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.FocusMath;
import com.galnovik.camera.views.PreviewStateListener;

/* package */ class CameraSwitchListener implements PreviewStateListener {
    final MainActivity activity;

    CameraSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReset() {
        activity.preferences.putInt("lastCameralId", CameraManager.cameraId);
        // 在此设置图片大小
        if (activity.cameraMode == 1) {
            CameraManager.setPictureSizeByType(activity.filterType);
        }
        activity.runOnUiThread(new StartPreviewRunnable(this));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onModeChanged(boolean success, int id) {
        if (success) {
            FocusMath.invertMatrix(activity.previewMatrix, activity.screenHeight, activity.screenWidth);
            // Focus-movement callbacks exist from API 16 on.
            if (Build.VERSION.SDK_INT >= 16) {
                Camera camera = CameraManager.getCamera();
                if (camera != null) {
                    camera.setAutoFocusMoveCallback(new AutoFocusMoveListener(activity));
                }
            }
        } else {
            // Only a failure with id 0 shows the error dialog; failures with other ids are silent.
            if(id == 0) {
                activity.runOnUiThread(new OpenErrorRunnable(this));
            }
        }
    }
}
