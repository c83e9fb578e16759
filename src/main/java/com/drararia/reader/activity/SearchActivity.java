package com.drararia.reader.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.reader.R;
import com.drararia.reader.adapter.BookListAdapter;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.constant.Constant;

import java.util.ArrayList;
import java.util.List;

import okhttp3.BaseResponseP;
import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

/**
 * 按关键字搜索书籍，结果分页显示
 */
public class SearchActivity extends RefreshLimitActivity {
    private EditText keywordEdit;
    private String keyword;
    private BookListAdapter adapter;
    private List<BookInfo> bookInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initRecyclerView(savedInstanceState);
        initLoadview();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new BookListAdapter(this, recyclerView, bookInfos);
        recyclerView.setAdapter(adapter);

        keywordEdit = (EditText) findViewById(R.id.search_keyword);
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = keywordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeybord(keywordEdit);
                //列表在第一次搜索前隐藏，避免空列表触发加载更多
                recyclerView.setVisibility(View.VISIBLE);
                setProgressVisibi(true);
                search(true);
            }
        });
    }

    @Override
    public void onMoreAsked(CustomRecycler customRecycler) {
        page++;
        search(false);
    }

    @Override
    protected void tryAgain() {
        setProgressVisibi(true);
        search(false);
    }

    private void search(final boolean isRefresh) {
        if (isRefresh) {
            recyclerView.setLoadingMore(true);
            recyclerView.setCanLoadMore(true);
            page = 0;
        }
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.putParams("keyword", keyword).putParams("page", page).putParams("count", count);
        builder.get().url(Constant.SEARCH_URL).build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                if (isFinishing()) return;
                disimissPb();
                if (page > 0)
                    page--;
                showErrorView();
            }

            @Override
            public void onResponse(int code, Object result) {
                if (isFinishing()) return;
                setProgressVisibi(false);
                BaseResponseP response = (BaseResponseP) result;
                if (code == 200 && "success".equals(response.status)) {
                    List<BookInfo> found = JSON.parseArray(response.resultData, BookInfo.class);
                    if (isRefresh) {
                        bookInfos.clear();
                    }
                    if (found != null) {
                        bookInfos.addAll(found);
                    }
                    adapter.cnotifyDataSetChanged();
                    // 不足一页说明没有更多了
                    if (found == null || found.size() < count) {
                        recyclerView.setCanLoadMore(false);
                    }
                    if (bookInfos.isEmpty()) {
                        Toast.makeText(SearchActivity.this, R.string.search_empty, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (page > 0)
                        page--;
                    showErrorView();
                }
                disimissPb();
            }
        }, BaseResponseP.class);
    }
}
