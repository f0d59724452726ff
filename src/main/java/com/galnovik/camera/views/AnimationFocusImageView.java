/*
 * A transparent ImageView that, on request, flashes once: it becomes visible, darkens its
 * background when the animation starts, and hides itself when the animation ends.
 */
package com.galnovik.camera.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class AnimationFocusImageView extends ImageView implements Animator.AnimatorListener {

    AnimatorSet animatorSet;

    public AnimationFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Total run is 100 + 100 + 150 = 350 ms; only the first step accelerates, the others use
        // the default interpolator.
        ObjectAnimator alpha01 = ObjectAnimator.ofFloat(this, "alpha", 0f, 0.4f);
        alpha01.setDuration(100);// 图片半透明
        alpha01.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator alpha02 = ObjectAnimator.ofFloat(this, "alpha", 0.4f, 0.8f);
        alpha02.setDuration(100);// 图片半透明

        ObjectAnimator alpha03 = ObjectAnimator.ofFloat(this, "alpha", 0.8f, 0f);
        alpha03.setDuration(150);// 图片半透明

        animatorSet = new AnimatorSet();
        // One after the other: 0 to 0.4, 0.4 to 0.8, then 0.8 to 0.
        animatorSet.playSequentially(alpha01, alpha02, alpha03);
        animatorSet.addListener(this);
    }


    public void playFocusAnimation() {
        // Calls made while a flash is running are ignored rather than restarting it.
        if (!animatorSet.isRunning()) {
            setVisibility(View.VISIBLE);
            animatorSet.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        // GONE removes the view from layout until the next play; the dark background set at start
        // is left in place.
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationStart(Animator anim0) {
        setBackgroundColor(getResources().getColor(android.R.color.background_dark));
    }
}
