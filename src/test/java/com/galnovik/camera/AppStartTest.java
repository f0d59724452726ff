/*
 * Checks what happens at app start and when the camera screen opens: the camera info log and the
 * ISO probe, the crash handler, reopening the stored camera with its flash mode, the dialog shown
 * when the camera cannot open, and the return to full screen when the navigation bar appears.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.ConfigPrefs;
import com.galnovik.camera.util.Statics;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class AppStartTest extends CameraTestBase {

	/**
	 * Shadow whose open always throws; the no-argument open routes to open(0) so both entry points
	 * fail the same way.
	 */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int id) {
			throw new RuntimeException("Fail to connect to camera service");
		}

		@Implementation
		protected static Camera open() {
			return open(0);
		}
	}

	@Test
	public void appStartWritesCameraInfoOrCachesIsoKeys() throws Exception {
		ConfigPrefs prefs = ConfigPrefs.getInstance(app);
		assertEquals(1, prefs.getInt("VersionCode"));
		File info = new File(CameraUtils.getSaveDirectory(), "logs/camera.info");
		waitFor(info::exists);
		assertTrue(new String(Files.readAllBytes(info.toPath())).contains("preview-size=640x480"));
		// The default shadow parameters list no ISO values, so nothing is cached on this first
		// start.
		assertEquals(null, prefs.getString("supportedISO"));

		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		// Putting the values on the shadow camera's parameters lets the next probe find them.
		params.set("iso-speed-values", "auto,100,200");
		camera.setParameters(params);
		camera.release();
		// Resetting the stored version to 0 before rerunning onCreate makes the start run the
		// probe again, after which the version is 1 once more.
		prefs.putInt("VersionCode", 0);
		((CameraApplication) app).onCreate();
		assertEquals("auto,100,200", prefs.getString("supportedISO"));
		assertEquals("iso-speed", prefs.getString("isoSettingField"));
		assertEquals(1, prefs.getInt("VersionCode"));
	}

	@Test
	public void uncaughtExceptionOnMainThreadWritesCrashLog() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// The lambda records what the app's handler passes on, checked with assertSame at the end.
		Statics.setDefaultCrashHandler((thread, e) -> handedOn[0] = e);
		RuntimeException crash = new RuntimeException("shutter jammed");
		// The handler is called directly on the test thread, so no thread actually dies.
		Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		File[] logs = new File(CameraUtils.getSaveDirectory(), "logs")
				.listFiles((dir, name) -> name.matches("log_\\d{8}-\\d{4}\\.log"));
		// Exactly one file named log_ with eight digits, a dash and four digits must exist.
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log.contains("shutter jammed"));
		assertTrue(log.contains("version:1.0"));
		assertTrue(log.contains("MODEL : "));
		assertTrue(ConfigPrefs.getInstance(app).getBoolean("hasErrorLog", false));
		assertSame(crash, handedOn[0]);
	}

	@Test
	public void cameraScreenOpensStoredCameraAndFlashMode() {
		ConfigPrefs prefs = ConfigPrefs.getInstance(app);
		// Id 1 is the front camera added by CameraTestBase; FLASH_MODE_ON must reach the opened
		// camera's parameters.
		prefs.putInt("lastCameralId", 1);
		prefs.putString("flashLightSate", Camera.Parameters.FLASH_MODE_ON);
		startCamera();

		assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, activity.cameraMode);
		assertEquals(app.getResources().getColor(R.color.choicedTextColor),
				((TextView) activity.modeScroller.getChildAt(1)).getCurrentTextColor());
		assertEquals(1, CameraManager.cameraId);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, CameraManager.getCamera().getParameters().getFlashMode());
		// With camera 1 open the flash button is disabled even though the stored flash mode was
		// applied.
		assertFalse(activity.flashButton.isEnabled());
		// The screen starts MediaSaveService and binds to it, receiving the binder CameraTestBase
		// registered.
		assertEquals(MediaSaveService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(activity.mediaSaveService);
		assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
		assertEquals(View.GONE, activity.filterGrid.getVisibility());
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraThatCannotOpenShowsErrorDialogThatClosesScreen() {
		// the app's start outlives the failed ISO probe and saves no version, so the probe runs again
		assertEquals(-1, ConfigPrefs.getInstance(app).getInt("VersionCode"));
		startCamera();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.camera_error_openErrorTitle),
				((TextView) dialog.findViewById(R.id.camera_dialog_buttom_title)).getText().toString());
		assertEquals(app.getString(R.string.camera_error_openErrorContent),
				((TextView) dialog.findViewById(R.id.camera_dialog_buttom_content)).getText().toString());
		// Pressing the confirm button both dismisses the dialog and finishes the activity.
		dialog.findViewById(R.id.camera_btn_no_sdcard_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void navigationBarComingBackRequestsFullScreenAgain() {
		startCamera();
		View decor = activity.getWindow().getDecorView();
		// Clearing the flags and dispatching the change makes the navigation bar come back; the
		// app must hide it again at once.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		assertTrue(activity.immersiveMode);
	}
}
