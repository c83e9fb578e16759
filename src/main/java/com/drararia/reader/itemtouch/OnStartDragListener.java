/*
 * Declares callbacks for starting a drag on a RecyclerView view holder, a finished move, removal
 * or click at a position, and an add action.
 */
package com.drararia.reader.itemtouch;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    void onMoved();
    void onRemoved(int position);
    void onClick(int position);
    void onAddClick();


}
