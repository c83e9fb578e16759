/*
 * Gives subclasses a CustomRecycler and a SwipeRefreshLayout found by the ids recyclerview and
 * swipelayout, so initRecyclerView must be called after setContentView with a layout that holds
 * both. Pull-to-refresh starts disabled. The default refresh only stops the spinner and the
 * default load-more only clears the loading flag; subclasses override both to fetch data.
 */
package com.drararia.reader.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.reader.R;

/**
 * 带下拉刷新和加载更多列表的基础Activity（RefreshLimitFragment 的 Activity 版本）
 */
public abstract class RefreshLimitActivity extends BaseActivity implements CustomRecycler.LoadingMoreListener {
    protected CustomRecycler recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * count is the page size and page is the zero-based page index; subclasses send both with
     * their requests and move page themselves.
     */
    protected int count = 13, page = 0;

    protected void initRecyclerView(Bundle savedInstanceState) {
        recyclerView = (CustomRecycler) findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
        // Starts disabled; a subclass turns it on only for lists that can be refreshed.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRecycler();
            }
        });
        recyclerView.setLoadingListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    protected void onRefreshRecycler() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onMoreAsked(CustomRecycler recycler) {
        disimissPb();
    }

    public void disimissPb() {
        recyclerView.setLoadingMore(false);
        // After the loading flag is cleared, the last item of the progress adapter is redrawn so
        // it reflects the new state.
        recyclerView.getProgressAdapter().notifyItemChanged(recyclerView.getProgressAdapter().getItemCount() - 1);
    }
}
