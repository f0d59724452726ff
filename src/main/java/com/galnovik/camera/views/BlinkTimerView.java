/*
 * A recording indicator that pairs a blinking dot, driven by a frame AnimationDrawable, with a
 * TimerView. startBlinking and stopBlinking show or hide the dot and start or reset the timer
 * together, and the two getters pass straight through to the timer.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovik.camera.R;

public class BlinkTimerView extends LinearLayout {

    private AnimationDrawable dotAnimation;

    ImageView dotImage;
    TimerView timerView;


    public BlinkTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.camera_video_control_bar, this, true);
        dotImage = (ImageView) findViewById(R.id.img_camera_video_control_dot);
        timerView = (TimerView) findViewById(R.id.camera_video_control_txt_timer);

        dotImage.setVisibility(GONE);

        dotImage.setImageResource(R.drawable.camera_video_anim_dot);
        // The drawable set just above must be an AnimationDrawable, otherwise this cast throws at
        // construction.
        dotAnimation = (AnimationDrawable) dotImage.getDrawable();
    }


    public void stopBlinking() {
        if (dotAnimation != null) {
            dotAnimation.stop();
            dotImage.setVisibility(GONE);
        }

        // The timer is reset even when no dot animation exists.
        timerView.reset();
    }


    public void startBlinking() {
        if (dotAnimation != null) {
            dotImage.setVisibility(VISIBLE);
            dotAnimation.start();
        }

        timerView.start();
    }


    public boolean getStatus() {
        return timerView.getStatus();
    }

    public long getTimeToNow() {
        return timerView.getTimeToNow();
    }
}
