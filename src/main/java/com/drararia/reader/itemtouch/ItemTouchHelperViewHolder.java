/*
 * Declares two no-argument callbacks a view holder implements for entering and leaving a selected
 * state.
 */
package com.drararia.reader.itemtouch;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
