/*
 * Robolectric tests that drive the camera activity set up by CameraTestBase through clicks,
 * synthetic touches, orientation changes and hand-fed captures. They then check the activity's
 * fields, the GL preview's frame mode, the open camera's parameters and the values kept in
 * ConfigPrefs. The static helpers build multi-pointer MotionEvents and render views into bitmaps.
 * A test checks that a drawable is on screen by sampling one pixel of the resource and searching
 * the rendered view for that exact colour.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.ConfigPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ControlsTest extends CameraTestBase {

	/**
	 * Takes x,y pairs flattened into one array, so count is half its length and an odd trailing
	 * value is dropped; pointer ids run 0..count-1 in order. For example, touch(ACTION_MOVE, 120,
	 * 640, 600, 640) gives two pointers at (120, 640) and (600, 640). Down time and event time are
	 * both the current uptime, with no meta state, buttons or flags and a precision of 1.
	 */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	void swipe(View view, float fromX, float toX) {
		// a frame of the screen, which runs the scroller's move on
		draw(activity.getWindow().getDecorView());
		// Every event stays on y = 640, and a single MOVE covers the whole distance from fromX to
		// toX before UP.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, 640));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, 640));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, 640));
		idle();
	}

	/**
	 * Sent straight to the activity's onTouchEvent rather than dispatched through a view, with no
	 * MOVE between DOWN and UP and no idling afterwards.
	 */
	void tap(float x, float y) {
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		activity.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
	}

	/**
	 * The pixels of the view, as the screen shows them.
	 */
	static Bitmap draw(View view) {
		// Sized to the view's laid-out width and height; createBitmap throws if either is zero, so
		// the view has to be measured first.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Needs an exact ARGB match with some pixel and stops at the first hit; a colour changed by
	 * scaling or blending counts as absent.
	 */
	static boolean shows(Bitmap bitmap, int color) {
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void filterChosenInGridIsPreviewedStoredAndAppliedToPhoto() throws Exception {
		startCamera();
		activity.filterButton.performClick();
		drawFrame();
		assertEquals(View.VISIBLE, activity.filterGrid.getVisibility());
		// The grid holds nine filters and hides the shutter while it is open; back closes it and
		// leaves frame mode 2.
		assertEquals(9, activity.filterGrid.getCount());
		assertEquals(View.GONE, activity.shutterButton.getVisibility());
		activity.onBackPressed();
		drawFrame();
		assertFalse(activity.filterVisible);
		assertEquals(View.GONE, activity.filterGrid.getVisibility());
		assertEquals(2, glPreview.getFrameMode());

		activity.filterButton.performClick();
		drawFrame();
		View mono = activity.filterGrid.getChildAt(0);
		assertEquals(app.getResources().getStringArray(R.array.filterNames)[0],
				((TextView) mono.findViewById(R.id.camera_item_text)).getText().toString());
		// Choosing the first filter closes the grid, brings back the shutter and sets index 0 in
		// both the preview and prefs; the default of 4 makes a missing key fail.
		activity.filterGrid.performItemClick(mono, 0, 0);
		drawFrame();
		assertEquals(View.GONE, activity.filterGrid.getVisibility());
		assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
		assertEquals(0, glPreview.getFilterTypeIndex());
		assertEquals(2, glPreview.getFrameMode());
		assertEquals(0, ConfigPrefs.getInstance(app).getInt("filterType", 4));
		// The pixel at (48, 20) of camera_filter_has has to appear on the filter button once a
		// filter is chosen.
		assertTrue(shows(draw(activity.filterButton), BitmapFactory.decodeResource(app.getResources(), R.drawable.camera_filter_has).getPixel(48, 20)));

		activity.shutterButton.performClick();
		// takePicture only stored the JPEG callback, so the test supplies a 64x48 image of
		// rgb(200, 40, 40) itself.
		DeviceCamera.jpegCallback.onPictureTaken(jpeg(64, 48, Color.rgb(200, 40, 40)), CameraManager.getCamera());
		waitFor(() -> activity.preferences.getString("lastSaveFilePath") != null);
		int pixel = BitmapFactory.decodeFile(activity.preferences.getString("lastSaveFilePath")).getPixel(32, 24);
		// The saved file's centre pixel (32, 24) must be grey, with all channels within 6 of each
		// other, which the strongly red input only becomes after filtering.
		assertEquals(Color.red(pixel), Color.green(pixel), 6);
		assertEquals(Color.green(pixel), Color.blue(pixel), 6);

		controller.pause().stop().destroy();
		// After destroy the stored filter reads 4 again; the default of -1 makes a missing key
		// fail.
		assertEquals(4, ConfigPrefs.getInstance(app).getInt("filterType", -1));
	}

	@Test
	public void swipingSwitchesModesThroughBlurTransitions() throws Exception {
		startCamera();
		// A 500 px swipe from right to left across the window switches cameraMode to 2.
		swipe(activity.getWindow().getDecorView(), 600, 100);
		assertEquals(2, activity.cameraMode);
		View upside = activity.findViewById(R.id.upside_anim);
		View bottom = activity.findViewById(R.id.bottom_anim);
		View preview = activity.cameraPreview;
		for (View strip : new View[] { upside, bottom }) {
			// Each strip is half of the preview's height beyond a square of its width, so the two
			// strips plus that square fill the preview from top to bottom.
			assertEquals((preview.getHeight() - preview.getWidth()) / 2, strip.getHeight());
			assertEquals(Color.BLACK, ((ColorDrawable) strip.getBackground()).getColor());
			assertTrue(strip.getAnimation().getFillAfter());
		}
		assertEquals(0, ((View) upside.getParent()).getTop());
		assertEquals(preview.getHeight(), ((View) bottom.getParent()).getBottom());
		drawFrame();
		// The first frame after the switch is in mode 4; a frame drawn after 600 ms of real time
		// is in mode 3 and has dropped the captured bitmap.
		assertEquals(4, glPreview.getFrameMode());
		drawFrame();
		Thread.sleep(600);
		drawFrame();
		assertEquals(3, glPreview.getFrameMode());
		assertNull(glPreview.captureBitmap);

		// the scroller's own move has to end first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Swiping back to the right gives mode 1, with mode 5 on the next frame and mode 2 after
		// 600 ms, when both strips lose their animation and turn invisible.
		swipe(activity.getWindow().getDecorView(), 100, 600);
		assertEquals(1, activity.cameraMode);
		drawFrame();
		assertEquals(5, glPreview.getFrameMode());
		Thread.sleep(600);
		drawFrame();
		assertEquals(2, glPreview.getFrameMode());
		for (View strip : new View[] { upside, bottom }) {
			assertNull(strip.getAnimation());
			assertEquals(View.INVISIBLE, strip.getVisibility());
		}

		// a short swipe is no switch
		swipe(activity.getWindow().getDecorView(), 300, 360);
		assertEquals(1, activity.cameraMode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// This swipe goes to modeScroller itself rather than the window; in mode 0 the filter
		// button is invisible and the slide bar exists.
		swipe(activity.modeScroller, 100, 600);
		assertEquals(0, activity.cameraMode);
		assertEquals(View.INVISIBLE, activity.filterButton.getVisibility());
		assertNotNull(activity.slideBar);

		controller.pause();
		// Pausing stores the current cameraMode under lastPosition.
		assertEquals(0, ConfigPrefs.getInstance(app).getInt("lastPosition"));
	}

	@Test
	public void flashButtonCyclesAppliesAndStoresMode() {
		startCamera();
		String[] cycle = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_AUTO };
		// Each click steps to the next flash mode, sets it on the open camera and stores it under
		// flashLightSate.
		for (String mode : cycle) {
			activity.flashButton.performClick();
			assertEquals(mode, CameraManager.getCamera().getParameters().getFlashMode());
			assertEquals(mode, ConfigPrefs.getInstance(app).getString("flashLightSate"));
		}
		// no camera open, as while one is switched: the tap changes nothing
		CameraManager.release();
		activity.flashButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, ConfigPrefs.getInstance(app).getString("flashLightSate"));
	}

	@Test
	public void switchButtonSwapsCamerasWithFlipAndStoresId() {
		// a 3:2 front camera beside the 4:3 back one
		Camera front = Camera.open(1);
		Camera.Parameters params = front.getParameters();
		// Written to the device and released, so the activity later opens camera 1 with 720x480 as
		// its only preview size.
		params.set("preview-size-values", "720x480");
		front.setParameters(params);
		front.release();
		startCamera();
		assertEquals(0, CameraManager.cameraId);
		activity.switchCameraButton.performClick();
		// Mode 12 is set right after the click, before any frame; the next frame completes the
		// switch by opening camera 1, storing its id and disabling the flash button.
		assertEquals(12, glPreview.getFrameMode());
		drawFrame();
		assertEquals(1, CameraManager.cameraId);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, ConfigPrefs.getInstance(app).getInt("lastCameralId"));
		assertFalse(activity.flashButton.isEnabled());
		// the frozen frame's flip has ended: the frame is dropped and the mode restored
		assertNull(glPreview.captureBitmap);
		assertEquals(2, glPreview.getFrameMode());
		// the preview is as high as the camera in use makes it on the 720 px wide screen
		assertEquals(720 * 720 / 480, glPreview.getGLPreviewHeight());
		activity.switchCameraButton.performClick();
		drawFrame();
		assertEquals(0, CameraManager.cameraId);
		// Back on camera 0 the height is 720 * 640 / 480 = 960, against 720 * 720 / 480 = 1080 for
		// camera 1.
		assertEquals(720 * 640 / 480, glPreview.getGLPreviewHeight());
	}

	@Test
	public void switchIsDisabledWithOneCamera() {
		// Clearing every camera info and adding only camera 0 leaves a single camera, so the
		// switch button starts disabled.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		startCamera();
		assertFalse(activity.switchCameraButton.isEnabled());
	}

	@Test
	public void tapInFocusAreaFocusesThereAndDrawsFrame() {
		startCamera();
		Camera camera = CameraManager.getCamera();
		// A tap in the focus area requests autofocus with one focus area and one metering area and
		// draws the focusing frame; a successful callback swaps it for the OK frame.
		tap(360, 640);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(1, camera.getParameters().getFocusAreas().size());
		assertEquals(1, camera.getParameters().getMeteringAreas().size());
		Bitmap focusing = BitmapFactory.decodeResource(app.getResources(), R.drawable.index_icon_focusing);
		assertTrue(shows(draw(activity.focusDrawingView), focusing.getPixel(4, 80)));
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Bitmap ok = BitmapFactory.decodeResource(app.getResources(), R.drawable.index_icon_focusing_ok);
		assertTrue(shows(draw(activity.focusDrawingView), ok.getPixel(4, 80)));

		// over the top bar is outside the focus area
		Camera.Parameters params = camera.getParameters();
		// With no focus areas allowed, the tap at y = 20 raises no toast at all, while the tap
		// inside the area reports that focus is not supported.
		params.set("max-num-focus-areas", "0");
		camera.setParameters(params);
		tap(360, 20);
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(360, 640);
		assertEquals(app.getString(R.string.camera_focus_not_support), ShadowToast.getTextOfLatestToast());

		// the first move after a tap keeps the tap's frame; later ones frame the whole screen
		AutoFocusMoveListener moves = new AutoFocusMoveListener(activity);
		// Hiding the frame first means the tap frame kept by the first move shows as nothing
		// drawn.
		activity.focusDrawingView.hide();
		moves.onAutoFocusMoving(true, camera);
		assertFalse(shows(draw(activity.focusDrawingView), focusing.getPixel(4, 80)));
		moves.onAutoFocusMoving(true, camera);
		assertTrue(shows(draw(activity.focusDrawingView), focusing.getPixel(4, 80)));
	}

	@Test
	public void pinchZoomsInProportionWithinRange() {
		Camera device = Camera.open(0);
		Camera.Parameters params = device.getParameters();
		params.set("zoom-supported", "true");
		params.set("max-zoom", "30");
		device.setParameters(params);
		device.release();
		startCamera();
		assertEquals(30, CameraManager.maxZoom);
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 640));
		// The second pointer goes down at index 1, shifted into the action, 120 px from the first.
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 640, 420, 640));
		// 360 px more spread on a 720 px screen is half of 30 steps
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 640, 600, 640));
		assertEquals(15, CameraManager.getCamera().getParameters().getZoom());
		// A spread of 1200 is 1080 px more, or 45 steps, which is held at the maximum of 30.
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 640, 1200, 640));
		assertEquals(30, CameraManager.getCamera().getParameters().getZoom());
		// A spread of 2 is below the starting 120, and the zoom is held at 0.
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 360, 640, 362, 640));
		assertEquals(0, CameraManager.getCamera().getParameters().getZoom());
	}

	@Test
	public void pinchWithoutZoomSaysSo() {
		startCamera();
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 640));
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 640, 420, 640));
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 640, 600, 640));
		// Without zoom-supported set on the camera, the same pinch shows this toast.
		assertEquals("Not support multifinger", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void landscapeVideoPutsSlideBarOnThatSide() {
		// A stored lastPosition of 0 makes the activity start in mode 0.
		ConfigPrefs.getInstance(app).putInt("lastPosition", 0);
		startCamera();
		// At 90 degrees the slide bar shows aligned left and the top bar hides; at 270 it aligns
		// right, and at 0 the two bars swap back.
		activity.orientationHelper.onOrientationChanged(90);
		assertEquals(View.VISIBLE, activity.slideBar.getVisibility());
		assertEquals(View.GONE, activity.topBar.getVisibility());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) activity.slideBar.getLayoutParams())
				.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		activity.orientationHelper.onOrientationChanged(270);
		assertEquals(View.VISIBLE, activity.slideBar.getVisibility());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) activity.slideBar.getLayoutParams())
				.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		activity.orientationHelper.onOrientationChanged(0);
		assertEquals(View.GONE, activity.slideBar.getVisibility());
		assertEquals(View.VISIBLE, activity.topBar.getVisibility());
		// leaving video mode on the scroller brings the top bar back
		activity.orientationHelper.onOrientationChanged(90);
		swipe(activity.modeScroller, 600, 100);
		assertEquals(1, activity.cameraMode);
		assertEquals(View.VISIBLE, activity.topBar.getVisibility());
	}
}
