/*
 * Lists book categories as one section of rows, each row showing a category caption above a grid
 * of its sub-types. Binding a row clears and rebuilds that grid from the category's subTypes map,
 * three cells per row, and pads the last row with blank cells. Tapping the caption row opens the
 * list screen filtered by the category id; tapping a sub-type cell also adds its key as typeid.
 * Both paths go through startListActivity, which passes the query params through
 * PublicCacheManager rather than in the Intent.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ProgressAdapter;
import com.drararia.custom_library.view.recyclerview.Section;
import com.drararia.reader.R;
import com.drararia.reader.activity.BookListActivity;
import com.drararia.reader.bean.Category;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookCategoryAdapter extends ProgressAdapter {

    private Context mContext;
    public static final int CATEGORY_TYPE = 8888896;

    Section<Category> categorys;
    private List<Section> datas = new ArrayList<>();
    DisplayImageOptions options = ImageOptions.getDisOptions(0,0);
    /**
     * The row count, the column placement and the padding of the last row below all follow this
     * value.
     */
    int blockColumNum = 3;
    /**
     * Builds the single CATEGORY_TYPE section and copies every category from the list into it in
     * order.
     */
    public BookCategoryAdapter(Context context, CustomRecycler recyclerView, List<Category> list) {
        super(recyclerView);
        this.mContext = context;
        categorys = new Section<>(CATEGORY_TYPE);
        datas.add(categorys);
        for (Category category:list){
            categorys.getRowDatas().add(category);
        }
    }

    @Override
    public int getItemViewtType(CustomRecycler.IndexPath section) {
        return datas.get(section.section).getViewType();
    }

    /**
     * Only CATEGORY_TYPE gets a holder; any other view type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case CATEGORY_TYPE:
                viewHolder = new CategoryHolder(View.inflate(mContext, R.layout.bcategory,null));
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
            final Category category = (Category) datas.get(section.section).getRowDatas().get(section.row);
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            categoryHolder.name.setText(category.caption);
            // A recycled holder still carries the cells of its previous category, so the grid is
            // emptied before rebuilding; a category with null subTypes ends up with an empty grid.
            categoryHolder.gridLayout.removeAllViews();
            if (category.subTypes!=null){
                addBlockItem(categoryHolder.gridLayout,category);
            }
            // The row's IndexPath is stored as the view tag so the click handler resolves the
            // category from the current data at click time.
            categoryHolder.itemView.setTag(section);
            categoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomRecycler.IndexPath s = (CustomRecycler.IndexPath) view.getTag();
                    final Category category = (Category) datas.get(s.section).getRowDatas().get(s.row);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("sortid", category.id);
                    startListActivity(category.caption, params, category);
                }
            });
        }
    }

    /**
     * Lays out the sub-type map in the map's iteration order: entry i goes to row i /
     * blockColumNum and column i % blockColumNum. With 7 entries and 3 columns the row count is 7
     * / 3 + 1 = 3, and entry 6 lands at row 2, column 0.
     */
    private void addBlockItem(GridLayout gridLayout,final Category category) {
        final Map<String,String> block = category.subTypes;
        gridLayout.setRowCount(block.size()/blockColumNum +1);
        gridLayout.setColumnCount(blockColumNum);
        int i=0;
        for (Iterator iter = block.entrySet().iterator(); iter.hasNext();i++ ) {
            Map.Entry entry = (Map.Entry) iter.next();
                // Row weight 10 and column weight 1 let the cells stretch to share the grid's
                // space.
                GridLayout.Spec rowSpec = GridLayout.spec(i/blockColumNum, 10f);
                int colum=i%blockColumNum;
                GridLayout.Spec columnSpec = GridLayout.spec(colum, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.setGravity(Gravity.FILL);
                View view = View.inflate(mContext,R.layout.item_category2, null);
                CategorytemHolder holder=new CategorytemHolder(view);
                holder.bookName.setText((String) entry.getValue());
                // The map key is kept on the title view; the click handler reads it back as typeid
                // and looks up the display name in the same map.
                holder.bookName.setTag(entry.getKey());
            holder.bookName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String typeid = (String) view.getTag();
                    String name =  block.get(typeid);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("sortid", category.id);
                    params.put("typeid", typeid);
                    startListActivity(name, params, category);
                }
            });
            //设置margin
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) holder.bookName.getLayoutParams();

            // Every cell gets a 1px top margin, and all but the last column get a 1px right
            // margin, leaving thin gaps between cells and none at the right edge.
            if (colum==blockColumNum-1){
                layoutParams.setMargins(0,1,0 , 0);
            }else{
                layoutParams.setMargins(0,1,1, 0);
            }
            gridLayout.addView(view,params);
        }
        // fill the last row with empty cells
        int remainder = block.size()%blockColumNum;
        // Continuing the example, 7 % 3 = 1 leaves 2 empty cells, so i runs over 7 and 8, filling
        // row 2, columns 1 and 2. The blank cells get no text and no click listener.
        if (remainder!=0){
            int emptyCells = blockColumNum-remainder;
            for (;i<block.size()+emptyCells;i++){
                GridLayout.Spec rowSpec = GridLayout.spec(i/blockColumNum, 10f);
                GridLayout.Spec columnSpec = GridLayout.spec(i%blockColumNum, 1f);
                View view = View.inflate(mContext,R.layout.item_category2, null);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                CategorytemHolder holder=new CategorytemHolder(view);
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) holder.bookName.getLayoutParams();
                layoutParams.setMargins(0,1,0, 0);
                gridLayout.addView(view,params);
            }
        }

    }
    /**
     * The cache key depends only on the category id, so a caption tap and a sub-type tap in the
     * same category write under the same key; the list screen also gets the list URL and the
     * tapped name as its title.
     */
    private void startListActivity(String name,Map<String, Object> params,Category category){
        // The query params go into the shared cache under "category" + the category id, and the
        // list screen is handed only that key as "paramsid".
        PublicCacheManager.getInstance().putCache("category"+category.id,params);
        Intent intent = new Intent(mContext, BookListActivity.class);
        intent.putExtra("url",Constant.GET_CATEGORY_LIST);
        intent.putExtra("paramsid","category"+category.id);
        intent.putExtra("title", name);
        mContext.startActivity(intent);
    }


    //创建ViewHolder item
    static class CategoryHolder extends RecyclerView.ViewHolder {

        public GridLayout gridLayout;
        public TextView name;
        /**
         * Holds the caption and grid of one category row, inflated from bcategory.
         */
        public CategoryHolder(View itemView) {
            super(itemView);
            gridLayout = (GridLayout) itemView.findViewById(R.id.grid_layout);
            name= (TextView) itemView.findViewById(R.id.tv_select_name);
        }

    }
    /**
     * Plain lookup of the title view inside an item_category2 cell; it is not a RecyclerView
     * holder, only a shortcut used while building the grid.
     */
    private static class CategorytemHolder {


        public TextView bookName;
        public CategorytemHolder(View itemView) {

            bookName = (TextView) itemView.findViewById(R.id.tv_book_name);
        }

    }
}
