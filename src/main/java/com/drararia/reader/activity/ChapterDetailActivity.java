/*
 * Shows one book's details as a single list. Its adapter reads four holders owned here: the
 * BookInfo, an ads list, a Reviews object and a recommendations list. onCreate takes the book from
 * the public cache by the id in the intent, then starts four independent loads: a detail ad, a
 * book update routed through the RxBus, reviews and recommendations. Each callback fills its
 * holder in place and asks the adapter to redraw. The catalog fragment is added the first time it
 * is needed, is afterwards only shown or hidden, and is re-initialised when the book update
 * finishes.
 */
package com.drararia.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.drararia.ad.AdConfig;
import com.drararia.ad.AdManager;
import com.drararia.ad.bean.Ads;
import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.reader.R;
import com.drararia.reader.adapter.ChapterDetailAdapter;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Reviews;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.fragment.CatalogListFragment;
import com.drararia.reader.utils.BookUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

import org.xutils.DbManager;

/**
 * 书籍详情：简介、广告、书评、推荐，可打开目录、阅读和全部书评
 */
public class ChapterDetailActivity extends BaseActivity implements ChapterDetailAdapter.ContentClickListener,
        CatalogListFragment.OnListFragmentInteractionListener {
    private BookInfo bookInfo;
    private DbManager dbManager;
    private CustomRecycler recyclerView;
    private ChapterDetailAdapter adapter;
    /**
     * The ads list, Reviews object and recommendations list are created once and handed to the
     * adapter, and the callbacks change their contents in place, so the adapter keeps working on
     * the same instances.
     */
    private List<Ads> ads = new ArrayList<>();
    private Reviews reviews = new Reviews();
    private List<BookInfo> recomends = new ArrayList<>();
    private CatalogListFragment catalogListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        dbManager = ConfigByDrararia.getDbManager(this);
        int id = getIntent().getIntExtra("bookInfoId", 0);
        // The book must already be in the public cache under this id as a string, for example 42
        // becomes "42"; a missing extra gives the key "0", and the publicObj access needs a
        // non-null cache entry.
        bookInfo = (BookInfo) PublicCacheManager.getInstance().getCache(id + "").publicObj;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(bookInfo.articlename);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (CustomRecycler) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 详情页不分页
        recyclerView.setCanLoadMore(false);
        adapter = new ChapterDetailAdapter(this, recyclerView, bookInfo, ads, reviews, recomends);
        adapter.setContentClickListener(this);
        recyclerView.setAdapter(adapter);

        // Registers before the ad request and the updateBook post so that the @BusMethad handlers
        // below can receive those events.
        RxBus.get().register(this);
        AdManager.getInstance().requestAd(this, new int[]{AdConfig.DETAIL_AD});
        // 更新书籍信息和章节是同步请求，放到后台线程
        RxBus.get().post("updateBook", this, false);
        loadComments();
        loadRecomends();
    }

    @BusMethad(id = "updateBook")
    private void updateBook(Object... params) {
        BookUtils.updateBook(bookInfo, this, dbManager);
        // Posted only after updateBook has returned, so the list and the catalog are redrawn with
        // the updated book.
        RxBus.get().post("bookUpdated", this, true);
    }

    @BusMethad(id = "bookUpdated")
    private void bookUpdated(Object... params) {
        adapter.cnotifyDataSetChanged();
        // The catalog exists only after showCatalog(true) has run once; before that, only the list
        // is refreshed.
        if (catalogListFragment != null) {
            catalogListFragment.initView(bookInfo);
        }
    }

    @BusMethad(id = "adResult")
    private void adResult(Object... params) {
        // Only a detail ad that exists and has its switch on replaces the list's ad; otherwise the
        // ads list is left as it was.
        Ads detailAd = AdManager.getInstance().getAdById(AdConfig.DETAIL_AD);
        if (detailAd != null && detailAd.adSwitch) {
            // Clearing first keeps at most one ad in the list, even if adResult arrives more than
            // once.
            ads.clear();
            ads.add(detailAd);
            adapter.cnotifyDataSetChanged();
        }
    }

    /**
     * Fetches this book's reviews; it is called from onCreate and again after a review is posted.
     * The isFinishing guard keeps both callbacks from touching the adapter once the screen is
     * closing. Both outcomes set loadCommendStatus to 1 and redraw, so a failure ends the pending
     * state just as a finished load does. On a response whose status is not success, the previous
     * reviews.data is kept.
     */
    private void loadComments() {
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.get().url(Constant.GET_COMMENT).putParams("articleid", bookInfo.articleid);
        builder.build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                if (isFinishing()) return;
                adapter.loadCommendStatus = 1;
                adapter.cnotifyDataSetChanged();
            }

            @Override
            public void onResponse(int code, Object result) {
                if (isFinishing()) return;
                Reviews response = (Reviews) result;
                if ("success".equals(response.status)) {
                    reviews.data = response.data;
                }
                adapter.loadCommendStatus = 1;
                adapter.cnotifyDataSetChanged();
            }
        }, Reviews.class);
    }

    /**
     * Fetches the books recommended for this article, parsed as a list of BookInfo. Unlike
     * loadComments, the response is appended with addAll rather than replacing the data, and the
     * shown code calls this once, from onCreate.
     */
    private void loadRecomends() {
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.get().url(Constant.GET_RECOMEND).putParams("articleid", bookInfo.articleid);
        builder.build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                if (isFinishing()) return;
                adapter.loadRecommentStatus = 1;
                adapter.cnotifyDataSetChanged();
            }

            @Override
            public void onResponse(int code, Object result) {
                if (isFinishing()) return;
                // 返回的是书籍数组，按 BookInfo 解析得到列表
                recomends.addAll((List<BookInfo>) result);
                adapter.loadRecommentStatus = 1;
                adapter.cnotifyDataSetChanged();
            }
        }, BookInfo.class);
    }

    @Override
    public void onCommendClick() {
        BookUtils.startBookCommend(this, bookInfo);
    }

    @Override
    public void onCatalogClick() {
        showCatalog(true);
    }

    @Override
    public void onReaderClick() {
        BookUtils.startReaderActivity(this, dbManager, bookInfo, false, false);
    }

    /**
     * The first show adds the fragment into fl_catalog; later calls only show or hide that same
     * instance, so its state is kept between openings. Hiding before it exists commits an empty
     * transaction. commitAllowingStateLoss lets this run even after the activity state has been
     * saved.
     */
    private void showCatalog(boolean show) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (show) {
            if (catalogListFragment == null) {
                catalogListFragment = CatalogListFragment.newInstance();
                transaction.add(R.id.fl_catalog, catalogListFragment);
            } else {
                transaction.show(catalogListFragment);
            }
        } else if (catalogListFragment != null) {
            transaction.hide(catalogListFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Implements the catalog fragment's listener by handing it the same BookInfo instance this
     * screen displays.
     */
    @Override
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    /**
     * 目录中点了章节，阅读页打开前先收起目录
     */
    @Override
    public void preStartReader() {
        showCatalog(false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible catalog; only when no catalog is showing does it leave the
        // screen.
        if (catalogListFragment != null && catalogListFragment.isVisible()) {
            showCatalog(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 写过书评回来，重新加载书评
        if ((requestCode == 1028 || requestCode == 1029) && resultCode == RESULT_OK) {
            loadComments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus handlers stop being called for this
        // activity once it is destroyed.
        RxBus.get().unregister(this);
    }
}
