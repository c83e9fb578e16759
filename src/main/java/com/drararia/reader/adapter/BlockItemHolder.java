/*
 * Holds the cover image and title views of one book cell, looked up once from its item view;
 * BookStoreGridAdapter creates these from item_select and fills them.
 */
package com.drararia.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.reader.R;

class BlockItemHolder  extends RecyclerView.ViewHolder {
    public ImageView bookIcon;
    public TextView bookName;
    public BlockItemHolder(View itemView) {
        super(itemView);
        bookIcon = (ImageView) itemView.findViewById(R.id.iv_book_img);
        bookName = (TextView) itemView.findViewById(R.id.tv_book_name);
    }
}
