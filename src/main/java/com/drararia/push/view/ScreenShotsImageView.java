/*
 * Image view meant to sit inside a ViewPager: once a pager is set, every touch on the image stops
 * the pager and its parents from intercepting, so the image keeps the gesture.
 */
package com.drararia.push.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScreenShotsImageView extends ImageView {

	private ViewPager viewPager = null;

	public ScreenShotsImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public ScreenShotsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ScreenShotsImageView(Context context) {
		super(context);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != viewPager) {
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		// With a pager the gesture is kept even when the image is not clickable.
		return super.onTouchEvent(event) || null != viewPager;
	}

	/**
	 * Null, the default, restores plain ImageView touch handling.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;

	}

}
