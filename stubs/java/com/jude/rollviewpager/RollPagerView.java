// Stand-in for com.jude.rollviewpager.RollPagerView (no registry serves that library): a banner
// that holds a ViewPager and reports every touch to its OnDispatchEvent.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RollPagerView extends FrameLayout {
    private ViewPager mViewPager;
    private OnDispatchEvent mOnDispatchEvent;

    public interface OnDispatchEvent {
        void onDispatchEvent(MotionEvent event);
    }

    /**
     * Unlike the library's view, which also adds a page-hint indicator, this stub holds only the
     * ViewPager.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setDispatchEvent(OnDispatchEvent onDispatchEvent) {
        mOnDispatchEvent = onDispatchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDispatchEvent != null) {
            mOnDispatchEvent.onDispatchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
