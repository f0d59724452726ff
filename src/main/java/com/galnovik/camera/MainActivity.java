/*
 * Runs the camera screen: it restores the last mode, filter and saved media from ConfigPrefs,
 * wires the views to small listener objects, and turns taps, swipes, pinches, buttons and hardware
 * keys into camera actions. A photo starts with takePicture, comes back through onPictureTaken,
 * and goes with its rotation, camera id, filter and square flag to the bound MediaSaveService,
 * whose callbacks then refresh the gallery thumbnail. Video uses a MediaRecorder that borrows the
 * unlocked camera from CameraManager and locks it again on stop. Shared fields such as cameraMode,
 * recordStartTime and takingPicture decide which actions are allowed at any moment. The service is
 * bound in onStart and unbound in onStop, and the camera is released in onStop.
 */
package com.galnovik.camera;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnovik.camera.model.PictureData;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.ConfigPrefs;
import com.galnovik.camera.util.ErrorLogger;
import com.galnovik.camera.util.FocusMath;
import com.galnovik.camera.util.LatestFileTask;
import com.galnovik.camera.util.LogWriter;
import com.galnovik.camera.util.MediaFileListener;
import com.galnovik.camera.util.UpdateChecker;
import com.galnovik.camera.views.AnimationFocusImageView;
import com.galnovik.camera.views.AnimationInOutImageView;
import com.galnovik.camera.views.BlinkTimerView;
import com.galnovik.camera.views.CameraFilterChoiceGrideView;
import com.galnovik.camera.views.CameraPreview;
import com.galnovik.camera.views.CameraScroller;
import com.galnovik.camera.views.DrawingView;
import com.galnovik.camera.views.RotateImageView;
import com.galnovik.camera.views.StatusSlideBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own picture, shutter, sound-load, click, media-file and log callback, so the
 * capture, save and UI paths all report back to the fields below.
 */
