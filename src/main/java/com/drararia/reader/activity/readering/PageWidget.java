/*
 * Draws a two-bitmap page turn driven by touch. doTouchEvent routes down, move and up events to
 * touchDown, touchMove and touchUp; these set mOffset and the flags mTurning and mTurned, and
 * onDraw picks what to draw from them. init must set the width first, and calcCornerXY must run
 * before a drag so that mToRight fixes the offset's sign and which bitmap slides. After release, a
 * Scroller animates mOffset through computeScroll until the turn ends and the other bitmap shows
 * alone.
 */
package com.drararia.reader.activity.readering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 翻页控件：当前页跟着手指平移，松手后滑完，露出另一页。
 */
public class PageWidget extends View {

    /**
     * Only the width is kept; it bounds the offset, splits the view in half and sets the slide
     * distance.
     */
    private int mWidth;

    private Bitmap mCurPageBitmap, mNextPageBitmap;

    // 往右拖，翻到上一页
    private boolean mToRight;
    // 手指按下或动画进行中
    private boolean mTurning;
    // 已翻完，显示另一页
    private boolean mTurned;

    private float mDownX;
    // 页面移动的距离
    private float mOffset;

    private Scroller mScroller;

    public PageWidget(Context context) {
        this(context, null);
    }

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void init(int w, int h) {
        mWidth = w;
    }

    public void setBitmaps(Bitmap cur, Bitmap next) {
        mCurPageBitmap = cur;
        mNextPageBitmap = next;
    }

    /**
     * 按下的位置在左半边时往上一页翻
     */
    public void calcCornerXY(float x, float y) {
        // Integer half: with width 1080, any x below 540 turns to the previous page.
        mToRight = x < mWidth / 2;
    }

    public boolean DragToRight() {
        return mToRight;
    }

    public void touchDown(float x, float y) {
        mDownX = x;
        mOffset = 0;
        mTurning = true;
        mTurned = false;
        invalidate();
    }

    private void touchMove(float x) {
        float offset = x - mDownX;
        // Clamps to [0, width] when dragging right and to [-width, 0] when dragging left, so
        // pulling the wrong way leaves the page still.
        mOffset = mToRight ? Math.max(0, Math.min(mWidth, offset)) : Math.max(-mWidth, Math.min(0, offset));
        invalidate();
    }

    /**
     * 松手后把这一页滑完
     */
    public void touchUp(float x, float y) {
        touchMove(x);
        int target = mToRight ? mWidth : -mWidth;
        // Always completes the turn from wherever the finger let go: with width 1080, a left drag
        // ending at -300 scrolls -780 px over 300 ms.
        mScroller.startScroll((int) mOffset, 0, target - (int) mOffset, 0, 300);
        invalidate();
    }

    public boolean doTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * 停止动画，直接翻完
     */
    public void abortAnimation() {
        // Acts only while the scroller is running, so calling it with no turn in progress changes
        // nothing.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            finishTurn();
        }
    }

    private void finishTurn() {
        mTurning = false;
        mTurned = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrX();
            // On the frame where the scroller reaches its end the turn is marked done; until then
            // each frame asks for another.
            if (mScroller.isFinished())
                finishTurn();
            else
                postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurPageBitmap == null)
            return;
        if (mTurned) {
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
        } else if (!mTurning) {
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        } else if (mToRight) {
            // 上一页从左边盖过来
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
            canvas.drawBitmap(mNextPageBitmap, mOffset - mWidth, 0, null);
        } else {
            // 当前页往左移走，露出下一页
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            canvas.drawBitmap(mCurPageBitmap, mOffset, 0, null);
        }
    }
}
