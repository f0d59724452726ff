/*
 * Rewrites the EXIF orientation and make tags of an existing image file from the camera's facing
 * and a device orientation in degrees. A missing file is left alone, and I/O errors are only
 * printed.
 */
package com.galnovik.camera.util;

import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class ExifOrientationWriter {

	public static void writeExifOrientation(String path, int mFacing,
			int mOrientation) {
		File file;
		try {
			file = new File(path);
			if (file.exists()) {
				ExifInterface exifInterface = new ExifInterface(path);
				String attribute = "";
				// On this model the facing is forced to back before the mapping, so the
				// front-camera branch never applies there.
				if ("Nexus 6".equals(Build.MODEL))
					mFacing = CameraInfo.CAMERA_FACING_BACK;
				if (mFacing == CameraInfo.CAMERA_FACING_BACK) {// 后置
					// Back camera: 0 becomes ROTATE_90, and each further 90 degrees adds 90 more,
					// so 270 wraps to NORMAL.
					if (mOrientation == 0) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_ROTATE_90);
					} else if (mOrientation == 90) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_ROTATE_180);
					} else if (mOrientation == 180) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_ROTATE_270);
					} else if (mOrientation == 270) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_NORMAL);
					}
				} else if (mFacing == CameraInfo.CAMERA_FACING_FRONT) {// 前置
					// The front camera turns the other way: 0 becomes ROTATE_270, 90 ROTATE_180,
					// 180 ROTATE_90 and 270 NORMAL; only these four values are matched.
					if (mOrientation == 0) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_ROTATE_270);
					} else if (mOrientation == 90) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_ROTATE_180);
					} else if (mOrientation == 180) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_ROTATE_90);
					} else if (mOrientation == 270) {
						attribute = Integer.toString(ExifInterface.ORIENTATION_NORMAL);
					}
				}
				exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
						attribute);
				exifInterface.setAttribute(ExifInterface.TAG_MAKE, "ORVEX");
				exifInterface.saveAttributes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
