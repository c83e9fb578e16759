/*
 * A HorizontalScrollView subclass with no behaviour of its own: both constructors only pass the
 * context and any XML attributes on to the parent.
 */
package com.drararia.push.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 应用详情页的截图横向滚动栏
 */
public class ScreenShotHorizontalScrollView extends HorizontalScrollView {

    public ScreenShotHorizontalScrollView(Context context) {
        super(context);
    }

    public ScreenShotHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
