/*
 * Fills a RecyclerView with a three-column grid of book cells, each showing cover and title, and
 * opens the detail screen when a cover is tapped. The constructor wires the target RecyclerView
 * itself, so creating the adapter is enough to show the list.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.reader.R;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.utils.BookUtils;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookStoreGridAdapter extends RecyclerView.Adapter<BlockItemHolder>{

    private List<BookInfo> mBookInfos;
    private Context mContext;
    private RecyclerView mRecyclerView;
    DisplayImageOptions options = ImageOptions.getDisOptions(R.mipmap.test,R.mipmap.test);

    public BookStoreGridAdapter(Context context, RecyclerView recyclerView, List<BookInfo> bookInfos) {
        this.mBookInfos = bookInfos;
        this.mRecyclerView = recyclerView;
        this.mContext = context;
        // Three columns per row; fixed size tells RecyclerView that content changes do not alter
        // its own size.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext,3));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(this);
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mBookInfos == null ? 0 : mBookInfos.size();
    }

    @Override
    public BlockItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BlockItemHolder(View.inflate(mContext,
                R.layout.item_select, null));
    }

    @Override
    public void onBindViewHolder(BlockItemHolder holder, int position) {

        final BookInfo bookInfo = mBookInfos.get(position);
        holder.bookName.setText(bookInfo.articlename);

        // The cover URL goes to ImageLoader as given, with options built from the placeholder
        // resource.
        ImageLoader.getInstance().displayImage(bookInfo.pic, holder.bookIcon, options);
        // Only the cover responds to taps; the title text does not.
        holder.bookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookUtils.startBookDetail(mContext,bookInfo);
            }
        });
    }

}
