/*
 * Two stacked RotateImageViews let a new bitmap slide down from above over the current one. The
 * flow view carries the incoming image while it animates; when the slide ends, the base view takes
 * the bitmap and the flow view is hidden again. The animating flag and pendingBitmap coordinate
 * overlapping requests.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.galnovik.camera.R;

public class AnimationInOutImageView extends FrameLayout implements Animation.AnimationListener {

    /**
     * Latest bitmap asked for; it is written to the base view when a slide ends, so a request made
     * mid-slide still wins.
     */
    Bitmap pendingBitmap;
    TranslateAnimation slideAnimation;
    RotateImageView imageView;
    RotateImageView flowImageView;
    boolean animating = false;


    public AnimationInOutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 携带一个FrameLayout作为LayoutParam,使其inflate后可以作为自身的子元素
        LayoutInflater.from(context).inflate(R.layout.camera_in_out_imageview, this, true);
        flowImageView = (RotateImageView) findViewById(R.id.camera_frame_gallery_flow);
        imageView = (RotateImageView) findViewById(R.id.camera_frame_gallery_image);
    }
    
    private void initSlideAnimation(){
        flowImageView.setVisibility(View.VISIBLE);
        // Y moves from -1 to 0 times the view's own height, that is from one full height above
        // into place; fillAfter keeps the end position.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        slideAnimation.setDuration(300);
        slideAnimation.setFillAfter(true);
        slideAnimation.setAnimationListener(this);
    }


    public void rotateImages(int degrees, boolean animate) {
        flowImageView.rotateTo(degrees, animate);
        imageView.rotateTo(degrees, animate);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        animating = false;
        imageView.setImageBitmap(pendingBitmap);
        flowImageView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        animating = true;
    }


    public void setImageBitmap(Bitmap bitmap) {
        flowImageView.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
    }


    public void setImageBitmapWithAnimation(Bitmap bitmap) {
        if (slideAnimation == null) {
            initSlideAnimation();
        }
        pendingBitmap = bitmap;
        // While a slide runs, only pendingBitmap changes; the flow view keeps showing the earlier
        // image until the end swaps in the newest one.
        if (!animating) {
            flowImageView.setImageBitmap(bitmap);
            flowImageView.startAnimation(slideAnimation);
        }
    }


    public void setImageResource(int picId) {
        flowImageView.setVisibility(View.GONE);
        flowImageView.setImageResource(picId);
        imageView.setImageResource(picId);
    }
}
