/*
 * Shows a paged list of books fetched from a URL passed in the launching intent. The request
 * parameters come from the public cache under an id in the same intent. Pull-to-refresh and retry
 * reload page 0, and scrolling to the end asks for the next page. The page and count fields used
 * here are inherited from RefreshLimitActivity. A failed request steps the page back so the same
 * page is asked for again, and a short page stops further loading.
 */
package com.drararia.reader.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.reader.R;
import com.drararia.reader.adapter.BookListAdapter;
import com.drararia.reader.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.BaseResponseP;
import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

public class BookListActivity extends RefreshLimitActivity {
    private String title;
    public static final String TITLE = "title";
    public static final String PARAMS_URL = "url";
    /**
     * Intent extra key for the public cache id under which callers must store the parameter map
     * before starting this screen.
     */
    public static final String PARAMS_ID = "paramsid";
    private String listUrl;
    private BookListAdapter adapter;
    private List<BookInfo> bookInfos;
    private Map<String, Object> params;

    private String paramsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        // The recycler and loading overlay must exist before initView, which shows progress and
        // sets up the adapter.
        initRecyclerView(savedInstanceState);
        initLoadview();
        initView(savedInstanceState);

    }

    protected void initView(Bundle bundle) {
        setProgressVisibi(true);
        swipeRefreshLayout.setEnabled(true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = getIntent().getStringExtra(TITLE);
        listUrl = getIntent().getStringExtra(PARAMS_URL);
        paramsId = getIntent().getStringExtra(PARAMS_ID);
        // request parameters are handed over through the public cache under the given id
        params = (Map<String, Object>) PublicCacheManager.getInstance().getCache(paramsId).publicObj;
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getBookInfoList(true);
        bookInfos = new ArrayList<>();
        adapter = new BookListAdapter(this, recyclerView, bookInfos);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onRefreshRecycler() {
        getBookInfoList(true);
    }

    @Override
    public void onMoreAsked(CustomRecycler customRecycler) {
        // The page is advanced before the request and undone in the error paths.
        page++;
        getBookInfoList(false);
    }

    @Override
    protected void tryAgain() {
        getBookInfoList(true);
        setProgressVisibi(true);
    }

    protected void getBookInfoList(final boolean isRefresh) {
        if (isRefresh) {
            // A refresh re-enables load-more, which an earlier short page may have turned off, and
            // restarts at page 0.
            recyclerView.setLoadingMore(true);
            recyclerView.setCanLoadMore(true);
            page = 0;
        }
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        // Page and count are added after the cached parameters.
        builder.params(params);
        builder.putParams("page", page);
        builder.putParams("count", count);
        builder.get().url(listUrl).build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                // Responses arriving while the screen is closing are dropped so no views are
                // touched.
                if (isFinishing()) return;
                disimissPb();
                // Undoes the increment from onMoreAsked; for example, a failed request for page 2
                // sets page back to 1, and page 0 never goes below zero.
                if (page > 0)
                    page--;
                swipeRefreshLayout.setRefreshing(false);
                showErrorView();
            }

            @Override
            public void onResponse(int code, Object result) {
                if (isFinishing()) return;
                swipeRefreshLayout.setRefreshing(false);
                setProgressVisibi(false);
                BaseResponseP response = (BaseResponseP) result;
                if (code == 200 && response.status.equals("success")) {
                    List<BookInfo> bookInfoList = JSON.parseArray(response.resultData, BookInfo.class);

                    // An empty page leaves the shown list unchanged, even on a refresh.
                    if (bookInfoList != null && bookInfoList.size() > 0) {
                        if (isRefresh)
                            bookInfos.clear();
                        bookInfos.addAll(bookInfoList);
                        adapter.cnotifyDataSetChanged();
                    }
                    // a short page means there is nothing more to load
                    if (bookInfoList == null || bookInfoList.size() < count) {
                        recyclerView.setCanLoadMore(false);
                    }


                } else {
                    // A server-side failure rolls the page back just like a network error.
                    if (page > 0)
                        page--;
                    showErrorView();

                }
                disimissPb();
            }
        }, BaseResponseP.class);


    }

}
