/*
 * Moves a header in step with a NestedScrollView found among its descendants after inflation. Each
 * scroll change shifts the backdrop at half the scroll speed and slides the app bar by the scroll
 * delta, changing the bar's background and title visibility. All three views are laid out from
 * this view's top-left corner, so the scroll offsets are what separate them on screen.
 */
package com.drararia.push.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.push.R;

public class ParalaxView extends ViewGroup implements
        NestedScrollView.OnScrollChangeListener {

    /**
     * All four are found by id in onFinishInflate and are null before it; onScrollChange and
     * onLayout assume all of them are present.
     */
    private View appBar;
    private View backdrop;
    private NestedScrollView nestedScroll;
    private TextView barName;

    public ParalaxView(Context context) {
        super(context);
    }

    public ParalaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParalaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        appBar = findViewById(R.id.appbar);
        backdrop = findViewById(R.id.backdrop_layout);
        barName = (TextView) findViewById(R.id.tv_barname);
        nestedScroll = (NestedScrollView) findViewById(R.id.scroll_view);
        nestedScroll.setOnScrollChangeListener(this);

    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                               int oldScrollX, int oldScrollY) {
        // Keeps the backdrop at half the scroll distance, e.g. scrollY 400 with backdrop top -150
        // gives shift 50 and an offset of -50, leaving its top at -200.
        int shift = (int) (scrollY * 0.5F) - Math.abs(backdrop.getTop());
        int backdropOffset = -shift;

        // Scroll distance over which the backdrop still shows below the app bar, e.g. a backdrop
        // of 600 and a bar of 100 give 500; the bar starts hiding only once scrollY reaches this
        // value.
        int maxOffset = backdrop.getHeight() - appBar.getHeight();

        // 向上滑动
        if (scrollY - oldScrollY > 0) {
            // 头部未全隐藏
            if (Math.abs(appBar.getTop()) < appBar.getHeight()
                    && maxOffset <= scrollY) {
                appBar.offsetTopAndBottom(-(scrollY - oldScrollY));
            }
            // 头部已全隐藏
            else if (Math.abs(appBar.getTop()) > appBar.getHeight()) {
                int offset = (appBar.getTop() + appBar.getHeight());
                appBar.offsetTopAndBottom(-offset);
                appBar.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (scrollY - oldScrollY < 0) { // 向下滑动
            // 头部未全显示
            if (Math.abs(appBar.getTop()) <= appBar.getHeight()
                    && appBar.getTop() <= 0) {
                int offset = Math.abs(oldScrollY - scrollY);
                // Caps the move so the top stops at 0, e.g. top -40 with a delta of 60 moves the
                // bar only 40.
                if (offset - Math.abs(appBar.getTop()) > 0) {
                    offset = Math.abs(appBar.getTop());
                }
                // While scrollY is within the backdrop's height (bar height plus maxOffset) the
                // bar stays transparent with no title; past that point it takes the bar color and
                // shows the title.
                if (appBar.getHeight() + maxOffset >= scrollY) {
                    appBar.setBackgroundColor(Color.TRANSPARENT);
                    barName.setVisibility(View.INVISIBLE);
                } else {
                    appBar.setBackgroundColor(getResources().getColor(R.color.drararia_barColor));
                    barName.setVisibility(View.VISIBLE);
                }
                appBar.offsetTopAndBottom(offset);
            } else if (Math.abs(appBar.getTop()) > appBar.getHeight()) {

                // The delta is negative here, so height 100, top -130 and delta -20 give offset
                // -50, and the bar moves down 50 to top -80.
                int offset = (appBar.getTop() + appBar.getHeight() + (scrollY - oldScrollY));
                appBar.offsetTopAndBottom(-offset);
            }
        }
        backdrop.offsetTopAndBottom(backdropOffset);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The backdrop is placed only when the bounds change, so later layout passes keep the
        // offset it has from scrolling. Children are placed in this view's own coordinates.
        if (changed) {
            backdrop.layout(0, 0, r - l, backdrop.getMeasuredHeight());
        }
        // The app bar is placed at top 0 on every pass, so a layout pass replaces any offset it
        // got from scrolling.
        appBar.layout(0, 0, r - l, appBar.getMeasuredHeight());
        nestedScroll.layout(0, 0, r - l, b - t);
    }

}
