/*
 * Walks through the book store activity and the lists it opens. The store starts fresh in setUp.
 * The tests switch its three tabs, follow a block's more link into BookListActivity and scroll
 * that list to make it load further pages. They also cut the network for one page by pointing the
 * HTTP proxy port elsewhere, rebuild the list from the same intent, reopen a category page's view
 * and run a search by author. row and rows let the tests reach a tapped row and count a list's
 * rows.
 */
package com.drararia.reader.screens;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.R;
import com.drararia.reader.activity.BookListActivity;
import com.drararia.reader.activity.BookStoreActivity;
import com.drararia.reader.activity.ChapterDetailActivity;
import com.drararia.reader.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkhttpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The store's three pages, a block's "more" list paged by load-more, a category, and the search. */
@RunWith(RobolectricTestRunner.class)
public class StoreFlowTest {
    private BookStoreActivity store;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
    }

    /** The row of a list that holds the view, e.g. a block or a book row. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static int rows(BookListActivity list) {
        // Takes one from the adapter's item count; the assertions below compare this number with
        // the number of books expected.
        return ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount() - 1;
    }

    @Test
    public void threePagesShowTheirBlocks() {
        TabLayout tabs = store.findViewById(R.id.store_tabs);
        assertEquals("精选", tabs.getTabAt(0).getText());
        Screens.waitText(store, "主编推荐");
        tabs.getTabAt(1).select();
        Screens.waitText(store, "点击榜");
        tabs.getTabAt(2).select();
        Screens.waitText(store, "玄幻");
    }

    @Test
    public void moreOpensTheBlockListThatLoadsMorePages() {
        row(Screens.waitText(store, "主编推荐")).findViewById(R.id.tv_more).performClick();
        BookListActivity list = Screens.opened(BookListActivity.class);
        Screens.waitText(list, "主编推荐");
        // At least 13 rows mean the first page has loaded. Scrolling to the last position then
        // asks for the next page, which brings the count to exactly 16.
        AppTestSupport.waitUntil(() -> rows(list) >= 13);
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        recycler.scrollToPosition(rows(list));
        AppTestSupport.waitUntil(() -> rows(list) == 16);
        // A further scroll to the end, after which the last expected title must appear.
        recycler.scrollToPosition(rows(list));
        Screens.waitText(list, "丝路驼铃");
    }

    @Test
    public void aFailedPageIsRetriedWithoutDoubleRows() {
        row(Screens.waitText(store, "主编推荐")).findViewById(R.id.tv_more).performClick();
        BookListActivity list = Screens.opened(BookListActivity.class);
        AppTestSupport.waitUntil(() -> rows(list) == 13);
        String port = System.getProperty("http.proxyPort");
        // Evicting pooled connections makes the next request open a new connection instead of
        // reusing one still open.
        OkhttpManager.getInstance().getmOkHttpClient().connectionPool().evictAll();
        System.setProperty("http.proxyPort", "1"); // the next page can't reach the server
        try {
            ((RecyclerView) list.findViewById(R.id.recyclerview)).scrollToPosition(rows(list));
            AppTestSupport.waitUntil(() -> list.findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE);
        } finally {
            // The port is put back before the retry, so only the page loaded inside the try fails.
            System.setProperty("http.proxyPort", port);
        }
        list.findViewById(R.id.show_error_retry).performClick();
        AppTestSupport.waitUntil(() -> list.findViewById(R.id.rl_root_load).getVisibility() == View.GONE);
        // After the retry, once the loading view hides, the count is still 13, so no row was added
        // twice.
        assertEquals(13, rows(list));
    }

    @Test
    public void listIsRebuiltAfterItsBookWasOpened() {
        row(Screens.waitText(store, "主编推荐")).findViewById(R.id.tv_more).performClick();
        Intent more = Screens.started(BookListActivity.class);
        // The intent is kept so that a second list can be built from the same request below.
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class, more).setup().get();
        row(Screens.waitText(list, "青岚剑歌")).performClick();
        Screens.started(ChapterDetailActivity.class);
        // as after turning the phone: the list reads its request again
        list = Robolectric.buildActivity(BookListActivity.class, more).setup().get();
        Screens.waitText(list, "青岚剑歌");
    }

    @Test
    public void categoryTypeListsItsBooks() {
        ((TabLayout) store.findViewById(R.id.store_tabs)).getTabAt(2).select();
        Screens.waitText(store, "东方玄幻").performClick();
        BookListActivity list = Screens.opened(BookListActivity.class);
        Screens.waitText(list, "星河彼岸");
        Screens.waitText(list, "万古灯火");
        // Exactly two rows, so the category lists no more than the two titles waited for.
        assertEquals(2, rows(list));
    }

    @Test
    public void categoryPageComesBackWithItsList() {
        ((TabLayout) store.findViewById(R.id.store_tabs)).getTabAt(2).select();
        Screens.waitText(store, "东方玄幻");
        // its view made again, as when the page comes back to the screen
        FragmentManager fm = store.getSupportFragmentManager();
        // Index 2 is taken as the category page selected above.
        Fragment page = fm.getFragments().get(2);
        // commitNow runs each transaction at once, so the view is destroyed and made again before
        // the wait.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        Screens.waitText(store, "东方玄幻");
    }

    @Test
    public void searchFindsBooksByAuthorAndOpensOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("云中客");
        search.findViewById(R.id.search_go).performClick();
        BookListActivity list = Screens.opened(BookListActivity.class);
        Screens.waitText(list, "长安月下");
        // The search must leave 雪夜行舟 out of the results.
        assertNull(Screens.text(list.getWindow().getDecorView(), "雪夜行舟"));
        row(Screens.waitText(list, "青岚剑歌")).performClick();
        // The tapped result is book 1, passed to the detail screen as bookInfoId.
        assertEquals(1, Screens.started(ChapterDetailActivity.class).getIntExtra("bookInfoId", 0));
    }
}
