/*
 * Shows a bookshelf grid of three columns listing books stored in the local database, optionally
 * headed by ad entries. refreshBooks rebuilds the shared bookInfos list from the ad entries
 * followed by all stored books; it runs on each resume and after ads arrive. The adapter and
 * ItemTouchHelper report drags, removals, moves, clicks and the add button through
 * OnStartDragListener, and those callbacks write changes to the database. onViewCreated requests
 * the shelf ad, and the result arrives as an RxBus "adResult" event while the fragment is
 * registered from initView to onDestroyView.
 */
package com.drararia.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.ad.AdConfig;
import com.drararia.ad.AdManager;
import com.drararia.ad.bean.AdItem;
import com.drararia.ad.bean.Ads;
import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.reader.R;
import com.drararia.reader.activity.BookStoreActivity;
import com.drararia.reader.adapter.RecyclerShelfAdapter;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.itemtouch.OnStartDragListener;
import com.drararia.reader.itemtouch.SimpleItemTouchHelperCallback;
import com.drararia.reader.utils.BookUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ShelfFragment extends BaseFragment implements OnStartDragListener {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<BookInfo> bookInfos;
    private DbManager dbManager;
    private RecyclerShelfAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * One wrapper BookInfo per ad item, kept across refreshes so every rebuild puts them in front
     * of the stored books.
     */
    private List<BookInfo> adList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate because refreshBooks and the list callbacks use it from the first
        // resume on.
        dbManager = ConfigByDrararia.getDbManager(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before the ad request, because the adResult handler needs the adapter and
        // the bus registration made there.
        initView(view, savedInstanceState);
        AdManager.getInstance().requestAd(this, new int[]{AdConfig.SHELF_AD});
    }

    private void initView(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.shelf_recyclerview);
        recyclerView.setHasFixedSize(true);
        bookInfos = new ArrayList<>();
        adapter = new RecyclerShelfAdapter(getActivity(), this, bookInfos);
        recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        RxBus.get().register(this);
    }

    @BusMethad(id = "adResult")
    private void adResult(Object... params) {
        Ads ads = AdManager.getInstance().getAdById(AdConfig.SHELF_AD);
        if (ads != null && ads.adSwitch) {
            if (adList == null) {
                adList = new ArrayList<>();
            } else {
                adList.clear();
            }
            for (AdItem item : ads.ads) {
                BookInfo bookInfo = new BookInfo();
                bookInfo.adItem = item;
                adList.add(bookInfo);
            }
            adapter.notifyItemRangeInserted(0, ads.ads.size());
            // Counts this display on the ad object, then saves it through updateAdS after the
            // shelf is rebuilt.
            ads.loaclCount++;

            refreshBooks();
            AdManager.getInstance().updateAdS(ads);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shelf, null);
    }

    @Override
    public void onResume() {
        // Reloads from the database on every resume, so books added or removed elsewhere show up.
        refreshBooks();
        super.onResume();
    }

    /**
     * Returns true when it consumed the back press by leaving edit mode, and false when the caller
     * should handle it.
     */
    public boolean onBackPressed() {
        if (adapter.isEdit()) {
            adapter.editOnChange(false, recyclerView);
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the fragment, so two rebuilds cannot interleave on bookInfos.
     */
    private synchronized void refreshBooks() {
        bookInfos.clear();
        if (adList != null && adList.size() > 0) {
            bookInfos.addAll(adList);
        }
        bookInfos.addAll(BookUtils.queryAll(dbManager));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        adapter.editOnChange(true, recyclerView);
    }

    @Override
    public void onRemoved(int position) {
        try {
            // The record is read by position before the adapter dismisses the item. A database
            // failure is only logged, and the item is still removed from the list.
            dbManager.delete(bookInfos.get(position));
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter.onItemDismiss(position);
    }

    @Override
    public void onClick(int position) {
        /**
         * 点击进入书籍详情页，广告项则打开广告
         * */
        BookInfo bookInfo = bookInfos.get(position);
        // An articleid of 0 marks an ad entry, which opens the ad instead of the book details.
        if (bookInfo.articleid == 0) {
            AdManager.getInstance().startAdActivity(getActivity(), AdConfig.SHELF_AD, bookInfo.adItem);
        } else {
            BookUtils.startBookDetail(getContext(), bookInfo);
        }
    }

    /**
     * After a drag reorders the list, passes the whole current list, including any ad entries in
     * front, to BookUtils.updateAllSort.
     */
    @Override
    public void onMoved() {
        //更新本地数据库
        BookUtils.updateAllSort(dbManager, bookInfos);
    }

    /**
     * 添加
     */
    @Override
    public void onAddClick() {
        Intent intent = new Intent(getContext(), BookStoreActivity.class);
        startActivity(intent);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here to match the registration in initView, so each new view registers
        // exactly once.
        RxBus.get().unregister(this);
    }
}
