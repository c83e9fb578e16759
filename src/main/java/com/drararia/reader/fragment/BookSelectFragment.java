/*
 * Shows the selected-books index under an ad banner that uses the SELECT_AD slot. onCreateView
 * inflates the layout and prepares the list, the loading and error views and the banner. It
 * requests the index block when no index is held. The request is tagged with the fragment so
 * onDestroy can cancel it, and the callbacks stop early once getContext is null. A 200 reply
 * becomes a new BookSelectAdapter, while an error or any other code hides the list and shows the
 * error view, whose retry button repeats the request through tryAgain.
 */
package com.drararia.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.ad.AdConfig;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.reader.R;
import com.drararia.reader.adapter.BannerLoopAdapter;
import com.drararia.reader.adapter.BookSelectAdapter;
import com.drararia.reader.bean.IndexBean;
import com.drararia.reader.constant.Constant;
import com.jude.rollviewpager.RollPagerView;

import okhttp3.OkhttpManager;
import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

/**
 * A fragment representing the list of selected books.
 */
public class BookSelectFragment extends RefreshLimitFragment {

    /**
     * Assigned in onAttach only when the host activity implements the listener; reset to null in
     * onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    private MyOnScrollListener onScrollListener;
    /**
     * The index request runs whenever this is null or holds no entries.
     */
    private IndexBean indexBean;
    private BookSelectAdapter adapter;
    private BannerLoopAdapter bannerLoopAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BookSelectFragment() {
    }

    @SuppressWarnings("unused")
    public static BookSelectFragment newInstance(int columnCount) {
        BookSelectFragment fragment = new BookSelectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_select_list, container, false);

        initRecyclerView(savedInstanceState, view);
        // Must come before setProgressVisibi below, which relies on the views that initLoadview
        // looks up.
        initLoadview(view);
        initView(view);

        if (indexBean == null || indexBean.indexs.size() <= 0) {
            // 未加载数据 加载进度条
            getIndexBlock(false);
            setProgressVisibi(true);
        }
        return view;
    }

    private void initView(View contentView) {
        RollPagerView mRollViewPager = (RollPagerView) contentView.findViewById(R.id.rool_pager);
        mRollViewPager.setDispatchEvent(new RollPagerView.OnDispatchEvent() {
            // Pull-to-refresh is disabled while a finger is down or moving on the banner, so
            // swiping the banner cannot start a refresh; lifting or any other action enables it
            // again.
            @Override
            public void onDispatchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    default:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
            }
        });
        // Binds the banner to the SELECT_AD ad slot and to the list.
        bannerLoopAdapter = new BannerLoopAdapter(getActivity(), mRollViewPager, AdConfig.SELECT_AD, recyclerView);
        mRollViewPager.setAdapter(bannerLoopAdapter);
        // The scroll listener receives the banner and is detached again in onDestroyView.
        onScrollListener = new MyOnScrollListener(mRollViewPager);
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void tryAgain() {
        // 重试加载
        getIndexBlock(false);
        setProgressVisibi(true);
    }


    private void getIndexBlock(boolean isRefresh) {
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.get().url(Constant.GET_INDEX_BLOCK).tag(this);
        SimpleRequestBody request = builder.build();
        request.execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                // After detaching, getContext is null, so a late reply is ignored.
                if (getContext() == null) {
                    return;
                }
                // Progress is hidden first because setProgressVisibi(false) also hides the
                // container, which showErrorView then makes visible again.
                setProgressVisibi(false);
                recyclerView.setVisibility(View.GONE);
                showErrorView();
            }

            @Override
            public void onResponse(int code, Object object) {
                if (getContext() == null) {
                    return;
                }
                setProgressVisibi(false);
                if (code == 200) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The reply is cast to IndexBean, matching the IndexBean.class passed to
                    // execute, and each success builds a fresh adapter from it.
                    IndexBean in = (IndexBean) object;
                    recyclerView.setAdapter(new BookSelectAdapter(getContext(), recyclerView, in));
                } else {
                    recyclerView.setVisibility(View.GONE);
                    showErrorView();
                }
            }
        }, IndexBean.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both objects are created only in initView, hence the null checks.
        if (onScrollListener != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
        }
        if (bannerLoopAdapter != null) {
            // The banner adapter is dropped from RxBus once its view is gone.
            RxBus.get().unregister(bannerLoopAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running under the tag set in getIndexBlock.
        OkhttpManager.getInstance().cancelTag(this);
    }

    /**
     * Optional callback implemented by the hosting activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction();
    }
}
