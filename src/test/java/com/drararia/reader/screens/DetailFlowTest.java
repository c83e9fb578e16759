package com.drararia.reader.screens;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.R;
import com.drararia.reader.activity.ChapterDetailActivity;
import com.drararia.reader.activity.readering.ReadingActivity;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.utils.BookUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The book detail page: its comments, recommendations and ad, the reader button and the catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DetailFlowTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** Opens the detail of a book as a list row does (BookUtils.startBookDetail). */
    private ChapterDetailActivity openDetail(int articleid, String name) {
        BookInfo book = new BookInfo();
        book.articleid = articleid;
        book.articlename = name;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        BookUtils.startBookDetail(list, book);
        return Screens.opened(ChapterDetailActivity.class);
    }

    /** The row of a list that holds the view v. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, as on a phone
    public void detailShowsBookCommentsAndRecommendations() {
        ChapterDetailActivity detail = openDetail(1, "青岚剑歌");
        // the header is refreshed from the server, the newest review comes first, books of the same kind follow
        Screens.waitText(detail, "作者：云中客");
        View reviews = row(Screens.waitText(detail, "文笔很干净，读起来很舒服，渡口那一章写得特别好。"));
        // the reviews row is as tall as its reviews and its button, with no blank gap under them
        assertEquals(reviews.findViewById(R.id.ll_commend).getHeight() + reviews.findViewById(R.id.tv_all_Commend).getHeight(),
                reviews.findViewById(R.id.ll_root).getHeight());
        Screens.waitText(detail, "小书虫");
        Screens.waitText(detail, "雪夜行舟");
        Screens.waitText(detail, "阅读伴侣"); // the detail page's ad
    }

    @Test
    public void readingAddsTheBookToTheShelfAndOpensTheReader() {
        ChapterDetailActivity detail = openDetail(2, "雪夜行舟");
        AppTestSupport.waitUntil(() -> detail.getBookInfo().chaters != null && detail.getBookInfo().chaters.size() == 4);
        detail.findViewById(R.id.bt_reader).performClick();

        Intent reader = Screens.started(ReadingActivity.class);
        assertEquals(2, reader.getIntExtra("bookInfoId", 0));
        List<BookInfo> shelf = BookUtils.queryAll(ConfigByDrararia.getDbManager(RuntimeEnvironment.getApplication()));
        assertEquals(1, shelf.size());
        assertEquals(2, shelf.get(0).articleid);
    }

    @Test
    public void catalogueOpensTheReaderAtTheTappedChapter() {
        ChapterDetailActivity detail = openDetail(3, "九霄问道");
        Screens.waitText(detail, "作者：墨千山");
        detail.findViewById(R.id.bt_catalog).performClick();
        View chapter = Screens.waitText(detail, "第三章 第一次吐纳");
        row(chapter).performClick();

        Intent reader = Screens.started(ReadingActivity.class);
        assertEquals(3, reader.getIntExtra("bookInfoId", 0));
        assertEquals(303, detail.getBookInfo().readingChapterId);
        // the catalogue closes, so the detail page shows again on return
        Fragment catalog = detail.getSupportFragmentManager().findFragmentById(R.id.fl_catalog);
        AppTestSupport.waitUntil(catalog::isHidden);
    }
}
