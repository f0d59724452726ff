/*
 * Switches the camera screen's controls by message code, using the activity's views and its
 * current display rotation. Code 0 sets up the video shutter and bars, codes 1 and 2 restore the
 * still-image shutter, and code 4 toggles the bottom row around the filter grid. Other codes do
 * nothing.
 */
package com.galnovik.camera;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/* package */ class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // The bar stub is inflated only the first time; setting its inflated id to its own id
            // marks it done, so later code 0 messages skip inflation and slide bar setup.
            if (activity.horizontalBarStub.getInflatedId() == View.NO_ID) {
                activity.horizontalBarStub.inflate();
                activity.horizontalBarStub.setInflatedId(activity.horizontalBarStub.getId());
                activity.initSlideBar();
            }
            // At rotation 90 or 270 the slide bar replaces the top bar, and at 270 it is also
            // toggled; at other rotations it stays invisible and the timer shows instead.
            if (activity.displayRotation == 90) {
                activity.slideBar.setVisibility(View.VISIBLE);
                activity.topBar.setVisibility(View.GONE);
            } else if (activity.displayRotation == 270) {
                activity.slideBar.setVisibility(View.VISIBLE);
                activity.slideBar.toggleSlideBar();
                activity.topBar.setVisibility(View.GONE);
            } else {
                activity.slideBar.setVisibility(View.INVISIBLE);
                activity.timerView.setVisibility(View.VISIBLE);
            }
            activity.filterButton.setVisibility(View.INVISIBLE);
            activity.shutterButton.setImageResource(R.drawable.camera_selector_video_normal);

        } else if (msg.what == 1) {
            // The null check covers a slide bar that has not been set up yet.
            if (activity.slideBar != null
                    && activity.slideBar.getVisibility() == View.VISIBLE) {
                activity.slideBar.setVisibility(View.GONE);
            }
            activity.timerView.setVisibility(View.GONE);
            activity.topBar.setVisibility(View.VISIBLE);
            activity.filterButton.setVisibility(View.VISIBLE);
            activity.updateFilterIcon();
            activity.shutterButton
                    .setImageResource(R.drawable.camera_selector_image_shutter);
            // Only code 1 shows the flash button again; code 2 leaves it unchanged.
            activity.flashButton.setVisibility(View.VISIBLE);

        } else if (msg.what == 2) {
            if (activity.slideBar != null
                    && activity.slideBar.getVisibility() == View.VISIBLE) {
                activity.slideBar.setVisibility(View.GONE);
            }
            activity.shutterButton
                    .setImageResource(R.drawable.camera_selector_image_shutter);
            activity.timerView.setVisibility(View.GONE);
            activity.topBar.setVisibility(View.VISIBLE);

        } else if (msg.what == 4) {
            // With the filter grid showing, the bottom row turns transparent and its controls
            // hide; otherwise the grid hides and the controls return.
            if (activity.filterVisible) {
                activity.bottomLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                activity.shutterButton.setVisibility(View.GONE);
                activity.galleryPreview.setVisibility(View.GONE);
                activity.scrollerLayout.setVisibility(View.INVISIBLE);
            } else {
                activity.filterGrid.setVisibility(View.GONE);
                activity.shutterButton.setVisibility(View.VISIBLE);
                activity.galleryPreview.setVisibility(View.VISIBLE);
                activity.scrollerLayout.setVisibility(View.VISIBLE);
                activity.updateFilterIcon();
            }
        }
    }
}
