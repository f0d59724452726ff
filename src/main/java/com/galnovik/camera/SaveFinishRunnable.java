/*
 * Runs after a file is saved. While recording has a start time in mode 0 it only re-enables the
 * gallery preview; otherwise it records the file as the newest media, stores its path in
 * preferences and shows its thumbnail.
 */
package com.galnovik.camera;

import android.net.Uri;

/* package */ class SaveFinishRunnable implements Runnable{
    final MainActivity activity;
    private final String filePath;
    private final String mimeType;

    SaveFinishRunnable(MainActivity activity, String filePath, String mimeType) {
        this.activity = activity;
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    @Override
    public void run() {
        if ((activity.recordStartTime != 0) && (activity.cameraMode == 0)) {
            activity.galleryPreview.setEnabled(true);
        } else {
            activity.lastMediaUri = Uri.parse("file://" + filePath);
            activity.preferences.putString("lastSaveFilePath", filePath);
            activity.mimeType = mimeType;
            activity.showThumbnail(filePath, true);
        }
    }
}
