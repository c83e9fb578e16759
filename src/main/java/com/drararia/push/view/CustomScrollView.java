package com.drararia.push.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isFoot(int margin) {
		// True once the bottom edge is within margin pixels of the end of the content, e.g. height 800,
		// range 2000, scrollY 1150, margin 50 gives 800 >= 800.
		return this.getHeight() >= this.computeVerticalScrollRange() - margin
				- this.getScrollY();
	}

	public int getScrollRange() {
		return this.computeVerticalScrollRange();
	}
}
