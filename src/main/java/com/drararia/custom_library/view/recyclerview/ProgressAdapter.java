/*
 * Base adapter that flattens sections of rows into RecyclerView positions and sends change
 * notifications to the CustomRecycler's wrapper adapter. Subclasses supply row counts and bind by
 * IndexPath; onBindViewHolder and getItemViewType first convert each flat position with
 * getIndexPathByPosition. The cnotify methods forward to the wrapper, which is the adapter the
 * view observes. The wrapper keeps inner positions and only appends the footer, so positions pass
 * through unchanged.
 */
package com.drararia.custom_library.view.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 *
 * 有了该类，不用关心progressbar的插入，与原生用法一样
 */

public abstract class ProgressAdapter extends RecyclerView.Adapter implements MultiSectionAdapterInterface{

    private CustomRecycler mRecycler;

    private RecyclerView.Adapter mAdapter;

    public ProgressAdapter(CustomRecycler recycler) {
        mRecycler = recycler;
        // The recycler builds its wrapper in init, so it exists by the time this constructor runs.
        mAdapter = mRecycler.getProgressAdapter();
    }

    public final void cnotifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public final void cnotifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    public final void cnotifyItemChanged(int position, Object payload) {
        // Payload form of a single-item change, sent as a range of one.
        mAdapter.notifyItemRangeChanged(position, 1, payload);
    }


    public final void cnotifyItemRangeChanged(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    public final void cnotifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        mAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    public final void cnotifyItemInserted(int position) {
        mAdapter.notifyItemRangeInserted(position, 1);
    }

    public final void cnotifyItemMoved(int fromPosition, int toPosition) {
        mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    public final void cnotifyItemRangeInserted(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    public final void cnotifyItemRemoved(int position) {
        mAdapter.notifyItemRangeRemoved(position, 1);
    }

    public final void cnotifyItemRangeRemoved(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, getIndexPathByPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewtType(getIndexPathByPosition(position));
    }

    @Override
    public int getItemViewtType(CustomRecycler.IndexPath section) {
        return 0;
    }

    @Override
    public int countofSection() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // Sum of the row counts; sections of 2 and 3 rows give 5.
        int count = 0;
        for (int i = 0; i <= countofSection() - 1 ; i++) {
            count += countOfRowInSection(i);
        }

        return count;
    }

    /**
     * Linear scan: with sections of 2 and 3 rows, position 3 is reached at section 1 row 1 (counts
     * 0 and 1 in section 0, then 2 and 3). A position past the total leaves both fields -1. The
     * loops do not stop at a match, so every call visits every row.
     */
    public CustomRecycler.IndexPath getIndexPathByPosition(int position) {
        CustomRecycler.IndexPath indexPath = new CustomRecycler.IndexPath();
        int count = 0;
        for (int i = 0; i <= countofSection() - 1 ; i++) {
            for (int j = 0; j <= countOfRowInSection(i) - 1; j++) {
                if (position == count) {
                    indexPath.section = i;
                    indexPath.row = j;
                }

                count++;
            }
        }

        return indexPath;
    }
}
