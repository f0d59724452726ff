package com.galnovik.camera.util;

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
				if ("Nexus 6".equals(Build.MODEL))
					mFacing = 0;
				if (mFacing == 0) {// 后置
					if (mOrientation == 0) {
						attribute = Integer.toString(6);
					} else if (mOrientation == 90) {
						attribute = Integer.toString(3);
					} else if (mOrientation == 180) {
						attribute = Integer.toString(8);
					} else if (mOrientation == 270) {
						attribute = Integer.toString(1);
					}
				} else if (mFacing == 1) {// 前置
					if (mOrientation == 0) {
						attribute = Integer.toString(8);
					} else if (mOrientation == 90) {
						attribute = Integer.toString(3);
					} else if (mOrientation == 180) {
						attribute = Integer.toString(6);
					} else if (mOrientation == 270) {
						attribute = Integer.toString(1);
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
