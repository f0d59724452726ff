/*
 * Wraps a GLCameraPreview, turns swipe positions and directions into numeric frame modes on it,
 * and requests captures at the right moments. It also runs view animations over the GL output: top
 * and bottom overlays that open or close vertically, and a scale image that shrinks a captured
 * frame into, or grows it out of, a 3x3 cell grid. Child views are looked up in onFinishInflate,
 * so every method touching them needs inflation done. Modes 8 and 11 enter the grid and 9 and 10
 * leave it; canSwitchFrame accepts only modes 0 to 3.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovik.camera.R;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.ErrorLogger;

public class CameraPreview extends RelativeLayout {

    private View rootView;
    private Context context; // context object

    private ImageView upsideAnimView; // top animation
    private ImageView bottomAnimView; // bottom animation
    private boolean transitioning;

    GLCameraPreview glPreview;
    ImageView scaleAnimView;

    /**
     * Position codes shared with the swipe callers; 1 and 2 select the grid frame modes.
     */
    final int positionFirst = 1; // first position
    final int positionSecond = 2; // second position
    final int positionThird = 3; // third position
    final int positionFourth = 4; // fourth position

    Handler handler = new PreviewHandler(this);

    PreviewStateListener openCameraListener;
    CaptureLifecycleListener scaleAnimationListener;

    /**
     * Output of setScaleAnimParams for the next mode-change animation: cell-to-screen scale
     * factors, and pivots as fractions of the view's own size.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    private float pivotX = 0;
    private float pivotY = 0;


    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        transitioning = false;
        this.context = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.camera_item_preview, this, true);
    }


    /**
     * Clearing the animation drops the filled-after scale transform; INVISIBLE keeps the view's
     * layout space.
     */
    final void hideScaleAnimImage() {
        // clear the leftimage animtion
        scaleAnimView.clearAnimation();
        scaleAnimView.setVisibility(INVISIBLE);
    }


    final void showScaleAnimImage() {
        // Cleared first so a stale frame is not visible before the next bitmap is set.
        scaleAnimView.setImageBitmap(null);
        scaleAnimView.setVisibility(VISIBLE);
    }


    final void startModeChangeScaleAnim() {
        Animation animation = null;
        boolean toThumbnail = false, exitThumbnail = false;

        // Uses the GL preview's last captured frame: modes 8 and 11 shrink it from full size onto
        // a cell, 9 and 10 grow it from the cell back to full size.
        scaleAnimView.setImageBitmap(glPreview.captureBitmap);
        int frameMode = glPreview.getFrameMode();

        setScaleAnimParams(frameMode);
        if (frameMode == 9 || frameMode == 10) { // thumbnail back to capture
            exitThumbnail = true;
        } else if (frameMode == 8 || frameMode == 11) { // swipe to thumbnail
            toThumbnail = true;
        }

        if (toThumbnail || exitThumbnail) {
            animation = toThumbnail ? new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY)
                    : new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f, Animation.RELATIVE_TO_SELF,
                            pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        } else {
            // Any other mode has no transition, so it is logged and the image is left unchanged.
            ErrorLogger.error("CameraPreview", "startModeChangeScaleAnim error, animation is null, frameMode :" + frameMode);
            return;
        }

        animation.setDuration(250);
        animation.setFillAfter(true);
        // The listener gets the mode read now, not whatever the preview holds when the 250 ms run
        // ends.
        animation.setAnimationListener(new FrameModeAnimationListener(this, frameMode));

        scaleAnimView.startAnimation(animation);
        scaleAnimView.setVisibility(VISIBLE);
    }


    /**
     * Lays out a 3x3 grid of 100 dp wide cells with 10 dp gaps, centered on the preview. Cells are
     * 133.33 dp high for modes 8 and 9, or 100 dp high on a square whose side is the preview width
     * for 10 and 11. For other modes both heights stay 0 and nothing uses the results.
     */
    private void setScaleAnimParams(int frameMode) {
        final int deltaInPx = Math.round(CameraUtils.dpToPx(10, context));
        final int cellWidthInPx = Math.round(CameraUtils.dpToPx(100, context));
        final int screenWidthInPx = glPreview.getGLPreviewWidth();

        int cellHeightInPx = 0;
        int screenHeightInPx = 0;

        if (frameMode == 8 || frameMode == 9) {
            cellHeightInPx = Math.round(CameraUtils.dpToPx(133.33333f, context));
            screenHeightInPx = glPreview.getGLPreviewHeight();
        } else if (frameMode == 11 || frameMode == 10) {
            cellHeightInPx = Math.round(CameraUtils.dpToPx(100, context));
            screenHeightInPx = glPreview.getGLPreviewWidth();
        }

        // Left margin of the grid: at density 1 and width 480, (480 - 300 - 20) / 2 = 80 px.
        final int widthStartInPx = Math.round((screenWidthInPx - (3 * cellWidthInPx) - (2 * deltaInPx)) / 2f);
        final int heightStartInPx = Math.round((screenHeightInPx - (3 * cellHeightInPx) - (2 * deltaInPx)) / 2f);

        scaleX = (float) cellWidthInPx / screenWidthInPx;
        scaleY = (float) cellHeightInPx / screenHeightInPx;

        int filterType = glPreview.getFilterTypeIndex();
        // The pivot p is chosen so the scaled image's left edge, p * width * (1 - scale), lands on
        // the cell's left edge, which reduces to cellLeft / (width - cell). Filter 4 sits in
        // column 1, so cellLeft = 80 + 110 = 190 and pivotX = 190 / 380 = 0.5; the edge then lands
        // at 240 * (1 - 0.2083) = 190.
        pivotX = (widthStartInPx + (filterType % 3) * (cellWidthInPx + deltaInPx)) / (float) cellWidthInPx
                / (screenWidthInPx / (float) cellWidthInPx - 1);
        // Rows come from filterType / 3 rounded down, so indices 0 to 8 fill the grid row by row.
        pivotY = (heightStartInPx + (int) Math.floor(filterType / 3.0) * (cellHeightInPx + deltaInPx))
                / (float) cellHeightInPx / (screenHeightInPx / (float) cellHeightInPx - 1);

    }

 
    /**
     * Sets the leaving modes only; positions other than 1 and 2 leave the mode unchanged.
     */
    public void setModeForPosition(int position) {
        if (position == positionFirst) {
            glPreview.setFrameMode(9);
        } else if (position == positionSecond) {
            glPreview.setFrameMode(10);
        }
    }


    /**
     * Position 1 enters with 8 and leaves with 9, position 2 enters with 11 and leaves with 10;
     * other positions change nothing.
     */
    public void setModeForPositionAndDirection(int position, boolean directionIn) {
        if (position == positionFirst && directionIn) {
            glPreview.setFrameMode(8);
        } else if (position == positionFirst && !directionIn) {
            glPreview.setFrameMode(9);
        } else if (position == positionSecond && directionIn) {
            glPreview.setFrameMode(11);
        } else if (position == positionSecond && !directionIn) {
            glPreview.setFrameMode(10);
        }
    }


    public boolean canSwitchFrame() {
        int frameMode = glPreview.getFrameMode();
        boolean capRequest = glPreview.isCaptureRequested();
        // Switching is allowed only in modes 0 to 3, and only while no capture is pending.
        return ((frameMode == 2 || frameMode == 3)
                || (frameMode == 0
                || frameMode == 1)) && !capRequest;
    }


    public void refreshPreview() {
        // transitioning is true only for the duration of this call.
        transitioning = true;
        glPreview.enterCaptureMode();
        transitioning = false;
    }


    public void onSwipeFromPosition(int position) {
        int frameMode = glPreview.getFrameMode();

        glPreview.setCurrentPosition(position);
        glPreview.setSwipeDirection(1);

        // Direction 1; the previous position is one lower, floored at 0, so 2 gives 1 and 1 or 0
        // gives 0.
        int lastPosition = position - 1 > 0 ? position - 1 : 0;
        glPreview.setLastPosition(lastPosition);

        // Only mode 2 reacts: coming from position 1, both overlays are revealed along with the
        // capture; coming from 0, only a capture is requested.
        if (frameMode == 2) {
            if (lastPosition == positionFirst) {
                glPreview.requestCapture();

                // make the top and the bottom part of the screen show
                Animation scaleAnimTop = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                scaleAnimTop.setDuration(300);
                scaleAnimTop.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimTop.setFillAfter(true);
                Animation alphaAnimTop = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimTop.setDuration(300);
                alphaAnimTop.setFillAfter(true);
                AnimationSet setTop = new AnimationSet(false);
                setTop.addAnimation(scaleAnimTop);
                setTop.addAnimation(alphaAnimTop);
                setTop.setFillAfter(true);
                upsideAnimView.startAnimation(setTop);

                // The bottom overlay grows from a pivot at its bottom edge while the top one grows
                // from its top edge, so the two open toward the middle; each also fades in over
                // the same 300 ms and keeps its end state.
                Animation scaleAnimBottom = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                scaleAnimBottom.setDuration(300);
                scaleAnimBottom.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimBottom.setFillAfter(true);
                Animation alphaAnimBottom = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimBottom.setDuration(300);
                alphaAnimBottom.setFillAfter(true);
                AnimationSet setBottom = new AnimationSet(false);
                setBottom.addAnimation(scaleAnimBottom);
                setBottom.addAnimation(alphaAnimBottom);
                setBottom.setFillAfter(true);
                bottomAnimView.startAnimation(setBottom);
            } else if (lastPosition == 0) {
                glPreview.requestCapture();
            }
        }
    }


    public void onSwipeToPosition(int position) {
        int frameMode = glPreview.getFrameMode();

        glPreview.setCurrentPosition(position);
        glPreview.setSwipeDirection(0);

        // Direction 0; the previous position is one higher, capped at 2: 0 gives 1, 1 gives 2, and
        // 3 or more gives 2.
        int lastPosition = position >= positionThird ? positionSecond : position + 1;
        glPreview.setLastPosition(lastPosition);

        // Mode 3 requests a capture and collapses both overlays back toward their edges while
        // fading them; mode 2 only requests a capture.
        if (frameMode == 3) {
            glPreview.requestCapture();

            // make the top part of screen hide, and the bottom part hide
            Animation scaleAnimTopFrame = new ScaleAnimation(1.0f, 1.0f, 1f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnimTopFrame.setDuration(300); 
            scaleAnimTopFrame.setInterpolator(new AccelerateDecelerateInterpolator());

            scaleAnimTopFrame.setFillAfter(true);
            Animation alphaAnimTopFrame = new AlphaAnimation(1f, 0.0f);
            alphaAnimTopFrame.setDuration(300);
            AnimationSet setTopFrame = new AnimationSet(false);
            setTopFrame.addAnimation(scaleAnimTopFrame);
            setTopFrame.addAnimation(alphaAnimTopFrame);
            upsideAnimView.startAnimation(setTopFrame);

            Animation scaleAnimBottomFrame = new ScaleAnimation(1.0f, 1.0f, 1f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimBottomFrame.setDuration(300);
            scaleAnimBottomFrame.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimBottomFrame.setFillAfter(true);
            Animation alphaAnimBottomFrame = new AlphaAnimation(1f, 0.0f);
            alphaAnimBottomFrame.setDuration(300);
            AnimationSet setBottomFrame = new AnimationSet(false);
            setBottomFrame.addAnimation(scaleAnimBottomFrame);
            setBottomFrame.addAnimation(alphaAnimBottomFrame);
            bottomAnimView.startAnimation(setBottomFrame);
        } else if (frameMode == 2) {
            glPreview.requestCapture();
        }
    }


    public boolean isTransitioning() {
        return transitioning;
    }


    public void pausePreview() {
        glPreview.onPause();
    }


    public void resumePreview() {
        glPreview.onResume();
    }


    /**
     * Full-width square centered vertically in the GL preview: 1080 x 1920 gives top 420 and
     * bottom (1920 + 1080) / 2 = 1500.
     */
    public Rect getSquareRect() {
        int screenWidth = glPreview.getGLPreviewWidth();
        int screenHeigth = glPreview.getGLPreviewHeight();
        int squareTopPosition = (screenHeigth - screenWidth) / 2;

        Rect rect = new Rect(0, squareTopPosition, screenWidth,
                (screenHeigth + screenWidth) / 2);
        return rect;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        upsideAnimView = (ImageView) rootView.findViewById(R.id.upside_anim);
        bottomAnimView = (ImageView) rootView.findViewById(R.id.bottom_anim);


        scaleAnimView = (ImageView) rootView.findViewById(R.id.preview_scale_anim_imageview);// 转跳模式动画

        glPreview = (GLCameraPreview) rootView.findViewById(R.id.camera_glcamerapreview);


        // Both callbacks are given this view, wiring the GL preview back to it once the child
        // exists.
        glPreview.setImageViewAnimCallback(new PreviewMessageSender(this));
        glPreview.setOpenCameraCallback(new PreviewCallbackForwarder(this));
    }


    public void setFilterType(int type) {
        glPreview.setFilterTypeIndex(type);
    }


    public void setCurrentPosition(int position) {
        glPreview.setCurrentPosition(position);
    }


    public void setOnCameraOpen(PreviewStateListener listener) {
        openCameraListener = listener;
    }


    public void setOnScaleAnimationListener(CaptureLifecycleListener listener) {
        scaleAnimationListener = listener;
    }
}
