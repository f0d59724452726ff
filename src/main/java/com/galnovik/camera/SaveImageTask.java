/*
 * Saves one captured picture in the background and reports it. doInBackground crops square-flagged
 * pictures and applies the picture's filter unless its type is 4. It then writes the file with its
 * EXIF orientation and returns the path, or null on failure. handleSaveResult then runs on the
 * main thread: it notifies the callback, passes the file to CameraUtils.scanFile and lowers the
 * service's pending-save count. It stops the service once nothing is pending and no client is
 * bound.
 */
package com.galnovik.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.galnovik.camera.model.PictureData;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.ExifOrientationWriter;
import com.galnovik.camera.util.ImageUtils;
import com.galnovik.camera.util.LogWriter;

import java.io.File;
import java.io.FileOutputStream;

/* package */ class SaveImageTask extends AsyncTask<PictureData, Void, String> {
    final MediaSaveService service;
    PictureData imageData;
    LogWriter callback;

    public SaveImageTask(MediaSaveService service, LogWriter callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Counted on the main thread, where every decrement runs too. Every path through
        // handleSaveResult decrements this counter exactly once.
        service.pendingSaves++;
    }

    @Override
    protected String doInBackground(PictureData... params) {
        return saveImage(params);
    }

    protected String saveImage(PictureData... params) {
        String filePath = null;

        // Only the first picture passed is saved.
        imageData = params[0];
        Bitmap sourceBitmap = null;
        // Square-flagged pictures are cropped to a centred square: 1280x720 gives x offset
        // (1280-720)/2 = 280 and a 720x720 result.
        if(imageData.getSquareFlag() == 1){
            // crop to a centered square
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(imageData.getData(), 0, imageData.getData().length);
            int width = decodedBitmap.getWidth();
            int height = decodedBitmap.getHeight();
            // The shorter side becomes the square's edge.
            int actualWidth = width > height ? height : width;
            sourceBitmap = Bitmap.createBitmap(decodedBitmap,
                    width > height ? (width - height) / 2 : 0,
                    width > height ? 0 : (height - width) / 2,
                    actualWidth, actualWidth, new Matrix(), false);
            // An already square picture comes back as the same bitmap, which is still needed.
            if (sourceBitmap != decodedBitmap) {
                decodedBitmap.recycle();
            }
        }
        // apply the image filter of the picture's filter type
        if (imageData.getFilterType() != 4) {
            // The bytes are decoded only when no cropped bitmap exists yet.
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeByteArray(imageData.getData(), 0, imageData.getData().length);
            }
            ImageUtils.GeakCameraImageFilters(service.getAssets(), sourceBitmap, imageData.getFilterType());
        }

        File imageFile = CameraUtils.createImageFile();
        try {
            // A null bitmap means no crop and filter type 4, so the original bytes are written
            // unchanged; otherwise the bitmap is re-encoded as JPEG at quality 95.
            if (sourceBitmap == null) {
                FileOutputStream output = new FileOutputStream(imageFile);
                try {
                    output.write(imageData.getData());
                } finally {
                    output.close();
                }
            } else {
                FileOutputStream output = new FileOutputStream(imageFile);
                try {
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG,95, output);
                    output.flush();
                } finally {
                    output.close();
                }

            }
            // The camera facing and rotation are recorded in the saved file's EXIF data.
            ExifOrientationWriter.writeExifOrientation(imageFile.getAbsolutePath(), imageData.getFacing(), imageData.getRotation());
            // The path is set only after the write and EXIF steps succeed, so any exception leaves
            // the result null.
            filePath = imageFile.getAbsolutePath();
        } catch (Exception e) {
            // On failure, the storage message appears only if the picture bytes exceed the free
            // space on external storage; other failures are silent.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (imageData.getData().length > (long) stat.getAvailableBlocks() * stat.getBlockSize()) {
                if (callback != null) {
                    callback.showMessage(service.getResources().getString(R.string.camera_storageNotEnght));
                }
            }
        }
        return filePath;
    }

    @Override
    protected void onPostExecute(String filePath) {
        handleSaveResult(filePath);
    }

    protected void handleSaveResult(String filePath) {
        super.onPostExecute(filePath);
        // A failed save only releases its pending count; nothing is reported or scanned.
        if (TextUtils.isEmpty(filePath)) {
            service.pendingSaves--;
            return;
        }

        if (callback != null) {
            callback.onSaveFinished("image/*", filePath);
        }

        CameraUtils.scanFile(service, new File(filePath));

        service.pendingSaves--;

        if ((service.pendingSaves <= 0) && (!service.bound)) {
            service.stopSelf();
        }

    }
}
