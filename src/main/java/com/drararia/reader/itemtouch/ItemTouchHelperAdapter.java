/*
 * Declares callbacks, keyed by list position, for dismissing an item and moving it between
 * positions.
 */
package com.drararia.reader.itemtouch;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    void onMove(int fromPosition, int toPosition);

    void onMoved(int fromPosition, int toPosition);
}
