/*
 * Shows book categories in a list under an ad banner. onCreateView inflates the layout and sets up
 * the list, the loading and error views and the banner. It then either requests the categories or
 * reuses a list fetched earlier. The request is tagged with the fragment so onDestroy can cancel
 * it, and both callbacks return early once getContext is null. A 200 reply swaps in a new
 * BookCategoryAdapter, while an error or any other code hides the list and shows the error view,
 * whose retry button calls tryAgain.
 */
package com.drararia.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drararia.ad.AdConfig;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.reader.R;
import com.drararia.reader.adapter.BannerLoopAdapter;
import com.drararia.reader.adapter.BookCategoryAdapter;
import com.drararia.reader.bean.Category;
import com.drararia.reader.constant.Constant;
import com.jude.rollviewpager.RollPagerView;

import java.util.List;

import okhttp3.OkhttpManager;
import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

/**
 * A fragment representing a list of book categories.
 */
public class BookCategoryFragment extends RefreshLimitFragment {

    /**
     * Key under which newInstance stores the column count in the arguments bundle.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";


    /**
     * Set in onAttach only when the host activity implements the listener, and cleared in
     * onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Survives view recreation, so a rebuilt view reuses the fetched list instead of requesting it
     * again.
     */
    private List<Category> categorys;
    private MyOnScrollListener onScrollListener;
    private BannerLoopAdapter bannerLoopAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BookCategoryFragment() {
    }

    @SuppressWarnings("unused")
    public static BookCategoryFragment newInstance(int columnCount) {
        BookCategoryFragment fragment = new BookCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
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
        // initLoadview must run before the setProgressVisibi call below, which uses the views it
        // finds.
        initLoadview(view);
        initView(view);
        // 未加载数据 加载进度条
        if (categorys == null || categorys.size() == 0) {
            getCategory(false);
            setProgressVisibi(true);
        } else {
            // 已加载过 新建的列表直接显示
            recyclerView.setAdapter(new BookCategoryAdapter(getContext(), recyclerView, categorys));
        }
        return view;
    }

    private void initView(View contentView) {
        RollPagerView mRollViewPager = (RollPagerView) contentView.findViewById(R.id.rool_pager);
        // Pull-to-refresh is turned off while a finger is down or moving on the banner, so
        // dragging the banner does not start a refresh; lifting the finger or any other action
        // turns it back on.
        mRollViewPager.setDispatchEvent(new RollPagerView.OnDispatchEvent() {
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
        bannerLoopAdapter = new BannerLoopAdapter(getActivity(), mRollViewPager, AdConfig.CATEGORY_AD, recyclerView);
        mRollViewPager.setAdapter(bannerLoopAdapter);
        // The scroll listener is given the banner and is removed again in onDestroyView.
        onScrollListener = new MyOnScrollListener(mRollViewPager);
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void tryAgain() {
        // 重试加载
        getCategory(false);
        setProgressVisibi(true);
    }


    private void getCategory(boolean isRefresh) {
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.get().url(Constant.GET_CATEGORY).tag(this);
        SimpleRequestBody request = builder.build();
        request.execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                // getContext is null once the fragment is detached, so a reply arriving after that
                // is dropped.
                if (getContext() == null) {
                    return;
                }
                // Progress is hidden before showErrorView because setProgressVisibi(false) also
                // hides the container, which showErrorView then shows again.
                setProgressVisibi(false);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                showErrorView();
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(int code, Object object) {
                if (getContext() == null) {
                    return;
                }
                setProgressVisibi(false);
                if (code == 200) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The reply is cast to a list of Category, matching the Category.class passed
                    // to execute.
                    categorys = (List<Category>) object;
                    recyclerView.setAdapter(new BookCategoryAdapter(getContext(), recyclerView, categorys));
                } else {
                    recyclerView.setVisibility(View.GONE);
                    showErrorView();
                }
            }
        }, Category.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are set only in initView, hence the null checks.
        if (onScrollListener != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
        }
        if (bannerLoopAdapter != null) {
            // The banner adapter is taken off RxBus once its view goes away.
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
        // Cancels any pending request tagged with this fragment in getCategory.
        OkhttpManager.getInstance().cancelTag(this);
    }

    /**
     * Optional callback implemented by the hosting activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction();
    }
}
