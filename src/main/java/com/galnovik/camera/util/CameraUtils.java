/*
 * Static helpers for the camera screens: dp conversion, orientation rounding and EXIF decoding,
 * bitmap masking and square thumbnails, naming and placing saved photos, media-scanner and package
 * lookups, and network state. createImageFile builds on getSaveDirectory and randomDigits,
 * getFileName falls back to randomDigits, and createThumbnail uses exifToDegrees to turn photo
 * thumbnails upright. The only shared state is the Random in a static field, which randomDigits
 * creates on first use.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.galnovik.camera.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CameraUtils {

    static Random random = null;

    /**
     * Multiplies by the display density, so 10 dp at density 2.0 gives 20 px; the result is left
     * unrounded.
     */
    public static float dpToPx(float dp, Context ctx) {
        Resources r = ctx.getResources();
        return dp * r.getDisplayMetrics().density;
    }

    /**
     * The angle depends only on the static CameraManager.cameraId: 90 for the back camera, 270 for
     * the front one, 0 for any other id.
     */
    public static int getCameraOrientation(int mOrientation) {
        int cameraDegree = 0;
        if (CameraManager.cameraId == CameraInfo.CAMERA_FACING_BACK) { // back
            cameraDegree = 90;
        } else if (CameraManager.cameraId == CameraInfo.CAMERA_FACING_FRONT) { // front
            cameraDegree = 270;
        }
        return cameraDegree;
    }

    /**
     * Rounds a raw angle to 0, 90, 180 or 270 with hysteresis: the previous result is kept until
     * the new reading is at least 50 degrees from it, measured the short way round, so 350 against
     * 0 is a distance of 10 and stays 0. With unknown history every reading is rounded.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 50);
        }
        if (changeOrientation) {
            // Nearest multiple of 90 with wraparound: 150 gives 195 / 90 * 90 = 180, and 340 gives
            // 360, which % 360 turns into 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Masks the original bitmap with the mask bitmap, scaling the original to
     * the size of the mask first if needed.
     * 
     * Bitmap.Config.ARGB_8888 will be used.
     */
    public static Bitmap maskBitmap(Bitmap originalBitmap, Bitmap maskBitmap) {
        Paint paint = new Paint();
        PorterDuffXfermode maskMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        if (originalBitmap.getWidth() != maskBitmap.getWidth()
                || originalBitmap.getHeight() != maskBitmap.getHeight()) {
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, maskBitmap.getWidth(),
                    maskBitmap.getHeight(), true);
        }
        Bitmap resultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);

        // The mask is drawn first; SRC_IN then keeps each original pixel only where the mask has
        // coverage, weighted by the mask's alpha, so transparent mask areas stay transparent.
        mCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(maskMode);
        mCanvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return resultBitmap;
    }

    /**
     * Side length is twice the circleRadius dimension in pixels; the .mp4 suffix selects the video
     * path, anything else is decoded as a photo. Returns null when the frame or photo cannot be
     * decoded.
     */
    public static Bitmap createThumbnail(String path, Context context) {
        Bitmap thumb = null;

        float thumbSize = 2 * context.getResources().getDimension(R.dimen.circleRadius);
        if (path.endsWith(".mp4")) { // 视频
            Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MINI_KIND);

            if (videoThumb != null) {
                int videoHeight = videoThumb.getHeight();
                int videoWidth = videoThumb.getWidth();
                // Center-crops to a square of the shorter side: a 640x480 frame gives cropSize 480
                // and an x offset of (640 - 480) / 2 = 80.
                int cropSize = videoHeight > videoWidth ? videoWidth : videoHeight;

                Bitmap cropedBitmap = Bitmap
                        .createBitmap(videoThumb,
                                videoWidth > videoHeight ? (videoWidth - videoHeight) / 2 : 0,
                                videoWidth > videoHeight ? 0 : (videoHeight - videoWidth) / 2,
                                cropSize, cropSize, null, false);

                Matrix matrix = new Matrix();
                float sx = (thumbSize * 1.0f) / cropSize;
                float sy = (thumbSize * 1.0f) / cropSize;
                matrix.postScale(sx, sy);

                thumb = Bitmap.createBitmap(cropedBitmap, 0, 0, cropSize, cropSize, matrix, true);
            }
        } else { // 照片
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                int orientation = 0;
                // An unreadable EXIF header leaves orientation at 0, so the thumbnail is not
                // rotated.
                try {
                    ExifInterface exif = new ExifInterface(path);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    orientation = CameraUtils.exifToDegrees(orientation);
                } catch (IOException e) {
                    e.printStackTrace();
                } // orientation
                // extractThumbnail center-crops and scales in one step; the full bitmap is
                // recycled right after, and rotation is then applied only to the small copy.
                thumb = ThumbnailUtils.extractThumbnail(bitmap, (int) thumbSize, (int) thumbSize);
                bitmap.recycle(); // release bitmap memory
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);
                    thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(),
                            matrix, true);
                }
            }
        }
        return thumb;
    }

    /**
     * Returns, without creating the file, a .jpg path in the save directory named GEAK, the local
     * time as _yyyyMMdd_HHmmss, and a random suffix.
     */
    public static File createImageFile() {
        long mDateTaken = System.currentTimeMillis();
        String date = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date(mDateTaken));
        File dir = getSaveDirectory();
        File file = new File(dir, "GEAK" + date + "_" + randomDigits(3) + ".jpg");

        // On a clash, suffixes of 4 up to 9 digits are tried; if all six names exist, the last one
        // is returned as is.
        if (file.exists()) {
            for (int i = 4; i < 10; i++) {
                file = new File(dir, "GEAK" + date + "_" + randomDigits(i) + ".jpg");
                if (!file.exists())
                    return file;
            }
            return file;
        } else {
            return file;
        }

    }

    /**
     * Takes the text after the last slash, so a/b/c.jpg gives c.jpg and a path ending in a slash
     * gives an empty string; null, empty or slash-free input gets geakCamera plus three random
     * digits.
     */
    public static String getFileName(String filePath) {
        String fileName = null;

        if (!TextUtils.isEmpty(filePath) && filePath.contains("/")) {
            fileName = filePath.contains("/") ? filePath
                    .substring(filePath.lastIndexOf("/") + 1, filePath.length()) : "geakCamera"
                    + randomDigits(3);
        } else {
            fileName = "geakCamera" + randomDigits(3);
        }

        return fileName;
    }

    /**
     * Nonexistent files are skipped; otherwise the media scanner is asked to index this one file.
     */
    public static void scanFile(Context cx, File file) {
        if (file.exists()) {
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(file));
            cx.sendBroadcast(scanFileIntent);
        }
    }

    public static boolean isGalleryInstalled(Context c) {
        return isPackageInstalled(c, "com.android.gallery3d");
    }

    public static boolean isGalleryIntentResolvable(Context c, Intent intent) {
        // Only the action, data and type are copied, pinned to the gallery package, so extras,
        // flags and categories of the given intent play no part.
        Intent resolveIntent = new Intent(intent.getAction());
        resolveIntent.setDataAndType(intent.getData(), intent.getType());
        resolveIntent.setPackage("com.android.gallery3d");
        int numInfo = (c.getPackageManager().queryIntentActivities(resolveIntent, 0).size());
        return numInfo > 0;
    }

    public static boolean isPackageInstalled(Context c, String packageName) {
        boolean installed;
        PackageManager pm = c.getPackageManager();
        try {
            // NameNotFoundException is how the package manager reports an absent package, so it
            // maps to false.
            installed = pm.getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Convert the exif orientation in degrees
     * 
     * @param exifOrientation exif orientation
     * @return numer of degrees which the image was rotated
     */
    public static int exifToDegrees(int exifOrientation) {
        // ROTATE values give 90, 180 and 270; TRANSVERSE, FLIP_VERTICAL and TRANSPOSE give -90,
        // -180 and -270; NORMAL, FLIP_HORIZONTAL and any other value give 0.
        int degrees = 0;

        if (ExifInterface.ORIENTATION_ROTATE_90 == exifOrientation) {
            degrees = 90;
        } else if (ExifInterface.ORIENTATION_ROTATE_180 == exifOrientation) {
            degrees = 180;
        } else if (ExifInterface.ORIENTATION_ROTATE_270 == exifOrientation) {
            degrees = 270;
        } else if (ExifInterface.ORIENTATION_NORMAL != exifOrientation) {
            // neutral means 0 rotation
            if (ExifInterface.ORIENTATION_TRANSVERSE == exifOrientation) {
                degrees = -90;
            } else if (ExifInterface.ORIENTATION_FLIP_VERTICAL == exifOrientation) {
                degrees = -180;
            } else if (ExifInterface.ORIENTATION_TRANSPOSE == exifOrientation) {
                degrees = -270;
            }
        }

        return degrees;
    }

    public static File getSaveDirectory(){
        File f = new File(Environment.getExternalStorageDirectory(), "geak/GEAK_Camera");
        if(!f.exists()){
            f.mkdirs();
        }
        return f;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni == null ? false : ni.isConnected();
    }

    public static String randomDigits(int digitNumber) {
        if (random == null) {
            random = new Random();
        }

        // The value stays below 10 to the power digitNumber - 1 and is zero-padded to digitNumber
        // places: 3 gives 0 to 99 printed as 000 to 099.
        double max = Math.pow(10, digitNumber - 1);
        int num = (int) (random.nextDouble() * max);

        String format = "%0" + digitNumber + "d";
        return String.format(format, num);
    }

}
