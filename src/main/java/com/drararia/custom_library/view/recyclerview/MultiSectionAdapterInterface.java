/*
 * Describes data as sections of rows so an adapter can map flat list positions to section and row
 * pairs.
 */
package com.drararia.custom_library.view.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface MultiSectionAdapterInterface {
    int countofSection();
    int countOfRowInSection(int section);
    void onBindViewHolder(RecyclerView.ViewHolder holder, CustomRecycler.IndexPath indexPath);
    int getItemViewtType(CustomRecycler.IndexPath indexPath);
}
