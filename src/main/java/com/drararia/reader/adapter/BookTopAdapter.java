/*
 * Shows a sectioned list on top of ProgressAdapter with a single section whose rows are the
 * IndexBlock entries of an IndexBean. Each row shows the block name, a "more" label visible only
 * when the block's isMore is set, and a nested grid of the block's articles driven by
 * BookStoreGridAdapter. Tapping "more" reads the row's IndexPath back from the view tag, finds the
 * block in the same section and opens BookListActivity through startListActivity. The section list
 * is built once in the constructor, and every lookup of view type and row count goes through it.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.utils.LogUtil;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ProgressAdapter;
import com.drararia.custom_library.view.recyclerview.Section;
import com.drararia.reader.R;
import com.drararia.reader.activity.BookListActivity;
import com.drararia.reader.bean.IndexBean;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookTopAdapter extends ProgressAdapter {
    /**
     * View type ids returned per section by getItemViewtType and matched in onCreateViewHolder.
     */
    public static final int CATEGORY_TYPE = 8888892; // 分类
    public static final int SELECT_TYPE = 8888893; // 精品

    /**
     * Sections in display order; the section field of an IndexPath indexes into this list.
     */
    private List<Section> datas = new ArrayList<>();

    /**
     * The one section added to datas; the "more" click listener reads blocks from it by row.
     */
    Section<IndexBean.IndexBlock> blockS;

    DisplayImageOptions options = ImageOptions.getDisOptions(R.mipmap.test, R.mipmap.test);

    private Context mContext;

    /**
     * indexBean and its indexs list must be non-null, since the for-each loop dereferences both;
     * the blocks keep their order as rows.
     */
    public BookTopAdapter(Context context, CustomRecycler customRecycler, IndexBean indexBean) {
        super(customRecycler);
        mContext = context;
        blockS = new Section(SELECT_TYPE);
        datas.add(blockS);
        for (IndexBean.IndexBlock block : indexBean.indexs) {
            blockS.getRowDatas().add(block);
        }
    }

    @Override
    public int getItemViewtType(CustomRecycler.IndexPath indexPath) {
        // The view type is chosen per section, so every row of a section gets the same kind of
        // holder.
        return datas.get(indexPath.section).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than SELECT_TYPE, but datas only ever holds the
        // SELECT_TYPE section.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case SELECT_TYPE:
                holder = new SelectHolder(View.inflate(mContext, R.layout.bselect, null));
                break;
        }
        return holder;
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, CustomRecycler.IndexPath indexPath) {
        if (holder instanceof SelectHolder) {
            // The cast is needed because datas holds raw Section objects.
            final IndexBean.IndexBlock block = (IndexBean.IndexBlock) datas.get(indexPath.section).getRowDatas().get(indexPath.row);
            SelectHolder selectHolder = (SelectHolder) holder;
            selectHolder.name.setText(block.blockname);
            selectHolder.more.setVisibility(block.isMore ? View.VISIBLE : View.GONE);
            // A new nested grid adapter is made on every bind, so a recycled row always shows the
            // articles of the block it is bound to.
            BookStoreGridAdapter adapter = new BookStoreGridAdapter(mContext, selectHolder.recyclerView, block.articles);
            selectHolder.recyclerView.setAdapter(adapter);
            LogUtil.e("recyclerView  onBindViewHolder");
            // The position is stored on the view so the listener reads the current IndexPath at
            // click time rather than relying on captured variables.
            selectHolder.more.setTag(indexPath);
            selectHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomRecycler.IndexPath indexPath = (CustomRecycler.IndexPath) v.getTag();
                    // Reading from blockS matches datas.get(indexPath.section) because blockS is
                    // the only section.
                    IndexBean.IndexBlock block = blockS.getRowDatas().get(indexPath.row);
                    startListActivity(block);
                }
            });
        }
    }

    /**
     * Caches the request params under "top" + the block id, then passes that same key as
     * "paramsid" so the list screen can look them up.
     */
    private void startListActivity(IndexBean.IndexBlock block) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", block.id);
        PublicCacheManager.getInstance().putCache("top" + block.id, params);

        Intent intent = new Intent(mContext, BookListActivity.class);
        intent.putExtra("url", Constant.GET_TOP_LIST);
        intent.putExtra("paramsid", "top" + block.id);
        intent.putExtra("title", block.blockname);
        mContext.startActivity(intent);
    }


    static class SelectHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView name;
        public TextView more;

        public SelectHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            name = (TextView) view.findViewById(R.id.tv_select_name);
            more = (TextView) view.findViewById(R.id.tv_more);
        }
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        public GridLayout gridLayout;

        public CategoryHolder(View view) {
            super(view);
            gridLayout = (GridLayout) view.findViewById(R.id.grid_layout);
        }
    }

}
