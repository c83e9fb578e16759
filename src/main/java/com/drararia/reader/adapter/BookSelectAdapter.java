/*
 * Builds the store's featured page: one section whose rows are the IndexBlocks of an IndexBean.
 * Each row shows a block name, an optional "more" link and a nested three-column grid of that
 * block's books. Binding a row hands block.articles to a new BookStoreGridAdapter, which attaches
 * itself to the row's inner RecyclerView. Tapping "more" caches the block's query params and opens
 * the list screen. A CATEGORY_TYPE row, when bound, fills its grid with six cells from
 * addCategory.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCacheManager;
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

public class BookSelectAdapter extends ProgressAdapter {

    private Context mContext;
    public static final int CATEGORY_TYPE = 8888892;
    public static final int SELECT_TYPE = 8888893;

    Section<IndexBean.IndexBlock> blockS;
    private List<Section> datas = new ArrayList<>();
    DisplayImageOptions options = ImageOptions.getDisOptions(R.mipmap.test,R.mipmap.test);
    /**
     * Only a SELECT_TYPE section is created, and every block in block.indexs becomes one row in
     * order.
     */
    public BookSelectAdapter(Context context, CustomRecycler recyclerView, IndexBean block) {
        super(recyclerView);
        this.mContext = context;
        blockS = new Section<>(SELECT_TYPE);
        datas.add(blockS);
        for (IndexBean.IndexBlock indexBlock:block.indexs){
            blockS.getRowDatas().add(indexBlock);
        }
    }

    @Override
    public int getItemViewtType(CustomRecycler.IndexPath section) {
        return datas.get(section.section).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Each view type maps to its own layout and holder; an unknown type yields null.
        switch (viewType) {
            case CATEGORY_TYPE:
                viewHolder = new CategoryHolder(View.inflate(mContext, R.layout.bstore_item_category,null));
                break;
            case SELECT_TYPE:
                viewHolder = new SelectHolder(View.inflate(mContext, R.layout.bselect,null));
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
        if (holder instanceof CategoryHolder) {
            CategoryHolder categoryHolder= (CategoryHolder) holder;
            // Emptied first so that rebinding a recycled row does not stack a second set of six
            // cells.
            categoryHolder.gridLayout.removeAllViews();
            addCategory(categoryHolder.gridLayout);
        }else if (holder instanceof SelectHolder) {
            final IndexBean.IndexBlock block = (IndexBean.IndexBlock) datas.get(section.section).getRowDatas().get(section.row);
            SelectHolder selectHolder= (SelectHolder) holder;
            selectHolder.name.setText(block.blockname);
            // The link appears only for blocks flagged isMore.
            selectHolder.more.setVisibility(block.isMore?View.VISIBLE:View.GONE);
            // The IndexPath tag lets the listener look the block up from datas when tapped,
            // instead of from the bound variable.
            selectHolder.more.setTag(section);
            selectHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomRecycler.IndexPath s = (CustomRecycler.IndexPath) v.getTag();
                    IndexBean.IndexBlock block = (IndexBean.IndexBlock) datas.get(s.section).getRowDatas().get(s.row);
                    startListActivity(block);
                }
            });
            // A fresh grid adapter is made on each bind; its constructor already sets the layout
            // manager and itself as adapter, so this setAdapter repeats that step.
            selectHolder.recyclerView.setAdapter(new BookStoreGridAdapter(mContext,selectHolder.recyclerView, block.articles));
        }
    }

    /**
     * Caches the query params under "select" + the block id and passes that key, the index list
     * URL and the block name to the list screen.
     */
    private void startListActivity(IndexBean.IndexBlock block) {
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("id",block.id);
        PublicCacheManager.getInstance().putCache("select"+block.id,params);
        Intent intent = new Intent(mContext, BookListActivity.class);
        intent.putExtra("url",Constant.GET_INDEX_LIST);
        intent.putExtra("paramsid","select"+block.id);
        intent.putExtra("title", block.blockname);
        mContext.startActivity(intent);
    }

    /**
     * Adds six item_category cells in a single row: i / 6 is 0 for every i, and i % 6 puts them in
     * columns 0 to 5 with equal weight.
     */
    private void addCategory(GridLayout gridLayout) {
        for (int i=0;i<6;i++){
            GridLayout.Spec rowSpec = GridLayout.spec(i/6, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(i%6, 1f);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.setGravity(Gravity.FILL);

            View view = View.inflate(mContext,R.layout.item_category, null);

            gridLayout.addView(view,params);
        }
    }

    //创建ViewHolder item
    static class CategoryHolder extends RecyclerView.ViewHolder {

        public GridLayout gridLayout;
        /**
         * Holder for the category strip; only the grid is looked up.
         */
        public CategoryHolder(View itemView) {
            super(itemView);
            gridLayout = (GridLayout) itemView.findViewById(R.id.grid_layout);
        }

    }
    //创建ViewHolder item
    static class SelectHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public TextView name;
        public TextView more;
        /**
         * Holder for one featured block: title, more link, and the inner RecyclerView that
         * BookStoreGridAdapter fills.
         */
        public SelectHolder(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            name= (TextView) itemView.findViewById(R.id.tv_select_name);
            more= (TextView) itemView.findViewById(R.id.tv_more);
        }

    }
}
