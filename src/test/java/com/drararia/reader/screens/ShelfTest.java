/*
 * Exercises the main screen's book shelf, with three books saved in the database in a set sort
 * order. Taps and touch gestures go straight to the shelf's RecyclerView. tile finds a book's
 * direct child of the list by its title, and touch sends a motion event at a tile's centre.
 * longPressAndDrag combines them with main-looper idling, so that a hold becomes a long press. A
 * drag onto the same tile enters edit mode, and savedOrder reads the books back from the database
 * to check reordering and deletion.
 */
package com.drararia.reader.screens;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.MainActivity;
import com.drararia.reader.R;
import com.drararia.reader.activity.ChapterDetailActivity;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.utils.BookUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.DbManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shelf: a cover opens the book, a long press then a drag reorders, the edit badge deletes. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    private static final String[] NAMES = {"青岚剑歌", "雪夜行舟", "九霄问道"};
    private DbManager db;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView shelf;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        db = ConfigByDrararia.getDbManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < NAMES.length; i++) {
            BookInfo book = new BookInfo();
            book.articleid = i + 1;
            book.articlename = NAMES[i];
            // sort follows the array index, so the shelf starts as 青岚剑歌, 雪夜行舟, 九霄问道.
            book.sort = i;
            db.save(book);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shelf = main.findViewById(R.id.shelf_recyclerview);
        // Waiting for the last title makes each test start with all three tiles on screen.
        Screens.waitText(main, NAMES[2]);
    }

    private View tile(String name) {
        View v = Screens.text(shelf, name);
        while (v.getParent() != shelf) v = (View) v.getParent();
        return v;
    }

    private void touch(int action, long down, View at) {
        // All events of one gesture share the same down time, and each event's time is the current
        // uptime.
        shelf.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at.getX() + at.getWidth() / 2f, at.getY() + at.getHeight() / 2f, 0));
    }

    /** Presses the cover of from for a second, moves the finger onto to and lifts it there. */
    private void longPressAndDrag(String from, String to) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, tile(from));
        // Idling the main looper for a second while the finger is down lets the long press fire
        // before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View target = tile(to);
        // The first move stays on the pressed tile, the second reaches the target, and the lift
        // happens there.
        touch(MotionEvent.ACTION_MOVE, down, tile(from));
        touch(MotionEvent.ACTION_MOVE, down, target);
        touch(MotionEvent.ACTION_UP, down, target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> savedOrder() {
        List<String> names = new ArrayList<>();
        for (BookInfo b : BookUtils.queryAll(db)) names.add(b.articlename);
        return names;
    }

    @Test
    public void coverOpensTheBookDetail() {
        tile(NAMES[1]).findViewById(R.id.book_name_img).performClick();
        assertEquals(2, Screens.started(ChapterDetailActivity.class).getIntExtra("bookInfoId", 0));
    }

    @Test
    public void longPressThenDragReordersTheShelf() {
        longPressAndDrag(NAMES[0], NAMES[0]);
        assertEquals(View.VISIBLE, tile(NAMES[0]).findViewById(R.id.book_delete).getVisibility());
        longPressAndDrag(NAMES[0], NAMES[2]);
        // Dragging the first book onto the third moves it to the end: the saved order 0,1,2
        // becomes 1,2,0.
        assertEquals(List.of(NAMES[1], NAMES[2], NAMES[0]), savedOrder());
    }

    @Test
    public void deleteBadgeInEditModeRemovesTheBook() {
        longPressAndDrag(NAMES[1], NAMES[1]);
        tile(NAMES[1]).findViewById(R.id.book_delete).performClick();
        AppTestSupport.waitUntil(() -> Screens.text(shelf, NAMES[1]) == null);
        assertEquals(List.of(NAMES[0], NAMES[2]), savedOrder());
        // Back leaves edit mode, so the remaining tiles lose their delete badge.
        main.onBackPressed();
        AppTestSupport.waitUntil(() -> Screens.text(shelf, NAMES[0]) != null
                && tile(NAMES[0]).findViewById(R.id.book_delete).getVisibility() == View.GONE);
    }

    @Test
    public void adTilesShowNoDeleteBadge() {
        longPressAndDrag(NAMES[0], NAMES[0]);
        // the phone turned in edit mode: the new shelf gets its books before its ads
        main = controller.recreate().get();
        shelf = main.findViewById(R.id.shelf_recyclerview);
        Screens.waitText(main, "书友活动");
        // Both ad titles must be present as tiles, and neither shows a delete badge although the
        // shelf is in edit mode.
        for (String ad : new String[]{"记账小本", "书友活动"})
            assertEquals(View.GONE, tile(ad).findViewById(R.id.book_delete).getVisibility());
    }
}
