/*
 * Lays out its children in one horizontal row with the selected child centred, and moves the
 * selection one item at a time through a Scroller animation. scrollToNext, scrollToPrevious and a
 * swipe longer than one item width all shift currentIndex, recolour the old and new item, start a
 * scroll of exactly itemWidth pixels and invalidate, so computeScroll drives scrollTo frame by
 * frame. onLayout positions children only while scrolling is 0; once a scroll has started, the
 * children stay put and only the scroll offset moves them.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.galnovik.camera.R;

/**
 * The scroller for the options of camera or video capture mode, just support
 * the horizontal scroller
 * 
 */

public class CameraScroller extends ViewGroup {

	Scroller scroller;
	ProgressListener indexListener;
	int itemWidth = 0;
	int currentIndex;
	int previousIndex;
	int scrollDuration = 500;
	/**
	 * 0 until the first scroll starts, and set back to 0 only by setDefaultItem; while it is 1,
	 * onLayout leaves child positions untouched.
	 */
	int scrolling = 0;
	final int rightDirection = 1;
	final int leftDirection = 0;

	float touchDownX = 0;

	public CameraScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);

	}

	/**
	 * scroll to next item of the camera settings
	 */
	public void scrollToNext() {
		// The bound allows no step past the last child, so currentIndex is advanced only when a
		// next item exists.
		if (currentIndex < this.getChildCount() - 1) {
			scrolling = 1;
			previousIndex = currentIndex;
			currentIndex++;
			if (currentIndex < getChildCount()) {
				scroller.startScroll(getScrollX(), 0, itemWidth, 0,
						scrollDuration);
				this.updateTextColors(previousIndex, currentIndex);
				invalidate();
			} else {
				currentIndex = getChildCount() - 1;
			}

		}
	}

	/**
	 * set a selected color for the text view, it's a little ugly :_(
	 * 
	 * @param previous
	 * @param current
	 */
	public void updateTextColors(int previous, int current) {

		// getChildAt returns null for an out-of-range index, so an index such as -1 recolours only
		// the other view.
		TextView previousView = (TextView) this.getChildAt(previous);
		if (previousView != null)
			previousView.setTextColor(Color.WHITE);

		TextView currentView = (TextView) this.getChildAt(current);
		if (currentView != null) {
			currentView.setTextColor(this.getResources().getColor(
					R.color.choicedTextColor));
		}

	}

	/**
	 * scroll to previous item.
	 */
	public void scrollToPrevious() {

		if (currentIndex != 0) {
			previousIndex = currentIndex;
			scrolling = 1;

			currentIndex--;

			if (currentIndex >= 0) {
				scroller.startScroll(getScrollX(), 0, -itemWidth, 0,
						scrollDuration);
				updateTextColors(previousIndex, currentIndex);
			} else
				currentIndex = 0;

			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true until the animation finishes; invalidating again
		// schedules the next computeScroll, so each frame moves scrollX one step.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
		super.computeScroll();
	}

	/**
	 * Calling this also advances the scroller; onTouchEvent uses it to ignore swipes while an
	 * animation is still running.
	 */
	public boolean getComputeScroll() {
		return (scroller.computeScrollOffset());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final int count = this.getChildCount();

		// The first child's width is the step for every scroll and the swipe threshold, so the
		// code treats every item as this wide.
		this.itemWidth = getChildAt(0).getMeasuredWidth();

		final int childTop = (this.getHeight() - getChildAt(0)
				.getMeasuredHeight()) / 2;

		final int centralLeft = (this.getWidth() - itemWidth) / 2;

		if (scrolling == 0) {

			// Starts left of centre so that the current item is centred; e.g. width 720, itemWidth
			// 120 and currentIndex 2 give childLeft 360 - (60 + 240) = 60, which places item 2 at
			// 300..420, centred on 360.
			int childLeft = getWidth() / 2 - (itemWidth / 2 + currentIndex
					* itemWidth);
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);

				int childWidth = child.getMeasuredWidth();

				child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());

				childLeft += childWidth;
			}

			return;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with this view's own specs, and this view takes the full spec
		// sizes as its size.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			touchDownX = event.getX();

			break;

		case MotionEvent.ACTION_UP:

			if (!this.getComputeScroll()) {
				scrolling = 1;

				// A swipe counts only when the horizontal travel exceeds one item width; moving
				// right selects the previous item, moving left the next, clamped to the first and
				// last index.
				if (Math.abs(event.getX() - touchDownX) > itemWidth) {
					if (event.getX() > touchDownX) {
						previousIndex = currentIndex;
						currentIndex--;
						if (currentIndex >= 0) {
							scroller.startScroll(getScrollX(), 0, -itemWidth,
									0, scrollDuration);
							updateTextColors(previousIndex, currentIndex);
						} else
							currentIndex = 0;
					} else if (event.getX() < touchDownX) {
						previousIndex = currentIndex;
						currentIndex++;
						if (currentIndex < getChildCount()) {
							scroller.startScroll(getScrollX(), 0, itemWidth, 0,
									scrollDuration);
							updateTextColors(previousIndex, currentIndex);
						} else
							currentIndex = this.getChildCount() - 1;
					}

					// Only the touch path notifies the listener, and it does so even when the
					// index was clamped and did not change.
					if (this.indexListener != null) {
						this.indexListener.onIndexChanged(this.currentIndex);
					}

					invalidate();

				}
			}
			break;
		}
		// Returning true claims the gesture, so the view receives the ACTION_UP that follows
		// ACTION_DOWN.
		return true;
	}

	public void setDefaultItem(int selectedItem) {
		// Index 0 is not accepted here; with scrolling reset to 0 the next layout centres the
		// chosen item, and passing -1 recolours only that item.
		if (selectedItem > 0 && selectedItem < this.getChildCount()) {
			scrolling = 0;
			this.currentIndex = selectedItem;
			this.updateTextColors(-1, currentIndex);
		}
	}

	public void setOnIndexChangedListenner(ProgressListener indexListener) {
		// A null argument is ignored, so a listener, once set, is kept.
		if (indexListener != null)
			this.indexListener = indexListener;
	}
}
