/*
 * Tests the reading screen, and each test starts from a freshly reset app. Most tests open
 * ReadingActivity through BookUtils.startReaderActivity from a blank activity and wait for its
 * loading dialog to close. They then compare what the page widget draws with a page drawn by a
 * separate BookPageFactory from the chapter file the app downloaded. Page turns are simulated as
 * three-event swipes, and menu actions as item clicks in the menu dialog's grid.
 */
package com.drararia.reader.reading;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drararia.custom_library.utils.ScreenUtil;
import com.drararia.reader.AppTestSupport;
import com.drararia.reader.R;
import com.drararia.reader.activity.readering.BookPageFactory;
import com.drararia.reader.activity.readering.ReadingActivity;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Chapter;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.utils.BookUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading screen: chapter pages from the stand-in server, turning, the menu, the catalog and resuming. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {
    /**
     * Set after the reset, and used to read the app's next started activity and its cache
     * directory.
     */
    private Application app;

    @Before
    public void setUp() {
        // Clears static singletons before anything else runs, so no test sees the previous test's
        // database or downloads.
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void opensAtTheFirstPageAndTurnsForwardAndBack() throws Exception {
        BookInfo book = book();
        ReadingActivity a = open(book);
        Bitmap first = shown(a);
        // The blank bitmap is filled with the top-left pixel's colour, so the first page must
        // differ from a flat background, meaning text was drawn.
        Bitmap blank = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        blank.eraseColor(first.getPixel(0, 0));
        assertFalse(first.sameAs(blank));
        assertTrue(first.sameAs(page(a, book.chaters.get(0), 0)));
        // Turning forward and then back must reproduce the first bitmap exactly.
        turn(a, true);
        assertTrue(shown(a).sameAs(page(a, book.chaters.get(0), 1)));
        turn(a, false);
        assertTrue(shown(a).sameAs(first));
    }

    @Test
    public void lastPageGoesOnToTheNextChapter() throws Exception {
        BookInfo book = book();
        ReadingActivity a = open(book);
        turn(a, true);
        // the first turn fetches the next chapter in the background
        AppTestSupport.waitUntil(() -> chapterFile(102).length() > 0);
        // Caps the loop at 100 turns, so a chapter that never ends fails at the assertion instead
        // of looping forever.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            turn(a, true);
        }
        assertTrue(a.isFinishing());
        ReadingActivity next = started();
        assertTrue(shown(next).sameAs(page(next, book.chaters.get(1), 0)));
    }

    /** A chapter whose text can't be had (the server has no such book): turns go to its neighbours. */
    @Test
    public void turnsFromAChapterNotOpenedGoToItsNeighbours() {
        // Runs both directions, each with a fresh book and a fresh reader.
        for (boolean forward : new boolean[]{true, false}) {
            BookInfo book = book();
            book.articleid = 99;
            book.readingChapterId = 102;
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            BookUtils.startReaderActivity(from, null, book, true, false);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Built directly rather than through started(), because this chapter never loads and
            // there is no loading dialog to wait for.
            ReadingActivity a = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
            turn(a, forward);
            assertTrue(a.isFinishing());
            // The expected ids are the neighbours of 102: 103 forward, 101 back.
            assertEquals(forward ? 103 : 101, book.readingChapterId);
        }
    }

    @Test
    public void menuFontSizeAndBackgroundChangeThePage() throws Exception {
        BookInfo book = book();
        ReadingActivity a = open(book);
        Bitmap before = shown(a);
        // Item 5 must change the drawn page.
        Dialog menu = clickMenu(a, 5);
        Bitmap larger = shown(a);
        assertFalse(larger.sameAs(before));
        // a new factory reads the saved settings
        assertTrue(larger.sameAs(page(a, book.chaters.get(0), 0)));
        clickMenu(a, 3);
        // After item 3 the menu dialog is still showing.
        assertTrue(menu.isShowing());
        // Item 3 must change the colour at pixel (0, 0).
        assertTrue(shown(a).getPixel(0, 0) != larger.getPixel(0, 0));
        assertTrue(shown(a).sameAs(page(a, book.chaters.get(0), 0)));
    }

    @Test
    public void catalogOpensAnotherChapter() throws Exception {
        BookInfo book = book();
        ReadingActivity a = open(book);
        Dialog menu = clickMenu(a, 0);
        // Item 0 closes the menu.
        assertFalse(menu.isShowing());
        // Gives the catalog list time to lay out its rows, because only attached child rows are
        // searched below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.fl_catalog).findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tv_catalog);
            if (name != null && "第三章 无名剑".equals(name.getText().toString()))
                row.performClick();
        }
        // Picking another chapter finishes this reader and starts a new one.
        assertTrue(a.isFinishing());
        ReadingActivity other = started();
        assertTrue(shown(other).sameAs(page(other, book.chaters.get(2), 0)));
    }

    @Test
    public void leavingAndComingBackResumesThePageLeft() throws Exception {
        ReadingActivity a = open(book());
        turn(a, true);
        turn(a, true);
        // Back is sent as a down and an up event, as a hardware key would send it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // a fresh book: the position comes back from the database
        BookInfo again = book();
        ReadingActivity back = open(again);
        // The reopened reader must show the first chapter after the two turns made before leaving.
        assertTrue(shown(back).sameAs(page(back, again.chaters.get(0), 2)));
    }

    /** Byte offsets: GBK text pages like the same text in UTF-8, a position inside a character snaps to its line, and back ends at the start. */
    @Test
    public void gbkPagesTurnByByteOffsetsBothWays() throws Exception {
        // Twelve paragraphs of Chinese text, each ending in CRLF, so GBK and UTF-8 give different
        // byte offsets for the same characters.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            text.append("\u3000\u3000第").append(i).append("段");
            for (int j = 0; j < 10; j++)
                text.append("，江上的雪下了一夜，船头的灯笼在风里摇来摇去");
            text.append("。\r\n");
        }
        // A 320x480 page is small enough for the text to fill several pages, and the test later
        // requires more than three.
        Bitmap gbkPage = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        Bitmap utf8Page = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        BookPageFactory gbk = factory(gbkPage, text.toString().getBytes("GBK"));
        BookPageFactory utf8 = factory(utf8Page, text.toString().getBytes("UTF-8"));
        ArrayList<Integer> begins = new ArrayList<>();
        // Records each page's starting offset before drawing it, then turns both factories in
        // step.
        do {
            begins.add(gbk.getBeginPos());
            gbk.drawContentsToBmp();
            utf8.drawContentsToBmp();
            assertTrue(gbkPage.sameAs(utf8Page));
            gbk.getNextPageContents();
            utf8.getNextPageContents();
        } while (!gbk.isLastPage());
        // Both encodings must reach the last page after the same number of turns.
        assertTrue(utf8.isLastPage());
        assertTrue(begins.size() > 3);

        // One byte past the third page's start must snap back to that start.
        gbk.setBeginPos(begins.get(2) + 1);
        assertEquals((int) begins.get(2), gbk.getBeginPos());
        // Two back turns from the third page reach offset 0, but isFirstPage stays false until one
        // more back turn is made there.
        gbk.getPrePageContents();
        gbk.getPrePageContents();
        assertEquals(0, gbk.getBeginPos());
        assertFalse(gbk.isFirstPage());
        gbk.getPrePageContents();
        assertTrue(gbk.isFirstPage());
        assertEquals(0, gbk.getBeginPos());
    }

    /**
     * Writes the bytes to a temporary file in the cache directory and opens it in a factory that
     * draws onto the given bitmap.
     */
    private BookPageFactory factory(Bitmap page, byte[] content) throws IOException {
        File file = File.createTempFile("chapter", ".txt", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        BookPageFactory factory = new BookPageFactory(app, page.getWidth(), page.getHeight());
        factory.setCanvas(new Canvas(page));
        Chapter chapter = new Chapter();
        chapter.chapterName = "第一章";
        factory.setChapter(chapter);
        // openbook must report the file's full byte length.
        assertEquals(content.length, factory.openbook(file.getPath()));
        return factory;
    }

    /**
     * Five chapters with ids 101 to 105 in book 1, the same book id that chapterFile looks under.
     */
    private BookInfo book() {
        BookInfo book = new BookInfo();
        book.articleid = 1;
        book.articlename = "青岚剑歌";
        book.chaters = new ArrayList<>();
        String[] names = {"第一章 下山", "第二章 渡口的雨", "第三章 无名剑", "第四章 镖局旧事", "第五章 山门夜话"};
        for (int i = 0; i < names.length; i++) {
            Chapter c = new Chapter();
            c.articleid = 1;
            c.chapterId = 101 + i;
            c.chapterName = names[i];
            book.chaters.add(c);
        }
        return book;
    }

    /** Opens the reader as a screen of the app does. */
    private ReadingActivity open(BookInfo book) {
        // A blank activity acts as the caller whose start request is then read back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookUtils.startReaderActivity(from, null, book, false, false);
        return started();
    }

    /** Starts the reader that was asked for and waits until its chapter is on the page. */
    private ReadingActivity started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        ReadingActivity a = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        // The latest dialog right after setup is taken to be the loading dialog, and the reader is
        // returned once it hides.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil(() -> !loading.isShowing());
        return a;
    }

    private File chapterFile(int chapterId) {
        // The folder name "1" matches the articleid set in book().
        return new File(ConfigByDrararia.getTextDownPath(app, "1"), chapterId + ".txt");
    }

    /** What the page widget shows. */
    private Bitmap shown(ReadingActivity a) {
        View widget = a.findViewById(R.id.pageWidget);
        // Sized to the window rather than the widget, matching page(), so that sameAs can compare
        // the two.
        Bitmap out = Bitmap.createBitmap(ScreenUtil.getWindowsW(a), ScreenUtil.getWindowsH(a), Bitmap.Config.ARGB_8888);
        // Brings any running scroll or page animation to its current position before drawing.
        widget.computeScroll();
        widget.draw(new Canvas(out));
        return out;
    }

    /** The chapter's page after the given number of turns, drawn by a factory of its own. */
    private Bitmap page(ReadingActivity a, Chapter chapter, int turns) throws IOException {
        int w = ScreenUtil.getWindowsW(a), h = ScreenUtil.getWindowsH(a);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        BookPageFactory factory = new BookPageFactory(app, w, h);
        factory.setCanvas(new Canvas(bmp));
        factory.openbook(chapterFile(chapter.chapterId).getPath());
        factory.setChapter(chapter);
        // Each turn moves the factory one page forward before drawing.
        for (int i = 0; i < turns; i++)
            factory.getNextPageContents();
        factory.drawContentsToBmp();
        return bmp;
    }

    /** A finger swipe on the page: from the right half forward, from the left half back. */
    private void turn(ReadingActivity a, boolean forward) {
        View widget = a.findViewById(R.id.pageWidget);
        int w = ScreenUtil.getWindowsW(a);
        // With a 320-pixel-wide window, forward drags from x=240 to 140 and back drags from x=80
        // to 180, all at y=200.
        float x = forward ? w * 3 / 4f : w / 4f;
        float to = forward ? x - 100 : x + 100;
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 200, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 200, 0));
        // 400 ms of main-looper time lets the turn animation and its posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens the menu from the middle of the page and taps an item. */
    private Dialog clickMenu(ReadingActivity a, int item) {
        a.findViewById(R.id.menuZone).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView grid = grid(menu.getWindow().getDecorView());
        // The item view is freshly built by the adapter, and both the position and the id are the
        // item index.
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        // Runs whatever the click posted before the caller inspects the page.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * A depth-first search that returns the first GridView found, or null if the tree has none.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView)
            return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null)
                    return g;
            }
        }
        return null;
    }
}
