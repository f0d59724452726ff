/*
 * Applies each animated colour value to the bottom control layout's background; the animator must
 * produce Integer values or the cast fails.
 */
package com.galnovik.camera;

import android.animation.ValueAnimator;

/* package */ class BackgroundColorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final MainActivity activity;

    BackgroundColorUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int colorValue = (Integer) animation.getAnimatedValue();
        activity.bottomCtrlLayout.setBackgroundColor(colorValue);
    }
}
