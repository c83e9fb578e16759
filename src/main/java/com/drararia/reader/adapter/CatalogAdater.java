/*
 * Lists a book's chapters in one section, each row showing the chapter name and a read or unread
 * icon picked by isRead == 1. Tapping a row first calls the listener's preStartReader when a
 * listener is set, then writes the chapter id into the shared BookInfo and opens the reader
 * through BookUtils.startReaderActivity. The chapters come from bookInfo.chaters as given at
 * construction, and the same BookInfo object is later changed by clicks.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ProgressAdapter;
import com.drararia.reader.R;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Chapter;
import com.drararia.reader.fragment.CatalogListFragment;
import com.drararia.reader.utils.BookUtils;

import java.util.List;

public class CatalogAdater extends ProgressAdapter {
    /**
     * Optional; a null listener just skips the preStartReader call.
     */
    CatalogListFragment.OnListFragmentInteractionListener mListener;
    private Context mContext;
    private List<Chapter> mChapters;

    private BookInfo mBookInfo;

    public CatalogAdater(Context context, BookInfo bookInfo, CustomRecycler customRecycler, CatalogListFragment.OnListFragmentInteractionListener listener) {
        super(customRecycler);
        // Keeps a reference to the book's own list, so row counts follow whatever that list holds
        // when the recycler asks.
        mChapters = bookInfo.chaters;
        mBookInfo = bookInfo;
        mContext = context;
        mListener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(mContext, R.layout.item_catalog, null));
    }

    @Override
    public int countOfRowInSection(int section) {
        // A null chapter list yields zero rows, so onBindViewHolder never runs and never indexes
        // into it.
        return mChapters == null ? 0 : mChapters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, CustomRecycler.IndexPath indexPath) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        final Chapter chapter = mChapters.get(indexPath.row);
        myViewHolder.chapterName.setText(chapter.chapterName);
        // Any isRead value other than 1 shows the not-read icon.
        myViewHolder.readIcon.setImageResource(chapter.isRead == 1 ? R.mipmap.read_icon : R.mipmap.read_not);

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null){
                    mListener.preStartReader();
                }
                // The tapped chapter becomes readingChapterId on the shared BookInfo before it is
                // handed to startReaderActivity.
                mBookInfo.readingChapterId = chapter.chapterId;
                BookUtils.startReaderActivity(mContext, null, mBookInfo, true,false);
            }
        });
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView readIcon;
        public final TextView chapterName;

        public MyViewHolder(View view) {
            super(view);
            readIcon = (ImageView) view.findViewById(R.id.chapter_img);
            chapterName = (TextView) view.findViewById(R.id.tv_catalog);
        }
    }
}
