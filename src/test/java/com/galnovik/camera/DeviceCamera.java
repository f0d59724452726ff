package com.galnovik.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's part of a capture: the shutter fires at once and the JPEG comes later, when a test
 * hands it to the callback kept here. A failure set here rejects the capture request.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	static int pictures = 0;
	static Camera.PictureCallback jpegCallback;
	static RuntimeException failure;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (failure != null) {
			throw failure;
		}
		pictures++;
		if (shutter != null) {
			shutter.onShutter();
		}
		jpegCallback = jpeg;
	}
}
