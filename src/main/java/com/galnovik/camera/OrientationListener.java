package com.galnovik.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import com.galnovik.camera.util.CameraUtils;

/* package */ class OrientationListener extends OrientationEventListener {
    final MainActivity activity;
    /**
     * Starts as unknown, so the first valid reading always rotates the UI.
     */
    int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public OrientationListener(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Unknown means the device is flat; the previous rotation is kept.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.

        activity.displayRotation = CameraUtils.roundOrientation(orientation, activity.displayRotation);
        // The UI rotates only when the rounded rotation changes, not on every sensor event.
        if (lastOrientation != activity.displayRotation) {
            /* 图库预览控件旋转 */
            activity.galleryPreview.rotateImages(activity.displayRotation, true);
            activity.shutterButton.rotateTo(activity.displayRotation, true);
            activity.filterButton.rotateTo(activity.displayRotation, true);
            activity.flashButton.rotateTo(activity.displayRotation, true);
            activity.switchCameraButton.rotateTo(activity.displayRotation, true);
            // updateModeBars receives the previous rotation, so lastOrientation is updated only
            // after it.
            activity.updateModeBars(lastOrientation);
            lastOrientation = activity.displayRotation;
        }
    }
}
