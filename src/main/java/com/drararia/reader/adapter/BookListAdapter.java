/*
 * Shows a flat list of books, each row with cover, title, author line and summary, and opens the
 * book's detail screen on tap. The data is a single Section wrapping the given list, and the
 * counts reported through countofSection and countOfRowInSection come from that one section.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ProgressAdapter;
import com.drararia.custom_library.view.recyclerview.Section;
import com.drararia.reader.R;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.utils.BookUtils;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends ProgressAdapter {

    private Context mContext;
    public static final int CATEGORY_TYPE = 8888892;
    public static final int SELECT_TYPE = 8888893;

    Section<BookInfo> bookinfos;
    private List<Section> datas = new ArrayList<>();
    /**
     * Display options shared by every cover load in this adapter.
     */
    DisplayImageOptions options = ImageOptions.getDisOptions(R.mipmap.test,R.mipmap.test);
    public BookListAdapter(Context context,CustomRecycler recyclerView,List<BookInfo> infos) {
        super(recyclerView);
        this.mContext = context;
        // Wraps the caller's list in one section; the view type returned by getItemViewtType comes
        // from that Section.
        bookinfos = new Section<>(infos);
        datas.add(bookinfos);
    }

    @Override
    public int getItemViewtType(CustomRecycler.IndexPath section) {
        return datas.get(section.section).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Every view type falls to the default branch, so each row uses item_book_list.
            default:
                viewHolder = new BookListHolder(View.inflate(mContext, R.layout.item_book_list,null));
                break;

        }
        return viewHolder;
    }

    @Override
    public int countofSection() {
        return datas.size();
    }

    @Override
    public int countOfRowInSection(int section) {
        return datas.get(section).getRowDatas().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, CustomRecycler.IndexPath section) {
        if (holder instanceof BookListHolder) {
            // Reads straight from bookinfos and ignores section.section, which matches the data
            // since only one section is held.
            final BookInfo bookInfo= bookinfos.getRowDatas().get(section.row);
            BookListHolder bookHolder= (BookListHolder) holder;
            // A book with no picture URL gets the placeholder directly instead of going through
            // ImageLoader; otherwise the loader uses options built with that same placeholder
            // resource for both arguments.
            if (!TextUtils.isEmpty(bookInfo.pic)){
                ImageLoader.getInstance().displayImage(bookInfo.pic,bookHolder.bookIcon,options);
            }else{
                bookHolder.bookIcon.setImageResource(R.mipmap.test);
            }
            bookHolder.bookName.setText(bookInfo.articlename);
            // The author name is formatted into the R.string.author resource rather than shown
            // bare.
            bookHolder.bookAuthor.setText(mContext.getString(R.string.author,bookInfo.author));
            bookHolder.bookIntro.setText(bookInfo.intro);
            bookHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bookInfo is captured as a final local on each bind, so a recycled row opens
                    // the book it was last bound to.
                    BookUtils.startBookDetail(mContext,bookInfo);
                }
            });
        }
    }

    //创建ViewHolder item
    static class BookListHolder extends RecyclerView.ViewHolder {

        public ImageView bookIcon;
        public TextView bookAuthor;
        public TextView bookName;
        public TextView bookIntro;
        public BookListHolder(View itemView) {
            super(itemView);
            bookIcon= (ImageView) itemView.findViewById(R.id.iv_bookIcon);
            bookAuthor= (TextView) itemView.findViewById(R.id.tv_bookAuthor);
            bookName= (TextView) itemView.findViewById(R.id.tv_bookName);
            bookIntro= (TextView) itemView.findViewById(R.id.tv_summary);
        }

    }
}
