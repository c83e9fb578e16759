/*
 * A RecyclerView that displays its own wrapper adapter, which shows the user's adapter's items
 * followed by one footer row for the loading state. setAdapter only stores the user's adapter, and
 * the wrapper reads that field on each call, delegating every position except the last. A scroll
 * listener checks after each scroll whether few items remain below the viewport; if so it marks
 * loading and asks the LoadingMoreListener for more. The caller then clears the flag with
 * setLoadingMore(false), and uses setCanLoadMore(false) to show the end text and stop further
 * requests.
 */
package com.drararia.custom_library.view.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.custom_library.R;

/**
 * 继承了RecycleView，在列表末尾附加进度条项并在滚动接近末尾时触发加载更多
 */

public class CustomRecycler extends RecyclerView {
    private boolean isLoadingMore = false;//记录是否正在加载
    private boolean isCanLoadMore = true;//是否可以加载更多
    /**
     * Trigger distance: loading starts once the last visible position is within this many items of
     * the total item count.
     */
    private int ITEM_LEFT_TO_LOAD_MORE = 10;

    /**
     * View type returned for the footer; onCreateViewHolder treats any view type equal to this
     * value as the footer, including one from the inner adapter.
     */
    private int PROGRESSTYPE = 1111;//标记进度条viewtype

    private LoadingMoreListener loadingListener;//监听器

    private Adapter progressAdapter;//进度条适配器
    private Adapter mAdapter;//原adapter

    private int headViewheight = 0; //头部高度

    /**
     * Built once in init from the inflated progress layout and returned for every footer view type
     * request, so the footer is always this one view.
     */
    private ProgressHolder onProgressHolder;

    public CustomRecycler(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public CustomRecycler(Context context) {
        this(context, null);
    }

    public CustomRecycler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the adapter and refreshes progressAdapter, which the view keeps showing: it wraps the
     * adapter and appends one footer item.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
        progressAdapter.notifyDataSetChanged();
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Reads the optional progressLayout attribute and falls back to recycler_def_progress; the
        // TypedArray is recycled as soon as the id is read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRecycler);
        int viewId = R.layout.recycler_def_progress;
        if (a.hasValue(R.styleable.CustomRecycler_progressLayout)) {
            viewId = a.getResourceId(R.styleable.CustomRecycler_progressLayout, R.layout.recycler_def_progress);
        }
        a.recycle();

        View progressView = View.inflate(context, viewId, null);
        onProgressHolder = new ProgressHolder(progressView);
        // Wrapper adapter: its count is the inner count plus one, so the last position is the
        // footer and every earlier position maps one-to-one to the same position in the inner
        // adapter.
        progressAdapter = new Adapter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == PROGRESSTYPE ? onProgressHolder : mAdapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                if (position == getItemCount() - 1) {//制定最后一个元素为progressbar
                    final ProgressHolder moreHolder = (ProgressHolder) holder;

                    // Footer states: while loading it shows the spinner and loading text; when no
                    // more can load it shows only the end text; otherwise the whole footer is
                    // GONE.
                    if (isLoadingMore) {
                        holder.itemView.setVisibility(View.VISIBLE);
                        moreHolder.progressBar.setVisibility(View.VISIBLE);
                        moreHolder.textView.setVisibility(View.VISIBLE);
                        moreHolder.textView.setText(R.string.def_loading);
                        return;
                    }

                    if (!isCanLoadMore) {
                        moreHolder.itemView.setVisibility(View.VISIBLE);
                        moreHolder.progressBar.setVisibility(View.GONE);
                        moreHolder.textView.setVisibility(View.VISIBLE);
                        moreHolder.textView.setText(R.string.not_more);
                        return;
                    }

                    holder.itemView.setVisibility(View.GONE);
                    moreHolder.progressBar.setVisibility(View.GONE);
                    moreHolder.textView.setVisibility(View.GONE);
                } else {
                    mAdapter.onBindViewHolder(holder, position);
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (position == getItemCount() - 1) {
                    return PROGRESSTYPE;
                } else {
                    return mAdapter != null ? mAdapter.getItemViewType(position) : super.getItemViewType(position);
                }
            }

            @Override
            public int getItemCount() {
                // With no adapter set the list still holds the footer; an inner count of 20 gives
                // 21 positions, with the footer at position 20.
                return mAdapter == null ? 1 :  mAdapter.getItemCount() + 1;
            }
        };
        // Only the wrapper is handed to RecyclerView; the overridden setAdapter stores the inner
        // adapter and does not replace it.
        super.setAdapter(progressAdapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event rechecks the load-more condition.
                processOnMore();
            }
        });
    }

    public Adapter getProgressAdapter() {
        return progressAdapter;
    }

    public boolean isCanLoadMore() {
        return isCanLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        isCanLoadMore = canLoadMore;
    }

    private void processOnMore() {
        // Requires a LinearLayoutManager or a subclass; any other layout manager fails this cast
        // on the first scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        final int visibleItemCount = layoutManager.getChildCount();
        final int totalItemCount = layoutManager.getItemCount();
        // Example: with 50 items, last visible position 41 leaves 9, which is at most 10, and
        // triggers; position 30 leaves 20 and does not. The flags let it fire once until
        // setLoadingMore(false), and not at all after setCanLoadMore(false).
        if (((totalItemCount - lastVisibleItemPosition) <= ITEM_LEFT_TO_LOAD_MORE || (totalItemCount - lastVisibleItemPosition) == 0 && totalItemCount > visibleItemCount) && !isLoadingMore && isCanLoadMore) {

            // Set even when no listener is registered; only setLoadingMore(false) lets the
            // condition fire again.
            isLoadingMore = true;
            if (loadingListener != null) {
                // Shows the footer at once instead of waiting for its next bind.
                onProgressHolder.itemView.setVisibility(View.VISIBLE);
                loadingListener.onMoreAsked(this);
            }

        }
    }

    public void setLoadingListener(LoadingMoreListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * The footer only changes appearance when it is rebound, for example after a notify on the
     * wrapper.
     */
    public void setLoadingMore(boolean loadingMore) {
        isLoadingMore = loadingMore;
    }

    /**
     * Returns the largest entry, or Integer.MIN_VALUE for an empty array.
     */
    private int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void setHeadViewheight(int headViewheight) {
        this.headViewheight = headViewheight;
    }

    /**
     * Called with this recycler once per trigger from the scroll listener.
     */
    public interface LoadingMoreListener {
        void onMoreAsked(CustomRecycler recycler);
    }

    /**
     * The progress layout must contain views with ids pb_progress and tv_alert; the footer bind
     * uses both without null checks.
     */
    public static class ProgressHolder extends ViewHolder {
        public ProgressBar progressBar;
        public TextView textView;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            textView = (TextView) itemView.findViewById(R.id.tv_alert);
        }
    }

    /**
     * Section and row of a flat position; both stay -1 when getIndexPathByPosition finds no match.
     */
    public static class IndexPath {
        public boolean isHeader = false;

        public int section = -1;
        public int row = -1;
    }

}
