/*
 * Base for list screens. initRecyclerView binds a CustomRecycler with a LinearLayoutManager and a
 * SwipeRefreshLayout, and subclasses must call it before using recyclerView or layoutManager.
 * Pull-to-refresh starts disabled, and its default handler only stops the spinner. The default
 * load-more handler ends loading at once through disimissPb, and subclasses override these hooks
 * to load data.
 */
package com.drararia.reader.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.custom_library.utils.LogUtil;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.reader.R;

/**
 * Base fragment with a swipe-refresh layout and a load-more recycler list.
 */
public abstract class RefreshLimitFragment extends BaseFragment implements CustomRecycler.LoadingMoreListener {
    protected LinearLayoutManager layoutManager;
    protected CustomRecycler recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected int count = 13, page = 0;

    protected void initRecyclerView(Bundle savedInstanceState, View contentView) {
        recyclerView = (CustomRecycler) contentView.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipelayout);
        // Swipe refresh stays off unless a subclass enables it.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRecycler();

            }
        });
        recyclerView.setLoadingListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    protected int getOrientation() {
        return OrientationHelper.VERTICAL;
    }

    protected void onRefreshRecycler() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onMoreAsked(CustomRecycler recycler) {
        disimissPb();
    }


    /**
     * Clears the loading-more flag, then redraws the last item of the progress adapter so its
     * indicator shows the new state.
     */
    public void disimissPb() {
        recyclerView.setLoadingMore(false);
        recyclerView.getProgressAdapter().notifyItemChanged(recyclerView.getProgressAdapter().getItemCount() - 1);

    }

    /**
     * Moves a header view up in step with the list's vertical scroll offset, giving a parallax
     * header.
     */
    public static class MyOnScrollListener extends RecyclerView.OnScrollListener {
        private int mScrollY = 0;
        private View mParalaxView;

        public MyOnScrollListener(View paralaxView) {
            mParalaxView = paralaxView;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mScrollY = calculateScrollRecyclerView(recyclerView);
            LogUtil.e(mScrollY + "==");
            mParalaxView.setTranslationY(-mScrollY);
            if (recyclerView instanceof CustomRecycler) {
                // Pixels of the header still visible. With height 300 and offset 120 this is 180,
                // so the header height is passed on; with offset 350 it is -50 and nothing is set.
                int shownHeight = mParalaxView.getHeight() - mScrollY;
                if (shownHeight >= 0) {
                    ((CustomRecycler) recyclerView).setHeadViewheight(mParalaxView.getHeight());
                }
            }
        }

        private int calculateScrollRecyclerView(RecyclerView recyclerView) {
            return recyclerView.computeVerticalScrollOffset();
        }
    }
}
