package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovik.camera.R;

/**
 * the progress bar lies in the camera mode into video mode
 * 
 */

public class StatusSlideBarView extends RelativeLayout implements
		Animation.AnimationListener {
	/**
	 * the position of the {@link StatusSlideBarView}
	 */
	int layoutSide = RelativeLayout.ALIGN_PARENT_LEFT;
	/**
	 * Set only when the slide-out starts and cleared when a slide-in ends; while set, toggle and
	 * slide-in calls do nothing.
	 */
	boolean animating = false;
	/**
	 * the duration of the animation
	 */
	int animDuration = 500;

	private Animation slideInAnim;
	private Animation slideOutAnim;

	/**
	 * the animation
	 */
	private AnimationDrawable dotAnimation;
	private ImageView cameraIcon;
	private ImageView flashIcon;
	private ImageView dotImage;

	private VerticalTextView timerText;
	/**
	 * Side to move to when the slide-out ends: -1 left, 1 right, 0 none.
	 */
	private int pendingAction = 0;
	private final int leftPending = -1;
	private final int rightPending = 1;
	OnClickListener clickListener;

	/**
	 * Will layout vertically along it's parent center,and the icon stick to the
	 * parent left, but you can animate it as your wish.
	 * 
	 * @param context
	 * @param attrs
	 */
	public StatusSlideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.camera_rl_slide_bar,this ,true);
		timerText = (VerticalTextView) findViewById(R.id.camera_item_text_timer);
		dotImage = (ImageView) findViewById(R.id.camera_item_img_dot_animation);
		cameraIcon = (ImageView) findViewById(R.id.camera_item_img_icon_camera);
		flashIcon = (ImageView) findViewById(R.id.camera_item_img_icon_flash);
		dotImage.setImageResource(R.drawable.camera_video_anim_dot);
		dotAnimation = (AnimationDrawable) dotImage.getDrawable();
		// The bar starts on the left, so the icons start at 270 degrees.
		setImageRotation(270);
		dotImage.setVisibility(View.GONE);
		loadAnimations();
	}

	/**
	 * lay out the bar on the right side, with the dot image above the timer
	 */
	private void layoutRight() {
		layoutSide = RelativeLayout.ALIGN_PARENT_RIGHT;
		setImageRotation(90);
		timerText.setGravity(Gravity.CENTER);
		// Keeps the current size but anchors the bar to the right edge, vertically centred.
		LayoutParams lp = new LayoutParams(this.getWidth(), this.getHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		this.setLayoutParams(lp);

		LayoutParams lpDot = new LayoutParams(dotImage.getWidth(),
				dotImage.getHeight());
		// On the right the dot sits above the timer, with the margin below it.
		lpDot.addRule(RelativeLayout.ABOVE, R.id.camera_item_text_timer);
		lpDot.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpDot.setMargins(0, 0, 0, getResources().getDimensionPixelSize(
				R.dimen.camera_dot_text_margin));
		dotImage.setLayoutParams(lpDot);

	}

	/**
	 * lay out the bar on the left side, with the dot image below the timer
	 */
	private void layoutLeft() {
		layoutSide = RelativeLayout.ALIGN_PARENT_LEFT;
		setImageRotation(270);
		// VerticalTextView turns BOTTOM into TOP and draws counter-clockwise, so the text reads
		// the other way round from the right side.
		timerText.setGravity(Gravity.BOTTOM);
		LayoutParams lp = new LayoutParams(this.getWidth(), this.getHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		this.setLayoutParams(lp);

		LayoutParams lpDot = new LayoutParams(dotImage.getWidth(),
				dotImage.getHeight());
		// On the left the dot sits below the timer, with the margin above it.
		lpDot.addRule(RelativeLayout.BELOW, R.id.camera_item_text_timer);
		lpDot.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpDot.setMargins(0, getResources().getDimensionPixelSize(
				R.dimen.camera_dot_text_margin), 0, 0);
		dotImage.setLayoutParams(lpDot);
	}

	private void setImageRotation(int rotation) {
		cameraIcon.setRotation(rotation);
		flashIcon.setRotation(rotation);
	}

	/**
	 * slide the {@link StatusSlideBarView} out and bring it in on the right
	 * side, or slide it in again if it is already on the right side
	 */
	public void toggleSlideBar() {
		// On the right side this only replays the slide-in in place; otherwise the bar slides out
		// and onAnimationEnd moves it to the right.
		if (!animating) {
			if (layoutSide == RelativeLayout.ALIGN_PARENT_RIGHT) {
				this.startAnimation(slideInAnim);
			} else {
				this.startAnimation(slideOutAnim);
				pendingAction = rightPending;
			}
		}
	}

	/**
	 * set the flash icon with flash on, flash off.
	 * 
	 * @param resId
	 *            the drawable resource id
	 * @param isFlashSupported
	 *            is the flash supported or not.
	 */
	public void setFlashIcon(int resId, boolean isFlashSupported) {
		flashIcon.setImageResource(resId);
		flashIcon.setEnabled(isFlashSupported);
	}

	/**
	 * bring the {@link StatusSlideBarView} to the left position
	 */
	public void slideInLeft() {
		if (!animating) {
			// Relayouts at once, without a slide-out first.
			layoutLeft();
			startAnimation(slideInAnim);
		}
	}

	/**
	 * bring the {@link StatusSlideBarView} back to the right position
	 */
	public void slideInRight() {
		if (!animating) {
			layoutRight();
			startAnimation(slideInAnim);
		}
	}

	/**
	 * show the camera icons, reset the timer and hide the recording dot image
	 */
	public void showCameraIcons() {
		cameraIcon.setVisibility(View.VISIBLE);
		flashIcon.setVisibility(View.VISIBLE);
		timerText.reset();
		if (dotAnimation != null) {
			dotAnimation.stop();
		}
		dotImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * show the dot and time long
	 */
	public void showDotAnimation() {
		cameraIcon.setVisibility(View.INVISIBLE);
		flashIcon.setVisibility(View.INVISIBLE);
		dotImage.setVisibility(View.VISIBLE);
		timerText.start();
		if (dotAnimation != null) {
			dotAnimation.start();
		}
	}

	public void loadAnimations() {
		slideInAnim = AnimationUtils.loadAnimation(
				this.getContext(), R.anim.slide_bar_anim_in);
		slideInAnim.setAnimationListener(this);

		slideOutAnim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.slide_bar_anim_out);
		slideOutAnim.setAnimationListener(this);

	}

	/**
	 * @return whether the time long is run
	 */
	public boolean getStatus() {
		return timerText.getStatus();
	}

	/**
	 * get the time long
	 * 
	 * @return the time til now
	 */
	public long getTimeToNow() {
		return timerText.getTimeToNow();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of the slide-out moves the bar and starts the slide-in; animating stays true
		// until that slide-in ends.
		if (animation == slideOutAnim) {
			switch (pendingAction) {
			case leftPending:
				layoutLeft();
				startAnimation(slideInAnim);
				break;
			case rightPending:
				layoutRight();
				startAnimation(slideInAnim);
				break;
			default:
				break;
			}
		} else if (animation == slideInAnim) {
			animating = false;
			pendingAction = 0;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == slideOutAnim) {
			animating = true;
		}
	}

	/**
	 * enable or disable the icon that switches between the front camera and
	 * the back camera
	 */
	public void setEnabledCameraSwith(boolean enabled) {
		this.cameraIcon.setEnabled(enabled);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// One listener is shared by both icons, and the bar itself gets none; null keeps the
		// icons' existing listeners.
		clickListener = l;
		if (l != null)
			cameraIcon.setOnClickListener(l);
		if (l != null)
			flashIcon.setOnClickListener(l);
	}
}
