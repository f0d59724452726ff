/*
 * setUpDevice runs before each test: it registers cameras 0 and 1, routes bindService for
 * MediaSaveService to the binder of a real service instance, and clears DeviceCamera's statics,
 * which would otherwise carry over between tests. startCamera drives the activity through
 * Robolectric's setup, then calls the preview's GL callbacks by hand in the order created, changed
 * and first frame, since no GL thread runs here.
 */
package com.galnovik.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.galnovik.camera.util.Statics;
import com.galnovik.camera.views.GLCameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's and the device's part: a back and a front camera, the save service's
 * binder, and the GL thread's surface calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CameraTestBase {
	Application app;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GLCameraPreview glPreview;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Calling onBind marks this service bound, so it does not stop itself after saves while a
		// client holds it.
		MediaSaveService service = Robolectric.setupService(MediaSaveService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaSaveService.class), service.onBind(new Intent()));
		DeviceCamera.pictures = 0;
		DeviceCamera.jpegCallback = null;
		DeviceCamera.failure = null;
	}

	@After
	public void resetStatics() {
		// Runs after every test so the app's statics start afresh for the next one.
		Statics.reset();
	}

	static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	MainActivity startCamera() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		glPreview = (GLCameraPreview) activity.findViewById(R.id.camera_glcamerapreview);
		// The GL object arguments are null; the preview gets the screen size the activity
		// measured.
		glPreview.onSurfaceCreated(null, null);
		glPreview.onSurfaceChanged(null, activity.screenWidth, activity.screenHeight);
		drawFrame();
		return activity;
	}

	void drawFrame() {
		glPreview.onDrawFrame(null);
		idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 checks 50 ms apart, about 5 seconds, draining the main looper between them; on
		// timeout it returns quietly and the caller's asserts report the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A JPEG of the given size in one colour.
	 */
	static byte[] jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the decoded colour near the fill, which CaptureTest compares with a
		// tolerance of 6 per channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
