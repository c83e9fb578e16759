/*
 * Paints a repeating shelf bitmap across the full width behind a RecyclerView's rows, then draws
 * the rows on top of it. Every constructor decodes the bitmap once through initView. dispatchDraw
 * lines the tiles up with the first child's top and height, so the shelves move with the scrolled
 * items.
 */
package com.drararia.reader.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.drararia.reader.R;

public class ShelfRecycylerView extends RecyclerView {

    /**
     * Shelf image decoded from resources in initView; its height is used as the tile height when
     * the list has no children.
     */
    private Bitmap background;

    public ShelfRecycylerView(Context context) {
        super(context);

        initView();
    }

    public ShelfRecycylerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShelfRecycylerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        background = BitmapFactory.decodeResource(getResources(), R.mipmap.bookshelf_layer_center);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int topShelfOffset = 0;
        if (getChildCount() > 0) {
            topShelfOffset = getChildAt(0).getTop();
        }
        int shelfHeight = background.getHeight();
        if (getChildCount() > 0) {
            shelfHeight = getChildAt(0).getHeight();
        }
        // start one shelf above the first child so the gap above it is covered
        if (topShelfOffset > 0) {
            topShelfOffset -= shelfHeight;
        }
        int height = getHeight();
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.right = getWidth();
        // Example: a first child with top 40 and height 200 gives a start of -160, so tiles cover
        // -160..40, 40..240 and so on until the view height is passed.
        for (int i = topShelfOffset; i < height; i += shelfHeight) {
            rectF.top = i;
            rectF.bottom = i + shelfHeight;
            canvas.drawBitmap(background, null, rectF, null);
        }
        // Children are drawn after the tiles so the rows appear in front of the shelves.
        super.dispatchDraw(canvas);
    }
}
