/*
 * An ImageView that fades when disabled, using alpha 102 of 255 (about 40 percent) and restoring
 * 255 when enabled; dimWhenDisabled is never changed here, so this always applies.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DimmableImageView extends ImageView {
	
	private boolean dimWhenDisabled = true;
	
	public DimmableImageView(Context context) {
		this(context, null);
	}
	
	public DimmableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(dimWhenDisabled){
			if (enabled) {
				setAlpha(255);
			} else {
				setAlpha(102);
			}
		}
	}
}