public class MainActivity extends Activity implements Camera.PictureCallback,
		Camera.ShutterCallback, SoundPool.OnLoadCompleteListener,
		View.OnClickListener, MediaFileListener, LogWriter {

	ConfigPrefs preferences;

	CameraScroller modeScroller;
	CameraFilterChoiceGrideView filterGrid;
	StatusSlideBarView slideBar;

	LinearLayout bottomCtrlLayout;
	RelativeLayout scrollerLayout;
	RelativeLayout topBar;
	RelativeLayout bottomLayout;
	DrawingView focusDrawingView;
	BlinkTimerView timerView;

	RotateImageView shutterButton;
	RotateImageView filterButton;
	RotateImageView flashButton;
	RotateImageView switchCameraButton;

	ViewStub horizontalBarStub;

	AnimationInOutImageView galleryPreview;
	AnimationFocusImageView focusAnimation;

	CameraPreview cameraPreview;
	OrientationListener orientationHelper;
	MediaSaveService mediaSaveService;
	SoundPool soundPool;
	MediaRecorder mediaRecorder;
	ValueAnimator bottomColorAnimator;

	/**
	 * Last device rotation in degrees, set from outside this class; 90 and 270 choose the side bar
	 * layout, and the value is stored with each picture and used as the recorder's orientation
	 * hint.
	 */
	int displayRotation = OrientationEventListener.ORIENTATION_UNKNOWN;
	int screenHeight;
	int screenWidth;
	// 0: video, 1: photo, 2: square photo with filter
	int cameraMode = 0;
	/**
	 * Uptime in milliseconds when recording started; zero means no recording is running, and many
	 * checks below use it as that flag.
	 */
	long recordStartTime = 0;
	/**
	 * Sample id of the focus sound, played from onShutter once onLoadComplete has set soundLoaded.
	 */
	int focusSoundId = -1;
	/**
	 * Type used with lastMediaUri when the gallery thumbnail is tapped; null or empty makes that
	 * tap do nothing.
	 */
	String mimeType = "image/*";
	String videoFilePath;
	Uri lastMediaUri;
	boolean soundLoaded = false;
	boolean immersiveMode = false;

	Toast toast;

	final int initialMode = 4;

	@SuppressLint("HandlerLeak")
	Handler handler = new MainHandler(this);
	/**
	 * Passed to FocusMath to map a screen tap into the camera's focus-area coordinates.
	 */
	Matrix previewMatrix = new Matrix();
	boolean filterVisible = false;
	// 4 means no filter
	int filterType = 4;
	boolean resumed = false;

	ServiceConnection serviceConnection = new MediaServiceConnection(this);
	boolean focusing = false;
	int touchPointerCount = 0;
	/**
	 * Finger distance seen at the last pinch step; each new distance is compared with it to find
	 * the zoom change.
	 */
	int lastPointerDistance = 0;
	/**
	 * Largest number of fingers down during the current gesture; a value of 1 on ACTION_UP means a
	 * single-finger tap or swipe rather than a pinch.
	 */
	int maxPointerCount = 0;
	boolean scrolling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate with the activity as its argument, matching the calls at
		// the ends of onResume and onPause.
		com.a.a.f.c(this);

		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Keeps the display awake while the viewfinder is open.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.getDecorView().setOnSystemUiVisibilityChangeListener(
					new SystemUiListener(this));
			setFullscreen();
		}

		// Must run before setContentView so CameraManager already has the screen size when the
		// preview view is built.
		initScreenMetrics();

		setContentView(R.layout.camera_activity_main);

		if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment
				.getExternalStorageState())) {
			// Posted, so it runs once the activity has resumed and the dialog can show.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showErrorDialog(null, null);
				}
			});
		}

		loadPreferences();
		initViews();

		// The message code is the restored mode (0, 1 or 2), so the handler sets up the UI for the
		// mode that was active last time.
		handler.sendEmptyMessage(cameraMode);

		orientationHelper = new OrientationListener(this, this);
		initSoundPool();

		// Starting the service, besides binding it in onStart, keeps it running while the activity
		// is stopped and unbound, so a save already under way can finish.
		Intent serviceIntent = new Intent(this, MediaSaveService.class);
		startService(serviceIntent);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initScreenMetrics() {

		// getRealMetrics includes system bars; if it throws, realDisplay stays at zero height and
		// the app-area height is used instead.
		DisplayMetrics realDisplay = new DisplayMetrics();
		DisplayMetrics display = new DisplayMetrics();

		Display sysDisplay = getWindowManager().getDefaultDisplay();
		sysDisplay.getMetrics(display);

		try {
			sysDisplay.getRealMetrics(realDisplay);
		} catch (Exception e) {
			// use default display
		}

		screenHeight = display.heightPixels;
		screenWidth = display.widthPixels;

		int realScreenHeight = realDisplay.heightPixels;
		// Uses the larger of the two heights; for example, with an app height of 1794 and a real
		// height of 1920, CameraManager gets 1920.
		int canvasHeight = (realScreenHeight > screenHeight) ? realScreenHeight
				: screenHeight;

		CameraManager.setScreenSize(screenWidth, canvasHeight);

	}

	private void loadPreferences() {
		preferences = ConfigPrefs.getInstance(this);
		// Defaults to photo mode (1) on first launch; filter type 4 means no filter.
		cameraMode = preferences.getInt("lastPosition", 1);
		filterType = preferences.getInt("filterType", 4);
	}

	/**
	 * Restores the gallery thumbnail from the last saved path; when that file has been deleted, a
	 * placeholder is shown and LatestFileTask is asked to find a newer file.
	 */
	private void loadLastSavedMedia() {
		String lastFilePath = preferences.getString("lastSaveFilePath");
		if (TextUtils.isEmpty(lastFilePath)) {
			galleryPreview
					.setImageResource(R.drawable.carema_index_btn_pic_normal);
		} else {
			File lastFile = new File(lastFilePath);
			if (!lastFile.exists()) {
				galleryPreview
						.setImageResource(R.drawable.carema_index_btn_pic_normal);
				LatestFileTask latestFileTask = new LatestFileTask(this);
				latestFileTask.execute("");
			} else {
				lastMediaUri = Uri.fromFile(lastFile);
				// Only .jpg and .mp4 endings change mimeType; any other ending keeps the previous
				// value.
				if (lastFilePath.endsWith(".jpg")) {
					mimeType = "image/*";
				} else if (lastFilePath.endsWith(".mp4")) {
					mimeType = "video/*";
				}
				showThumbnail(lastFilePath, true);
			}

		}
	}

	private void initViews() {

		horizontalBarStub = (ViewStub) findViewById(R.id.camera_stub_horizontal_bar);

		topBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
		bottomLayout = (RelativeLayout) findViewById(R.id.camera_re_bottom);
		focusDrawingView = (DrawingView) findViewById(R.id.camera_filter_touchFocus);

		timerView = (BlinkTimerView) findViewById(R.id.camera_timerView_vertical);

		galleryPreview = (AnimationInOutImageView) findViewById(R.id.camera_img_gallery_preview);
		galleryPreview.setOnClickListener(this);

		shutterButton = (RotateImageView) findViewById(R.id.camera_img_take_photo);
		shutterButton.setOnClickListener(this);

		filterButton = (RotateImageView) findViewById(R.id.camera_img_filter);
		filterButton.setOnClickListener(this);

		flashButton = (RotateImageView) findViewById(R.id.camera_img_flash_light);
		flashButton.setOnClickListener(this);

		updateFilterIcon();

		switchCameraButton = (RotateImageView) findViewById(R.id.camera_img_font_back_camera_change);
		switchCameraButton.setOnClickListener(this);

		// With fewer than two cameras there is nothing to switch to, so the button is disabled
		// from the start.
		if (Camera.getNumberOfCameras() < 2) {
			switchCameraButton.setEnabled(false);
		}

		cameraPreview = (CameraPreview) findViewById(R.id.camera_camerapreview);

		cameraPreview.setCurrentPosition(cameraMode);
		cameraPreview.setOnScaleAnimationListener(new ControlListener(this));
		cameraPreview.setOnCameraOpen(new CameraSwitchListener(this));

		updateFlashIcon();

		filterGrid = (CameraFilterChoiceGrideView) findViewById(R.id.camera_filter_gride);
		filterGrid.setListenner(new FilterSelectListener(this));

		scrollerLayout = (RelativeLayout) findViewById(R.id.camera_rl_scroller);
		modeScroller = (CameraScroller) findViewById(R.id.camera_cameraScroller);
		modeScroller.setDefaultItem(cameraMode);
		modeScroller.setOnIndexChangedListenner(new ModeChangeListener(this));

		bottomCtrlLayout = (LinearLayout) findViewById(R.id.ll_main_bottom_ctrl);

		focusAnimation = (AnimationFocusImageView) findViewById(R.id.camera_focus_animation);

		// Prepares a 260 ms fade of the bottom bar from its solid color to transparent; it is
		// started when recording begins, and stopVideoRecording puts the solid color back.
		Integer from = getResources().getColor(R.color.camera_bottom_bg);
		Integer to = getResources().getColor(android.R.color.transparent);
		bottomColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from,
				to);
		bottomColorAnimator.setDuration(260);
		bottomColorAnimator
				.addUpdateListener(new BackgroundColorUpdater(this));
	}

	/**
	 * Only photo and square modes have filters, and the preview must not be in a frame transition;
	 * message 4 lets the handler redraw the filter panel state.
	 */
	private void toggleFilterPanel() {
		if (cameraPreview.canSwitchFrame()
				&& (cameraMode == 1 || cameraMode == 2)) {
			filterVisible = !filterVisible;
			handler.sendEmptyMessage(4);
			focusDrawingView.hide();
			cameraPreview.setModeForPositionAndDirection(cameraMode,
					filterVisible);
		}
	}

	/**
	 * Only acts in video mode while not recording and once the slide bar has been inflated;
	 * landscape rotations show the side bar on the matching edge, and every other rotation shows
	 * the top bar and timer.
	 */
	void updateModeBars(int previousRotation) {
		if (cameraMode == 0 && slideBar != null && recordStartTime == 0) {
			if (displayRotation == 90) {
				slideBar.setVisibility(View.VISIBLE);
				slideBar.slideInLeft();
				topBar.setVisibility(View.GONE);
			} else if (displayRotation == 270) {
				slideBar.setVisibility(View.VISIBLE);
				slideBar.slideInRight();
				topBar.setVisibility(View.GONE);
			} else {
				slideBar.setVisibility(View.GONE);
				topBar.setVisibility(View.VISIBLE);
				timerView.setVisibility(View.VISIBLE);
			}
		}

	}

	private void setFlashIcon(int resId, boolean canSwitchFlash) {
		if (slideBar != null) {
			slideBar.setFlashIcon(resId, canSwitchFlash);
		}
	}

	/**
	 * Skips the request when no camera is open or a focus call is in progress; devices reporting
	 * zero focus areas get a toast instead.
	 */
	private void focusAt(Rect targetFocusRect, int x, int y) {
		Camera camera = CameraManager.getCamera();
		if (camera == null || focusing) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if (params != null && params.getMaxNumFocusAreas() != 0) {
			focusing = true;
			// A focus area is only honoured in auto mode, so continuous focus is switched off
			// before autoFocus is called.
			if (CameraManager.isContinuousFocusSupported(params)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.cancelAutoFocus();
			int width = cameraPreview.getWidth();
			int height = cameraPreview.getHeight();
			if (params.getMaxNumFocusAreas() > 0) {
				// The metering area is built with a 1.5 scale against the focus area's 1, so
				// exposure is sampled over a larger region around the same tap.
				Rect focusRect = FocusMath.getTapArea(x, y, 1f, height, width,
						previewMatrix);
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				focusAreas.add(new Camera.Area(focusRect, 1));
				params.setFocusAreas(focusAreas);
			}
			if (params.getMaxNumMeteringAreas() > 0) {
				Rect meteringRect = FocusMath.getTapArea(x, y, 1.5f, height,
						width, previewMatrix);
				List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
				meteringAreas.add(new Camera.Area(meteringRect, 1));

				params.setMeteringAreas(meteringAreas);
			}
			try {
				camera.setParameters(params);
				camera.autoFocus(new AutoFocusListener(this));
				if (focusDrawingView != null) {
					focusDrawingView.startFocus(true, targetFocusRect);
				}
			} catch (Exception e) {
				if (focusDrawingView != null) {
					CameraManager
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				e.printStackTrace();
			}
			focusing = false;
		} else {
			showToast(getResources().getString(
					R.string.camera_focus_not_support));
		}

	}


	/**
	 * When no thumbnail can be decoded, the placeholder is shown and mimeType is cleared, so a
	 * later gallery tap returns early in onClick instead of starting an activity.
	 */
	void showThumbnail(String lastFilePath, boolean isFadeIn) {
		if (!TextUtils.isEmpty(lastFilePath)) {
			Bitmap thumb = CameraUtils.createThumbnail(lastFilePath,
					this.getApplicationContext());
			if (thumb == null) {
				galleryPreview
						.setImageResource(R.drawable.carema_index_btn_pic_normal);
				lastMediaUri = Uri.parse("file://" + lastFilePath);
				mimeType = null;
				return;
			}
			if (isFadeIn) {
				galleryPreview.setImageBitmapWithAnimation(CameraUtils
						.maskBitmap(
								thumb,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.carema_index_btn_pic_mask)));
			} else {
				galleryPreview.setImageBitmap(CameraUtils
						.maskBitmap(
								thumb,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.carema_index_btn_pic_mask)));
			}
			shutterButton.setEnabled(true);
			// In square mode the shutter icon is set back here after a save, because the save path
			// goes through this method.
			if (cameraMode == 2) {
				shutterButton
						.setImageResource(R.drawable.camera_selector_image_shutter);
			}

		}
	}

	final void showErrorDialog(String title, String description) {
		// A dialog needs a visible window, so nothing is shown while paused; without both title
		// and description the dialog keeps its own default text.
		if (resumed) {
			BottomDialog bottomDialog = new BottomDialog(this);
			bottomDialog.setDialogWidth(screenWidth);
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
				bottomDialog.setTexts(title, description);
			}
			bottomDialog.setConfirmListener(new ExitClickListener(this,
					bottomDialog));
			bottomDialog.show();
		}
	}

	private void initSoundPool() {
		// Allows two streams on the music stream; the focus sound is played from onShutter.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		focusSoundId = soundPool.load(this, R.raw.camera_focus, 100);
		soundPool.setOnLoadCompleteListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the stored filter to none, so a chosen filter lasts only as long as this
		// activity.
		preferences.putInt("filterType", 4);
		soundPool.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume and camera keys act as a shutter in photo and square modes; they are always
		// consumed, so they never change the volume on this screen.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			Camera camera = CameraManager.getCamera();

			if (camera != null && !takingPicture && cameraMode != 0) {
				focusAnimation.playFocusAnimation();
				updatePictureFlags();
				try {
					takingPicture = true;
					camera.takePicture(this, null, this);
				} catch (Exception e) {
					takingPicture = false;
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Restores whichever recording UI was in use (side bar icons or blinking timer with flash and
	 * switch buttons), then finishes the file and returns the camera to the app.
	 */
	final void stopVideoRecording() {
		if (slideBar != null && slideBar.getVisibility() == View.VISIBLE) {
			slideBar.showCameraIcons();
		} else {
			timerView.stopBlinking();
			flashButton.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
		}
		try {
			// stop throws if the recorder captured no valid data; the recorder is then released
			// anyway, and low storage is reported as a likely cause.
			mediaRecorder.stop();
			mediaRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
			mediaRecorder.release();
			StatFs statFile = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			// Free bytes are available blocks times block size; for example, 1000 blocks of 4096
			// bytes is about 4 MB, which is under the 5 MB limit and shows the storage toast.
			long freeSize = 1l * statFile.getAvailableBlocks()
					* statFile.getBlockSize();
			long unitSize = 5L * 1024 * 1024;
			if (unitSize > freeSize) {
				showToast(getResources().getString(
						R.string.camera_storageNotEnght));
			}
		}
		preferences.putString("lastSaveFilePath", videoFilePath);
		mediaRecorder = null;
		// The recorder unlocked the camera in startVideoRecording, so it has to be locked again
		// before this app can use it for preview or pictures.
		CameraManager.getCamera().lock();
		lastMediaUri = Uri.parse("file://" + videoFilePath);
		mimeType = "video/*";
		showThumbnail(videoFilePath, true);
		if (!TextUtils.isEmpty(videoFilePath)) {
			// Asks the media scanner to index the new video so other apps can see it; the path is
			// then cleared so it cannot be scanned or saved twice.
			CameraUtils.scanFile(this.getApplicationContext(), new File(
					videoFilePath));
			videoFilePath = null;
		}
		bottomCtrlLayout.setBackgroundColor(getResources().getColor(
				R.color.camera_bottom_bg));

		scrollerLayout.setVisibility(View.VISIBLE);
		// Zero marks the end of recording, which unlocks mode swipes, camera switching and the
		// shutter sound again.
		recordStartTime = 0;
		shutterButton.setImageResource(R.drawable.camera_selector_video_normal);
	}

	final void updateFlashIcon() {
		// Shows the stored flash mode, with auto as the default; the front camera keeps the icon
		// but disables the button, and an unknown stored value leaves the icon unchanged.
		String flashMode = preferences.getString("flashLightSate",
				Camera.Parameters.FLASH_MODE_AUTO);
		int cameraId = preferences.getInt("lastCameralId");
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			flashButton.setEnabled(false);
			if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_off);
				setFlashIcon(R.drawable.camera_selector_flash_light_off, false);
			} else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_auto);
				setFlashIcon(R.drawable.camera_selector_flash_light_auto, false);
			} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_on);
				setFlashIcon(R.drawable.camera_selector_flash_light_on, false);
			}
		} else {
			flashButton.setEnabled(true);
			if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_off);
				setFlashIcon(R.drawable.camera_selector_flash_light_off, true);
			} else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_auto);
				setFlashIcon(R.drawable.camera_selector_flash_light_auto, true);
			} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_on);
				setFlashIcon(R.drawable.camera_selector_flash_light_on, true);
			}
		}

	}

	private void updatePictureFlags() {
		// Only square mode 2 sets the square flag passed with each picture.
		if (cameraMode == 1 || cameraMode == 0) {
			squareFlag = 0;
		} else if (cameraMode == 2) {
			squareFlag = 1;
		}
	}

	final void updateFilterIcon() {
		if (filterType == 4) {
			filterButton.setImageResource(R.drawable.camera_filter_none);
		} else {
			filterButton.setImageResource(R.drawable.camera_filter_has);
		}
	}

	/**
	 * Sent with each picture: 1 in square mode, 0 in photo and video modes.
	 */
	int squareFlag = 0;

	/**
	 * Called once the slide bar has been inflated; it then gets the same click handling and flash
	 * icon as the top bar.
	 */
	final void initSlideBar() {
		slideBar = (StatusSlideBarView) findViewById(R.id.camera_customer_slideBar);
		slideBar.setOnClickListener(this);
		if (Camera.getNumberOfCameras() < 2) {
			slideBar.setEnabledCameraSwith(false);
		}
		updateFlashIcon();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		final Camera camera = CameraManager.getCamera();

		if (id == R.id.camera_img_gallery_preview) {

			// While recording, the gallery button acts as a snapshot button; takePicture gets no
			// shutter callback here, so no sound is played during the video.
			if (recordStartTime != 0 && cameraMode == 0) {
				if (camera != null) {
					try {
						galleryPreview.setEnabled(false);
						takingPicture = true;
						focusAnimation.playFocusAnimation();
						updatePictureFlags();
						camera.takePicture(null, null, this);
					} catch (Exception e) {
						takingPicture = false;
						galleryPreview.setEnabled(true);
						e.printStackTrace();
					}
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (lastMediaUri == null || TextUtils.isEmpty(mimeType)) {
					return;
				}
				if (lastMediaUri == null) {
					intent.setType("image/*");
				} else {
					intent.setDataAndType(lastMediaUri, mimeType);
				}
				// Points the intent at the system gallery package only when that package can
				// handle it; otherwise any viewer may open the file.
				if (CameraUtils.isGalleryInstalled(this)) {
					if (CameraUtils.isGalleryIntentResolvable(this, intent)) {
						intent.setPackage("com.android.gallery3d");
					}
				}
				startActivity(intent);
			}

		} else if (id == R.id.camera_img_take_photo) {
			if (camera != null) {
				if (cameraMode == 1) {
					if (!takingPicture) {
						try {
							// For one specific device product string, the current parameters are
							// written back before capture.
							if ("GT-I9100G".equals(Build.PRODUCT)) {
								Camera.Parameters params = camera.getParameters();
								camera.setParameters(params);
							}
							takingPicture = true;
							focusAnimation.playFocusAnimation();
							updatePictureFlags();
							camera.takePicture(this, null, this);
							// The shutter stays disabled until onPictureTaken, or a save
							// refreshing the thumbnail, enables it again, which blocks double
							// captures.
							shutterButton.setEnabled(false);
						} catch (Exception e) {
							takingPicture = false;
							logMessage("take picutre error :"
									+ e.getMessage());
						}
					}
				} else if (cameraMode == 0) {
					// The same button both starts and stops recording; a non-null recorder means a
					// recording is running.
					if (mediaRecorder != null) {
						stopVideoRecording();
					} else {
						if (!startVideoRecording()) {
							mediaRecorder = null;
							showToast(getResources()
									.getString(
											R.string.camera_recorderOpenError));
						} else {
							if (slideBar.getVisibility() == View.VISIBLE) {
								slideBar.showDotAnimation();
							} else {
								timerView.startBlinking();
								flashButton.setVisibility(View.INVISIBLE);
								switchCameraButton
										.setVisibility(View.INVISIBLE);
							}
							bottomColorAnimator.start();
							scrollerLayout.setVisibility(View.INVISIBLE);
							// Recording is marked as started only after the recorder really
							// started.
							recordStartTime = SystemClock.uptimeMillis();
							galleryPreview
									.setImageResource(R.drawable.camera_selector_image_shutter);
							shutterButton
									.setImageResource(R.drawable.camera_selector_video_recording);
						}
					}
				} else if (cameraMode == 2) {
					if (!takingPicture) {
						try {
							takingPicture = true;
							focusAnimation.playFocusAnimation();
							updatePictureFlags();
							camera.takePicture(this, null, this);
							shutterButton.setEnabled(false);
						} catch (Exception e) {
							takingPicture = false;
						}
					}
				}
			}

		} else if (id == R.id.camera_img_filter) {
			toggleFilterPanel();

		} else if ((id == R.id.camera_img_flash_light
				|| id == R.id.camera_item_img_icon_flash) && camera != null) {
			Camera.Parameters params = camera.getParameters();
			// Each tap cycles the flash mode on, then off, then auto, then back to on, applies it
			// to the camera and saves it for the next launch.
			if (Camera.Parameters.FLASH_MODE_ON.equals(CameraManager.flashMode)) {
				CameraManager.flashMode = Camera.Parameters.FLASH_MODE_OFF;
				setFlashIcon(R.drawable.camera_selector_flash_light_off, true);
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_off);
			} else if (Camera.Parameters.FLASH_MODE_OFF
					.equals(CameraManager.flashMode)) {
				CameraManager.flashMode = Camera.Parameters.FLASH_MODE_AUTO;
				setFlashIcon(R.drawable.camera_selector_flash_light_auto, true);
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_auto);
			} else if (Camera.Parameters.FLASH_MODE_AUTO
					.equals(CameraManager.flashMode)) {
				CameraManager.flashMode = Camera.Parameters.FLASH_MODE_ON;
				flashButton
						.setImageResource(R.drawable.camera_selector_flash_light_on);
				setFlashIcon(R.drawable.camera_selector_flash_light_on, true);
			}
			params.setFlashMode(CameraManager.flashMode);
			camera.setParameters(params);
			preferences.putString("flashLightSate", CameraManager.flashMode);

		} else if (id == R.id.camera_img_font_back_camera_change
				|| id == R.id.camera_item_img_icon_camera) {

			if (Camera.getNumberOfCameras() >= 2) {
				// Switching is blocked only while a video is recording, and also while the preview
				// is still moving between cameras.
				if (recordStartTime == 0 || cameraMode != 0) {
					if (!cameraPreview.isTransitioning()) {
						cameraPreview.refreshPreview();
					}

				}
			}
		}

	}

	final void showCameraUi() {
		runOnUiThread(new InitRunnable(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the camera so other apps can use it while this screen is hidden; onStart rebinds
		// the service that is unbound here.
		CameraManager.release();
		unbindService(serviceConnection);
	}

	/**
	 * Set just before each takePicture call and cleared in onPictureTaken or on failure, so only
	 * one capture runs at a time.
	 */
	boolean takingPicture = false;

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Captures that finish after the activity was paused are dropped without restarting the
		// preview or saving.
		if (takingPicture) {
			takingPicture = false;
			if (resumed) {
				// The camera stops its preview after a capture, so it is restarted before saving.
				camera.startPreview();
				if (mediaSaveService == null) {
					logMessage("onPictureTaken:mediaSaveService is null");
					return;
				}
				int pictureFilterType = filterType;

				// A snapshot taken during video is always saved without a filter, and the button
				// that took it (gallery or shutter) is enabled again.
				if (cameraMode == 0) {
					pictureFilterType = 4;
					galleryPreview.setEnabled(true);
				} else {
					shutterButton.setEnabled(true);
				}

				PictureData pictureData = new PictureData(displayRotation,
						CameraManager.cameraId, pictureFilterType, data, squareFlag);
				mediaSaveService.savePicture(pictureData, this);
			}
		}
	}

	@Override
	protected void onStart() {
		if (immersiveMode) {
			setFullscreen();
		}
		loadLastSavedMedia();
		Intent intent = new Intent(this, MediaSaveService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		super.onStart();
	}

	boolean tapFocusing = false;
	Rect focusRect;
	Rect focusableArea;
	/**
	 * Kept as a float so small pinch steps add up; it is cut to an int only when passed to the
	 * camera.
	 */
	private float zoomLevel;

	PointF touchDownPoint;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One finger moving less than 5 px is a tap that focuses, one finger moving further is a
		// swipe that changes mode, and two or more fingers pinch to zoom.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchPointerCount = 1;
			touchDownPoint = new PointF(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (!filterVisible) {
				touchPointerCount = 0;
				if (touchPointerCount == 0 && maxPointerCount == 1
						&& !scrolling) {
					if (focusing) {
						break;
					}
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (cameraMode == 2) {
						focusRect = cameraPreview.getSquareRect();
					} else {
						// Outside square mode, taps only focus between the bottom of the top bar
						// and the top of the mode scroller; the area is worked out on first use
						// and then cached.
						if (focusableArea == null) {
							int left = 0;
							int top = topBar.getHeight();
							int[] location = new int[2];
							scrollerLayout.getLocationOnScreen(location);
							int bottom = location[1];
							focusableArea = new Rect(left, top,
									screenWidth, bottom);
						}
						focusRect = focusableArea;
					}

					if (focusRect != null && focusRect.contains(x, y)) {
						// The finger's contact size sets the focus marker drawn around the tap.
						float tapToFocusX = event.getTouchMajor();
						float tapToFocusY = event.getTouchMinor();
						tapFocusing = true;
						focusAt(
								new Rect((int) (x - tapToFocusX / 2),
										(int) (y - tapToFocusY / 2),
										(int) (x + tapToFocusX / 2),
										(int) (y + tapToFocusY / 2)), x, y);
					}
				} else if (touchPointerCount == 0 && maxPointerCount == 1
						&& scrolling && !filterVisible
						&& cameraPreview.canSwitchFrame()) {
					if (Math.abs(event.getX() - touchDownPoint.x) > Math
							.abs(event.getY() - touchDownPoint.y)) {
						// A swipe must be mostly horizontal and longer than a seventh of the
						// screen width, for example over 154 px on a 1080 px screen, and mode
						// changes are blocked while recording or while the scroller animates.
						if (Math.abs(event.getX() - touchDownPoint.x) > screenWidth / 7) {
							if (recordStartTime == 0
									&& !modeScroller.getComputeScroll()) {
								if (event.getX() > touchDownPoint.x) {
									int oldMode = cameraMode;
									// Post-decrement compares the old value, so 2 becomes 1, 1
									// becomes 0, and 0 stays 0; a swipe right moves to the
									// previous mode.
									cameraMode = cameraMode-- <= 0 ? 0
											: cameraMode;
									if (oldMode == 2 || oldMode == 1) {
										cameraPreview
												.onSwipeToPosition(cameraMode);
									}
									modeScroller.scrollToPrevious();
								} else {
									int oldMode = cameraMode;
									// Mirror of the case above: 0 becomes 1, 1 becomes 2, and 2
									// stays 2 on a swipe left.
									cameraMode = cameraMode++ >= 2 ? 2
											: cameraMode;
									if (oldMode == 0 || oldMode == 1) {
										cameraPreview
												.onSwipeFromPosition(cameraMode);
									}
									if (cameraMode == 1
											&& topBar != null
											&& topBar.getVisibility() != View.VISIBLE) {
										topBar.setVisibility(View.VISIBLE);
									}
									modeScroller.scrollToNext();
								}

								handler.sendEmptyMessage(cameraMode);
							}
						}
					}
				}
				// Gesture state is reset only when the filter panel is closed.
				maxPointerCount = 0;
				scrolling = false;
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchPointerCount--;
			break;
		case MotionEvent.ACTION_MOVE:

			if (touchPointerCount == 1) {

				if (Math.abs(event.getX() - touchDownPoint.x) >= 5
						|| Math.abs(event.getY() - touchDownPoint.y) >= 5) {
					scrolling = true;
				}

			} else if (touchPointerCount >= 2) {
				// Pinching on a camera without zoom support only shows a toast.
				if (!CameraManager.isZoomSupported(CameraManager.getCamera())) {
					showToast("Not support multifinger");
					break;
				}
				final int newDistance = CameraManager.getFingerDistance(event);

				// ignore changes of one pixel or less
				if (newDistance > lastPointerDistance + 1
						|| newDistance < lastPointerDistance - 1) {
					// The zoom step is the change in finger distance as a share of the screen
					// width, times the maximum zoom; for example, a 108 px change on a 1080 px
					// screen with maxZoom 30 adds 3 levels, clamped to the range 0 to maxZoom.
					float onceMove = 1f
							* Math.abs(newDistance - lastPointerDistance)
							/ screenWidth * CameraManager.maxZoom;

					if (newDistance > lastPointerDistance) {
						zoomLevel += onceMove;
						if (zoomLevel >= CameraManager.maxZoom) {
							zoomLevel = CameraManager.maxZoom;
						}
					} else if (newDistance < lastPointerDistance) {
						zoomLevel -= onceMove;
						if (zoomLevel <= 0) {
							zoomLevel = 0;
						}
					}
					lastPointerDistance = newDistance;
					Camera camera = CameraManager.getCamera();
					Camera.Parameters params = camera.getParameters();
					params.setZoom((int) zoomLevel);
					camera.setParameters(params);
				}

			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchPointerCount++;
			// Records the starting finger distance, so the first pinch move is measured from where
			// the fingers landed.
			lastPointerDistance = CameraManager.getFingerDistance(event);
			break;
		}

		maxPointerCount = maxPointerCount > touchPointerCount ? maxPointerCount
				: touchPointerCount;
		return true;
	}

	@Override
	protected void onResume() {
		if (CameraUtils.isNetworkConnected(getApplicationContext())) {
			UpdateChecker updateChecker = new UpdateChecker(this);
			updateChecker.execute("");
		}

		resumed = true;
		// A capture that was cut short by a pause could leave the shutter disabled, so it is
		// enabled again here.
		if (!shutterButton.isEnabled()) {
			shutterButton.setEnabled(true);
		}
		new IntentFilter("com.galnovik.PictureTacked").setPriority(Integer.MAX_VALUE);
		orientationHelper.enable();
		super.onResume();
		// Sent after super.onResume so the handler updates the filter panel state only once the
		// activity is resumed.
		handler.sendEmptyMessage(4);
		cameraPreview.resumePreview();
		com.a.a.f.a(this.getClass().getSimpleName());
		com.a.a.f.b(this);
	}

	@Override
	protected void onPause() {
		// Cleared first, so picture, save and dialog callbacks that arrive during the pause are
		// ignored.
		resumed = false;
		orientationHelper.disable();
		if (filterGrid.getVisibility() == View.VISIBLE) {
			filterGrid.setVisibility(View.GONE);
			handler.sendEmptyMessage(4);
			filterVisible = false;
		}
		// Saves the mode that onCreate restores on the next launch.
		preferences.putInt("lastPosition", cameraMode);
		// A running recording is stopped so the video file is finished before the camera is
		// released in onStop.
		if (mediaRecorder != null && recordStartTime != 0) {
			stopVideoRecording();
		}
		cameraPreview.pausePreview();
		// A null token removes every pending message and runnable, so no queued UI update runs
		// while paused.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
		com.a.a.f.b(this.getClass().getSimpleName());
		com.a.a.f.a(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back closes the filter panel first and only leaves the activity when the panel is
		// already closed.
		if (filterVisible) {
			toggleFilterPanel();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Hides the navigation bar; on KitKat and later the sticky immersive flag lets a swipe show it
	 * for a moment without leaving fullscreen.
	 */
	public void setFullscreen() {
		int flag = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(flag);
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// A status of 0 means the sample loaded, and only then may onShutter play it.
		if (status == 0) {
			soundLoaded = true;
		}
	}

	@Override
	public void onShutter() {
		// Plays in photo and square modes, and in video mode only while no recording is running.
		if (soundLoaded && (cameraMode != 0 || recordStartTime <= 0)) {
			soundPool.play(focusSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	public void showToast(String message) {
		// Reuses one Toast, so quick messages replace each other's text instead of queueing.
		if (toast == null) {
			toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	/**
	 * Save results come back here, so the thumbnail, the gallery target and the stored last path
	 * all point at the newest file.
	 */
	@Override
	public void onFileReady(File file, String mimeType) {
		lastMediaUri = Uri.fromFile(file);
		this.mimeType = mimeType;
		showThumbnail(file.getAbsolutePath(), true);
		preferences.putString("lastSaveFilePath", file.getAbsolutePath());
	}

	@Override
	public void onSaveFinished(String mimeType, String filePath) {
		// Results are ignored while paused; otherwise they are posted to the UI thread so the
		// views are updated there.
		if (resumed) {
			runOnUiThread(new SaveFinishRunnable(this,filePath,mimeType));
		}
	}

	@Override
	public void showMessage(String message) {
		runOnUiThread(new ShowMessageRunnable(this,message));
	}

	public void logMessage(String msg) {
		ErrorLogger.error("MainActivity", msg);
	}

	/**
	 * Creates a recorder on the camera held by CameraManager and starts it; it returns false if
	 * prepare or start fails, after releasing the recorder and returning the camera.
	 */
	public boolean startVideoRecording() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		Camera camera = CameraManager.getCamera();
		Camera.Size previewSize = null;
		// The first attempt sets size, encoders and bitrate by hand; after a failure this flag is
		// saved as false, and later attempts use the high-quality camcorder profile instead.
		boolean shouldSetVideoSize = preferences.getBoolean(
				"shouldSetVideoSize", true);
		if (shouldSetVideoSize) {
			Camera.Parameters params = camera.getParameters();
			List<Camera.Size> sizes = params.getSupportedVideoSizes();
			// Some cameras report no separate video sizes, so the preview sizes are used instead.
			if (sizes == null) {
				sizes = params.getSupportedPreviewSizes();
			}
			previewSize = CameraManager.getOptimalSize(sizes);
		}
		// The camera must be unlocked before MediaRecorder can take it; stopVideoRecording locks
		// it again.
		camera.unlock();
		videoFilePath = CameraManager.createVideoFilePath();
		mediaRecorder.setCamera(camera);
		// MediaRecorder needs its sources before the output format or profile, and the format
		// before the encoders, so this order must stay.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOrientationHint(CameraUtils
				.getCameraOrientation(displayRotation));

		if (shouldSetVideoSize) {
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder
					.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			// One megabit per second, used only when the size is set by hand.
			mediaRecorder.setVideoEncodingBitRate(1000000);
			if (previewSize != null) {
				mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
			}
		} else {
			mediaRecorder.setProfile(CamcorderProfile.get(CameraManager.cameraId,
					CamcorderProfile.QUALITY_HIGH));
		}
		mediaRecorder.setOutputFile(videoFilePath);
		// Recording stops on its own after 3,600,000 ms, one hour, and VideoInfoListener is told
		// when that limit is reached.
		mediaRecorder.setMaxDuration(3600000);
		mediaRecorder.setOnInfoListener(new VideoInfoListener(this));
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			CameraManager.releaseMediaRecorder(mediaRecorder, camera);
			preferences.putBoolean("shouldSetVideoSize", false);
			return false;
		}
		return true;
	}

}
