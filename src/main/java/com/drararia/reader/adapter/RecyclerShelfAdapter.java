/*
 * Backs a bookshelf grid whose rows are the given BookInfo list plus, outside edit mode, a
 * trailing "add" cell. Rows with articleid 0 are shown as ads from their adItem; other rows are
 * shown as books whose sort field is set to their position. The edit flag is static, so it is
 * shared by every instance and read directly by ItemViewHolder's click handler; editOnChange is
 * its only setter. Drag, delete, click and add events from the holders go to the
 * OnStartDragListener, while the ItemTouchHelperAdapter methods change the list and notify
 * RecyclerView.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.reader.R;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.itemtouch.ItemTouchHelperAdapter;
import com.drararia.reader.itemtouch.ItemTouchHelperViewHolder;
import com.drararia.reader.itemtouch.OnStartDragListener;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecyclerShelfAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    protected final OnStartDragListener mDragStartListener;
    private List<BookInfo> bookInfos;
    /**
     * Static and shared: switching edit mode through one adapter changes item counts, view types
     * and click handling in every instance.
     */
    private static boolean isEdit = false;

    private final int ADD_TYPE = 2;
    private final int BOOK_TYPE = 3;
    DisplayImageOptions options = ImageOptions.getDisOptions(R.drawable.transcation, R.drawable.transcation);

    @Override
    public int getItemViewType(int position) {
        // The last slot is the add cell only outside edit mode. With 3 books that is position 3 of
        // 4; in edit mode all 3 positions are books.
        return position == (getItemCount() - 1) && !isEdit ? ADD_TYPE : BOOK_TYPE;
    }

    public RecyclerShelfAdapter(Context contexrt, OnStartDragListener mDragStartListener, List<BookInfo> bookInfos) {
        this.mDragStartListener = mDragStartListener;
        this.bookInfos = bookInfos;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        if (viewType == ADD_TYPE) {
            viewHolder = new ItemAddHodler(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_shelf, parent, false),
                    mDragStartListener
            );
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf, parent, false);
            viewHolder = new ItemViewHolder(view, mDragStartListener);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only book holders index bookInfos, so the add cell's extra position never reaches get.
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            BookInfo bookInfo = bookInfos.get(position);
            // Ad entries never have their sort set and never get a delete tag; their delete view
            // is hidden, as a recycled book holder may have shown it.
            if (bookInfo.articleid==0) {
                itemViewHolder.deleteView.setVisibility(View.GONE);
                itemViewHolder.bookBg.setBackgroundResource(R.drawable.transcation);
                itemViewHolder.icon.setImageResource(R.drawable.transcation);
                ImageLoader.getInstance().displayImage(bookInfo.adItem.icon, itemViewHolder.icon, options);
                itemViewHolder.textView.setText(bookInfo.adItem.name);
                itemViewHolder.adTitle.setVisibility(View.VISIBLE);
                itemViewHolder.adTitle.setText("广告:" + bookInfo.adItem.name);
            } else {
                // Resets the views an ad row may have changed, since holders are recycled between
                // both kinds of row.
                itemViewHolder.bookBg.setBackgroundResource(R.drawable.book_gridview_selector);
                // sort follows the bound position, so it tracks the displayed order each time a
                // row is bound.
                bookInfo.sort = position;
                itemViewHolder.adTitle.setVisibility(View.GONE);
                itemViewHolder.textView.setText(bookInfo.articlename);
                itemViewHolder.icon.setImageResource(R.drawable.transcation);
                if (!TextUtils.isEmpty(bookInfo.pic)) {
                    ImageLoader.getInstance().displayImage(bookInfo.pic, itemViewHolder.icon, options);
                } else {
                    itemViewHolder.icon.setImageResource(R.mipmap.test);
                }
                itemViewHolder.deleteView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                // The tag carries the book id; the delete click itself reports the layout
                // position.
                itemViewHolder.deleteView.setTag(bookInfo.articleid);
            }
        } else if (holder instanceof ItemAddHodler) {
        }

    }

    public boolean isEdit() {
        return isEdit;
    }

    public void editOnChange(boolean isEdit, RecyclerView recyclerView) {
        // Only a real change triggers a full rebind, which also adds or drops the add cell.
        if (RecyclerShelfAdapter.isEdit != isEdit) {
            RecyclerShelfAdapter.isEdit = isEdit;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemDismiss(int position) {

        // The list object is the one passed to the constructor, so the removal is visible to its
        // holder too.
        bookInfos.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onMoved(final int fromPosition, final int toPosition) {
        // Only tells RecyclerView and the listener about a move; the list itself is changed in
        // onMove.
        notifyItemMoved(fromPosition, toPosition);
        mDragStartListener.onMoved();
    }


    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Reinserts the item at its target and renumbers sort from 0 to n-1 over all entries, ads
        // included. For example, [A, B, C] moved from 0 to 2 becomes [B, C, A] with sorts 0, 1 and
        // 2.
        BookInfo bookInfo = bookInfos.remove(fromPosition);
        bookInfos.add(toPosition, bookInfo);
        for (int i = 0; i < bookInfos.size(); i++) {
            bookInfos.get(i).sort = i;
        }
    }

    // Outside edit mode one extra slot holds the "add" item
    @Override
    public int getItemCount() {
        return isEdit ? bookInfos.size() : bookInfos.size() + 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final TextView textView;
        public final ImageView icon;
        public final ImageView deleteView;
        public final TextView adTitle;
        public final View bookBg;

        public final OnStartDragListener dragListener;


        public ItemViewHolder(View itemView, OnStartDragListener mDragStartListener) {
            super(itemView);

            dragListener = mDragStartListener;
            textView = (TextView) itemView.findViewById(R.id.book_name);
            icon = (ImageView) itemView.findViewById(R.id.book_name_img);
            deleteView = (ImageView) itemView.findViewById(R.id.book_delete);
            adTitle = (TextView) itemView.findViewById(R.id.tv_ad_title);
            bookBg = itemView.findViewById(R.id.book_bg);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is left to the listener, which gets the current layout position.
                    dragListener.onRemoved(getLayoutPosition());
                }
            });
            icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.e("onLongClick", "onLongClick");
                    dragListener.onStartDrag(ItemViewHolder.this);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });


            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode clicks do nothing; the static flag is read at click time, not
                    // at bind time.
                    if (!isEdit)
                        dragListener.onClick(getLayoutPosition());
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Marks the dragged item with a half-transparent cover and a 10% larger row;
            // onItemClear restores both.
            ViewCompat.setAlpha(icon, 0.5F);
            ViewCompat.setScaleX(itemView, 1.1F);
            ViewCompat.setScaleY(itemView, 1.1F);
        }

        @Override
        public void onItemClear() {
            ViewCompat.setAlpha(icon, 1F);
            ViewCompat.setScaleX(itemView, 1F);
            ViewCompat.setScaleY(itemView, 1F);
        }
    }

    /**
     * Holder for the trailing add cell; a tap anywhere on it calls onAddClick.
     */
    public static class ItemAddHodler extends RecyclerView.ViewHolder {

        public final OnStartDragListener dragListener;

        public ItemAddHodler(View itemView, OnStartDragListener mDragStartListener) {
            super(itemView);

            dragListener = mDragStartListener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dragListener.onAddClick();
                }
            });
        }

    }
}
