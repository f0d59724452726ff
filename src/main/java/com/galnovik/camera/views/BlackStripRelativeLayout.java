/*
 * Measures to an exact strip: one of the two equal bands that a full-width, vertically centered
 * square leaves in the offered height.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Takes the full width and half of the height left over below a square of
 * that width.
 */
public class BlackStripRelativeLayout extends RelativeLayout {

    public BlackStripRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.EXACTLY;
        int heightMode = MeasureSpec.EXACTLY;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        // E.g. 1080 wide and 1920 high gives (1920 - 1080) / 2 = 420; the parent's modes are
        // replaced by EXACTLY.
        availableHeight = (availableHeight - widthSize) / 2;
        int widthMeasureSpecEx = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        int heightMeasureSpecEx = MeasureSpec.makeMeasureSpec(availableHeight, heightMode);
        super.onMeasure(widthMeasureSpecEx, heightMeasureSpecEx);
    }
}
