/*
 * Lists reviews page by page through RefreshLimitActivity, or, in detail mode, shows one cached
 * review and its topic. The book comes from the public cache by the intent's id and may be absent;
 * in that case requests carry no article id and the send button is hidden. getComments drives all
 * loading: a refresh restarts at page 0 and replaces the list, a load-more appends, and a failed
 * request steps page back so the same page is asked for again next time.
 */
package com.drararia.reader.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.reader.R;
import com.drararia.reader.activity.RefreshLimitActivity;
import com.drararia.reader.adapter.CommentAdapter;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Reviews;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.utils.BookUtils;

import java.util.ArrayList;

import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

/**
 * 一本书的书评列表；书评详情模式下显示一个主题和它的回复
 */
public class CommentActivity extends RefreshLimitActivity {
    /**
     * Intent extra key for the boolean that turns on detail mode.
     */
    public static final String commentDetail = "commentDetail";
    /**
     * Intent extra key holding the public cache key of the review shown in detail mode.
     */
    public static final String REVIEW_ID = "reviewId";

    private boolean isCommentDetail;
    private BookInfo bookInfo;
    private Reviews reviews = new Reviews();
    private CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0 and the key "0"; when nothing is cached under the key,
        // bookInfo stays null.
        PublicCache bookCache = PublicCacheManager.getInstance().getCache(getIntent().getIntExtra("bookInfoId", 0) + "");
        // 侧边栏打开时没有传书籍：列出所有书的最新书评，不能写书评
        if (bookCache != null) {
            bookInfo = (BookInfo) bookCache.publicObj;
        }
        isCommentDetail = getIntent().getBooleanExtra(commentDetail, false);
        // The layout has to be set before initRecyclerView, which looks up its views by id.
        setContentView(R.layout.activity_comment);
        initRecyclerView(savedInstanceState);
        initLoadview();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(isCommentDetail ? R.string.comment_detail : R.string.nav_comment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reviews.data = new ArrayList<>();
        if (isCommentDetail) {
            // Detail mode needs the review already cached under the REVIEW_ID key. It seeds the
            // list and supplies the topicid for later requests. Load-more is switched off, and
            // pull-to-refresh stays disabled as initRecyclerView left it.
            reviews.data.add((Reviews.Review) PublicCacheManager.getInstance().getCache(getIntent().getStringExtra(REVIEW_ID)).publicObj);
            recyclerView.setCanLoadMore(false);
        } else {
            // List mode alone enables pull-to-refresh and loads the first page right away.
            swipeRefreshLayout.setEnabled(true);
            setProgressVisibi(true);
            getComments(true);
        }
        adapter = new CommentAdapter(this, reviews, recyclerView, isCommentDetail, bookInfo);
        recyclerView.setAdapter(adapter);

        Button send = (Button) findViewById(R.id.bt_send_comment);
        send.setText(isCommentDetail ? R.string.reply_comment : R.string.write_comment);
        send.setVisibility(bookInfo == null ? View.GONE : View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In detail mode the reply targets the shown review's topicid; otherwise topic 0
                // asks for a new review.
                BookUtils.startSendCommend(CommentActivity.this, bookInfo,
                        isCommentDetail ? reviews.data.get(0).topicid : 0, isCommentDetail);
            }
        });
    }

    @Override
    protected void onRefreshRecycler() {
        getComments(true);
    }

    @Override
    public void onMoreAsked(CustomRecycler customRecycler) {
        // Advances before fetching; the error paths in getComments undo this step, so a failed
        // page is retried next time.
        page++;
        getComments(false);
    }

    @Override
    protected void tryAgain() {
        setProgressVisibi(true);
        getComments(true);
    }

    /**
     * 分页取书评；详情模式只取这一个主题
     */
    private void getComments(final boolean isRefresh) {
        // A refresh sets the loading flag, turns load-more back on and restarts from page 0.
        if (isRefresh) {
            recyclerView.setLoadingMore(true);
            recyclerView.setCanLoadMore(true);
            page = 0;
        }
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        if (bookInfo != null) {
            builder.putParams("articleid", bookInfo.articleid);
        }
        builder.putParams("page", page).putParams("count", count);
        if (isCommentDetail) {
            // Reads the topic before any refresh clears the list, since the request is built
            // before the response arrives.
            builder.putParams("topicid", reviews.data.get(0).topicid);
        }
        builder.get().url(Constant.GET_COMMENT).build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                if (isFinishing()) return;
                disimissPb();
                // page never goes below 0: a failure on page 3 returns to 2, and a failure on page
                // 0 stays at 0.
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
                Reviews response = (Reviews) result;
                // Both the HTTP code and the status string must show success; anything else is
                // handled like an error.
                if (code == 200 && "success".equals(response.status)) {
                    if (isRefresh) {
                        // The list is cleared only once new data has arrived, so the old reviews
                        // stay visible while a refresh is in flight.
                        reviews.data.clear();
                    }
                    reviews.data.addAll(response.data);
                    adapter.cnotifyDataSetChanged();
                    // 不足一页说明没有更多了
                    if (response.data.size() < count) {
                        // With count 13, a reply of 12 or fewer reviews turns load-more off until
                        // the next refresh turns it on again.
                        recyclerView.setCanLoadMore(false);
                    }
                } else {
                    if (page > 0)
                        page--;
                    showErrorView();
                }
                // Runs after success and after a bad status alike, clearing the loading flag that
                // a refresh set.
                disimissPb();
            }
        }, Reviews.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 发表成功后重新加载，并告诉书籍详情页书评有变化
        if ((requestCode == 1028 || requestCode == 1029) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            getComments(true);
        }
    }
}
