/*
 * Drives captures end to end with the shadow camera: a click reaches takePicture, and the test
 * then hands DeviceCamera's stored JPEG callback a generated image, waiting on the
 * lastSaveFilePath preference as the sign that the save finished. Video tests go through the
 * DeviceRecorder shadow and its failure switches. The last tests call the size choice, the filters
 * and the blur directly and check them against numbers worked from the tables.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galnovik.camera.model.PictureData;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.ConfigPrefs;
import com.galnovik.camera.util.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@Config(shadows = { DeviceCamera.class, DeviceRecorder.class })
public class CaptureTest extends CameraTestBase {
	static final int RED = Color.rgb(200, 40, 40);

	/**
	 * Clicks the shutter, hands the camera's JPEG to the app and waits for the save.
	 */
	String takePhoto(int width, int height) throws Exception {
		activity.shutterButton.performClick();
		DeviceCamera.jpegCallback.onPictureTaken(jpeg(width, height, RED), CameraManager.getCamera());
		// Waits until lastSaveFilePath is non-null, so a second photo in the same test needs the
		// preference cleared first, as the square test does.
		waitFor(() -> activity.preferences.getString("lastSaveFilePath") != null);
		return activity.preferences.getString("lastSaveFilePath");
	}

	static void assertColor(int expected, int actual) {
		// Each channel may differ by 6 to allow for JPEG loss; alpha is not compared.
		assertEquals(Color.red(expected), Color.red(actual), 6);
		assertEquals(Color.green(expected), Color.green(actual), 6);
		assertEquals(Color.blue(expected), Color.blue(actual), 6);
	}

	@Test
	public void photoIsSavedWholeWithExifOfItsCameraAndSlidesIntoGallery() throws Exception {
		ConfigPrefs.getInstance(app).putInt("lastCameralId", 1);
		startCamera();
		activity.orientationHelper.onOrientationChanged(0);
		// Marks the focus sound loaded so its playback on the click can be counted.
		shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.camera_focus, true);
		activity.shutterButton.performClick();
		assertEquals(1, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.camera_focus).size());
		// one capture at a time
		activity.shutterButton.performClick();
		// Neither the second click nor this volume key reaches the camera while the first capture
		// is open.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, DeviceCamera.pictures);
		assertFalse(activity.shutterButton.isEnabled());

		DeviceCamera.jpegCallback.onPictureTaken(jpeg(640, 480, RED), CameraManager.getCamera());
		waitFor(() -> activity.preferences.getString("lastSaveFilePath") != null);
		File photo = new File(activity.preferences.getString("lastSaveFilePath"));
		assertEquals(CameraUtils.getSaveDirectory(), photo.getParentFile());
		assertTrue(photo.getName(), photo.getName().matches("GEAK_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
		// The whole 640x480 frame is kept, with no crop.
		assertColor(RED, saved.getPixel(320, 240));
		// front camera at rotation 0
		assertEquals("8", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));
		assertEquals(Uri.fromFile(photo), activity.lastMediaUri);
		assertTrue(activity.shutterButton.isEnabled());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.camera_frame_gallery_image)).getDrawable()).getBitmap();
		// The thumbnail's corner is fully transparent while its centre shows the photo's colour.
		assertEquals(0, Color.alpha(thumb.getPixel(0, 0)));
		assertColor(RED, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
		// The photo's file URI must have been sent in a media-scanner broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
						&& Uri.fromFile(photo).equals(intent.getData())));
	}

	@Test
	public void squarePhotoIsCroppedToCentredSquare() throws Exception {
		// lastPosition 2 opens the screen in square mode.
		ConfigPrefs.getInstance(app).putInt("lastPosition", 2);
		startCamera();
		activity.orientationHelper.onOrientationChanged(0);
		String path = takePhoto(640, 480);
		Bitmap saved = BitmapFactory.decodeFile(path);
		// 640x480 is cropped to 480x480, the shorter edge, around the centre.
		assertEquals(480, saved.getWidth());
		assertEquals(480, saved.getHeight());
		// back camera at rotation 0
		assertEquals("6", new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION));
		// a picture that is square already is saved as it is
		activity.preferences.putString("lastSaveFilePath", null);
		assertEquals(480, BitmapFactory.decodeFile(takePhoto(480, 480)).getWidth());
	}

	@Test
	public void rejectedCaptureLeavesShutterAndKeysReady() throws Exception {
		startCamera();
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// With failure set, the shadow's takePicture throws.
		DeviceCamera.failure = new RuntimeException("takePicture failed");
		activity.shutterButton.performClick();
		DeviceCamera.failure = null;
		// After the failed click the volume key still starts a capture, so the failure left
		// nothing locked.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
		assertEquals(1, DeviceCamera.pictures);
		// Delivering the JPEG ends this capture so the next one can begin.
		DeviceCamera.jpegCallback.onPictureTaken(jpeg(640, 480, RED), CameraManager.getCamera());

		DeviceCamera.failure = new RuntimeException("takePicture failed");
		// Now the volume key fails, and the shutter click that follows must still work.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
		DeviceCamera.failure = null;
		activity.shutterButton.performClick();
		assertEquals(2, DeviceCamera.pictures);
		DeviceCamera.jpegCallback.onPictureTaken(jpeg(640, 480, RED), CameraManager.getCamera());

		// square mode
		activity.modeScroller.dispatchTouchEvent(ControlsTest.touch(MotionEvent.ACTION_DOWN, 600, 40));
		activity.modeScroller.dispatchTouchEvent(ControlsTest.touch(MotionEvent.ACTION_UP, 100, 40));
		assertEquals(2, activity.cameraMode);
		DeviceCamera.failure = new RuntimeException("takePicture failed");
		activity.shutterButton.performClick();
		DeviceCamera.failure = null;
		activity.shutterButton.performClick();
		// Square mode also recovers from a failed capture, bringing the count to 3.
		assertEquals(3, DeviceCamera.pictures);
	}

	@Test
	public void videoRecordsWithUnfilteredSnapshotsAndIsStored() throws Exception {
		ConfigPrefs prefs = ConfigPrefs.getInstance(app);
		// Position 0 opens video mode, and filter 0 is mono.
		prefs.putInt("lastPosition", 0);
		prefs.putInt("filterType", 0);
		startCamera();
		activity.shutterButton.performClick();
		// The first click starts recording, which hides the flash, camera switch and mode
		// scroller.
		assertNotEquals(0, activity.recordStartTime);
		assertTrue(activity.timerView.getStatus());
		assertEquals(View.INVISIBLE, activity.flashButton.getVisibility());
		assertEquals(View.INVISIBLE, activity.switchCameraButton.getVisibility());
		assertEquals(View.INVISIBLE, activity.scrollerLayout.getVisibility());
		String videoPath = shadowOf(activity.mediaRecorder).getOutputPath();
		assertTrue(videoPath.startsWith(CameraUtils.getSaveDirectory().getPath()) && videoPath.endsWith(".mp4"));
		// a camera switch waits for the end of the recording
		activity.switchCameraButton.performClick();
		assertEquals(2, glPreview.getFrameMode());

		// A click on the gallery thumbnail while recording takes a still; the thumbnail stays
		// disabled until its JPEG arrives.
		activity.galleryPreview.performClick();
		assertEquals(1, DeviceCamera.pictures);
		assertFalse(activity.galleryPreview.isEnabled());
		DeviceCamera.jpegCallback.onPictureTaken(jpeg(64, 48, RED), CameraManager.getCamera());
		assertTrue(activity.galleryPreview.isEnabled());
		waitFor(() -> CameraUtils.getSaveDirectory().list((dir, name) -> name.endsWith(".jpg")).length > 0);
		File[] stills = CameraUtils.getSaveDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, stills.length);
		// Mono would turn (200, 40, 40) into grey of 0.299*200 + 0.587*40 + 0.114*40 = 88, so red
		// here shows the still was saved unfiltered.
		assertColor(RED, BitmapFactory.decodeFile(stills[0].getPath()).getPixel(32, 24));
		assertNull(prefs.getString("lastSaveFilePath"));

		// The second shutter click stops the recording, and the video becomes the last saved file.
		activity.shutterButton.performClick();
		assertEquals(0, activity.recordStartTime);
		assertEquals(videoPath, prefs.getString("lastSaveFilePath"));
		assertEquals(Uri.parse("file://" + videoPath), activity.lastMediaUri);
		assertEquals(View.VISIBLE, activity.scrollerLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.switchCameraButton.getVisibility());
	}

	@Test
	public void recorderFailuresLimitAndPauseEndRecording() throws Exception {
		ConfigPrefs prefs = ConfigPrefs.getInstance(app);
		prefs.putInt("lastPosition", 0);
		startCamera();
		DeviceRecorder.failPrepare = true;
		activity.shutterButton.performClick();
		// After this failure the recorder is dropped, a toast is shown and shouldSetVideoSize is
		// stored as false.
		assertEquals(app.getString(R.string.camera_recorderOpenError), ShadowToast.getTextOfLatestToast());
		assertNull(activity.mediaRecorder);
		assertFalse(prefs.getBoolean("shouldSetVideoSize", true));

		// later recordings take the camcorder profile, without a hand-picked size
		DeviceRecorder.failPrepare = false;
		// A high-quality profile of 1920x1080 for camera 0, from which the next recording must
		// take its size.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile
				.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 1920, 1080, 3, 96000, 44100, 1));
		activity.shutterButton.performClick();
		MediaRecorder recorder = activity.mediaRecorder;
		assertEquals(1920, shadowOf(recorder).getVideoWidth());
		// The maximum duration is 3600000 ms, one hour.
		assertEquals(3600000, shadowOf(recorder).getMaxDuration());
		// Reporting the maximum-duration event ends the recording with a toast.
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		idle();
		assertEquals(app.getString(R.string.camera_video_longTime2End), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.recordStartTime);

		// a stop that fails with under 5 MB free tells of the storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		DeviceRecorder.failStop = true;
		// The first click starts and the second stops; the stop fails while external storage has
		// 10 of 100 blocks available.
		activity.shutterButton.performClick();
		activity.shutterButton.performClick();
		assertEquals(app.getString(R.string.camera_storageNotEnght), ShadowToast.getTextOfLatestToast());
		DeviceRecorder.failStop = false;

		activity.shutterButton.performClick();
		// Pausing the activity mid-recording stops it and releases the recorder.
		controller.pause();
		assertEquals(0, activity.recordStartTime);
		assertNull(activity.mediaRecorder);
	}

	@Test
	public void galleryButtonOpensNewestMediaWithItsType() throws Exception {
		File dir = CameraUtils.getSaveDirectory();
		File older = new File(dir, "older.jpg");
		File newer = new File(dir, "newer.jpg");
		File other = new File(dir, "notes.txt");
		for (File file : new File[] { older, newer, other }) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(file == other ? "no image".getBytes() : jpeg(64, 48, RED));
			}
		}
		// The text file is newest but is not media, so newer.jpg must be picked.
		older.setLastModified(1000000L);
		newer.setLastModified(2000000L);
		other.setLastModified(3000000L);
		// The stored last path names a file that does not exist, so the app has to find the newest
		// media in the directory.
		ConfigPrefs.getInstance(app).putString("lastSaveFilePath", new File(dir, "gone.jpg").getPath());
		startCamera();
		waitFor(() -> activity.lastMediaUri != null);
		assertEquals(Uri.fromFile(newer), activity.lastMediaUri);

		activity.galleryPreview.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(newer), intent.getData());
		assertEquals("image/*", intent.getType());

		// a file whose thumbnail can't be built opens nothing
		activity.showThumbnail(other.getPath(), true);
		// After showThumbnail fails on the text file, the click starts no activity.
		activity.galleryPreview.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void saveServiceStopsOnceNoSaveIsPendingAndNoClientBound() throws Exception {
		// onBind marks this service bound, so after its save it must keep running.
		MediaSaveService boundService = Robolectric.setupService(MediaSaveService.class);
		boundService.onBind(new Intent());
		boundService.savePicture(new PictureData(0, 0, 4, jpeg(64, 48, RED), 0), null);
		// This service is never bound, so it stops itself once its save is done.
		MediaSaveService unboundService = Robolectric.setupService(MediaSaveService.class);
		unboundService.savePicture(new PictureData(0, 0, 4, jpeg(64, 48, RED), 0), null);
		waitFor(() -> shadowOf(unboundService).isStoppedBySelf());
		assertTrue(shadowOf(unboundService).isStoppedBySelf());
		// Both saves wrote a JPEG to the save directory.
		assertEquals(2, CameraUtils.getSaveDirectory().listFiles((dir, name) -> name.endsWith(".jpg")).length);
		assertFalse(shadowOf(boundService).isStoppedBySelf());
		// onUnbind finds no pending save and stops the service.
		boundService.onUnbind(new Intent());
		assertTrue(shadowOf(boundService).isStoppedBySelf());
	}

	@Test
	public void sizeChoiceFollowsScreenAspectAndFilter() {
		// A Camera is opened only because Size is an inner class and needs an instance to be
		// built.
		Camera camera = Camera.open(0);
		List<Camera.Size> sizes = Arrays.asList(camera.new Size(640, 480), camera.new Size(1920, 1080),
				camera.new Size(1280, 720), camera.new Size(800, 600));
		// Screen 720x1280 has ratio 1280/720 = 1.778; 1920x1080 and 1280x720 both match exactly,
		// and the larger area, 1920x1080, wins.
		CameraManager.setScreenSize(720, 1280);
		assertEquals(1920, CameraManager.getOptimalSize(sizes).width);
		// At 600x800 the ratio is 1.333; 640x480 and 800x600 tie and 800x600 is larger.
		CameraManager.setScreenSize(600, 800);
		assertEquals(800, CameraManager.getOptimalSize(sizes).width);

		startCamera();
		// the screen here is 720 x 1280; the camera offers 320x240 to 800x600 and 1600x1200
		Camera.Parameters params = CameraManager.getCamera().getParameters();
		// Replaces the shadow's list of picture sizes with these four.
		params.set("picture-size-values", "320x240,640x480,800x600,1600x1200");
		CameraManager.getCamera().setParameters(params);
		// Type 4 ignores the screen and takes the largest, 1600x1200.
		CameraManager.setPictureSizeByType(4);
		assertEquals(1600, CameraManager.getCamera().getParameters().getPictureSize().width);
		// Filter 0 limits the long edge to the screen's 1280, ruling out 1600x1200 and leaving
		// 800x600.
		CameraManager.setPictureSizeByType(0);
		assertEquals(800, CameraManager.getCamera().getParameters().getPictureSize().width);
	}

	@Test
	public void filtersTransformKnownPixels() {
		int grey = Color.rgb(100, 100, 100);
		int[] expected = new int[9];
		int colour = Color.rgb(200, 100, 50);
		for (int type = 0; type < 9; type++) {
			// A fresh 2x2 bitmap is decoded for each type, as the filter changes it in place.
			Bitmap bitmap = BitmapFactory.decodeByteArray(png(colour), 0, png(colour).length);
			ImageUtils.GeakCameraImageFilters(app.getAssets(), bitmap, type);
			expected[type] = bitmap.getPixel(0, 0);
		}
		// mono, none, negative
		assertColor(Color.rgb(124, 124, 124), expected[0]);
		// Mono gives 0.299*200 + 0.587*100 + 0.114*50 = 124.2, rounded to 124 in each channel;
		// none leaves the colour unchanged.
		assertColor(colour, expected[4]);
		// Negative computes -c + 1*255 per channel: 255-200, 255-100, 255-50.
		assertColor(Color.rgb(55, 155, 205), expected[7]);
		// warm is redder and cool bluer than none; vivid spreads the channels, faded narrows them
		assertTrue(Color.red(expected[2]) > 200 && Color.blue(expected[2]) < 50);
		// Cool: red 0.85*200 = 170, blue 1.15*50 = 57.5, rounded to 58.
		assertTrue(Color.red(expected[3]) < 200 && Color.blue(expected[3]) > 50);
		// Vivid: red 284.12 - 35.22 - 3.42 = 245, blue -35.88 - 35.22 + 76.58 = 5, a spread of
		// 240.
		assertTrue(Color.red(expected[5]) - Color.blue(expected[5]) > 150);
		// Faded: red 140 + 0.15*255 = 178, blue 35 + 38.25 = 73, a spread of 105.
		assertTrue(Color.red(expected[6]) - Color.blue(expected[6]) < 150);
		// sepia and vintage turn grey brown
		for (int type : new int[] { 1, 8 }) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(png(grey), 0, png(grey).length);
			ImageUtils.GeakCameraImageFilters(app.getAssets(), bitmap, type);
			int pixel = bitmap.getPixel(0, 0);
			// On grey 100, sepia gives 135, 120, 94 and vintage 120, 103, 85, so red > green >
			// blue in both.
			assertTrue(Color.red(pixel) > Color.green(pixel) && Color.green(pixel) > Color.blue(pixel));
		}
	}

	@Test
	public void blurSpreadsAPointWithinItsRadius() {
		// One white pixel at the centre of a black 21x21 bitmap; radius 3 weights distances 0 to 3
		// as 4, 3, 2, 1, summing 16 per pass.
		Bitmap bitmap = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		bitmap.setPixel(10, 10, Color.WHITE);
		ImageUtils.GeakStackBlur(bitmap, 3);
		// The row pass leaves 255*4/16 = 63 at the centre and the column pass 63*4/16 = 15, by
		// integer division.
		assertTrue(Color.red(bitmap.getPixel(10, 10)) < 255);
		// Three to the right the row pass gives 255/16 = 15, then the column pass 15*4/16 = 3.
		assertTrue(Color.red(bitmap.getPixel(13, 10)) > 0);
		// Distance 4 is outside the radius, so rows and columns alike stay 0.
		assertEquals(0, Color.red(bitmap.getPixel(14, 10)));
		assertEquals(0, Color.red(bitmap.getPixel(10, 6)));
		// Equal weights on either side make the spread symmetric.
		assertEquals(Color.red(bitmap.getPixel(8, 10)), Color.red(bitmap.getPixel(12, 10)));
	}

	static byte[] png(int color) {
		// PNG is lossless, so the decoded colour is exact.
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
