package com.drararia.reader.screens;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.R;
import com.drararia.reader.activity.ChapterDetailActivity;
import com.drararia.reader.activity.LoginActivity;
import com.drararia.reader.activity.comment.CommentActivity;
import com.drararia.reader.activity.comment.SendCommentActivity;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.utils.BookUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a book's detail page to all its reviews, writing a review, and replying to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CommentFlowTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** Taps view in from, and returns the intent of what it opened. */
    private static Intent tap(Activity from, View view) {
        view.performClick();
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    /** The row of a list that holds the view v. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Types text into the write page and sends it; returns once the page has closed with its result. */
    private static void send(SendCommentActivity page, String text) {
        ((EditText) page.findViewById(R.id.inputContent)).setText(text);
        page.findViewById(R.id.commit).performClick();
        AppTestSupport.waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void writeAReviewAndReplyToIt() {
        Screens.login("reader1", "123456");
        BookInfo book = new BookInfo();
        book.articleid = 13;
        book.articlename = "大唐驿站";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        BookUtils.startBookDetail(list, book);
        ChapterDetailActivity detail = Screens.opened(ChapterDetailActivity.class);
        Screens.waitText(detail, "原来驿站是这样运转的，长知识了。");

        // all reviews, then write one
        Intent toReviews = tap(detail, detail.findViewById(R.id.tv_all_Commend));
        CommentActivity reviews = Screens.opened(CommentActivity.class);
        Intent toWrite = tap(reviews, reviews.findViewById(R.id.bt_send_comment));
        send(Screens.opened(SendCommentActivity.class), "驿站的故事写得真细致");
        shadowOf(reviews).receiveResult(toWrite, Activity.RESULT_OK, null);
        Screens.waitText(reviews, "驿站的故事写得真细致");

        // back on the detail page the new review shows
        reviews.finish();
        shadowOf(detail).receiveResult(toReviews, shadowOf(reviews).getResultCode(), null);
        Screens.waitText(detail, "驿站的故事写得真细致");

        // all reviews again, open the new one and reply
        tap(detail, detail.findViewById(R.id.tv_all_Commend));
        reviews = Screens.opened(CommentActivity.class);
        tap(reviews, row(Screens.waitText(reviews, "驿站的故事写得真细致")));
        CommentActivity topic = Screens.opened(CommentActivity.class);
        Intent toReply = tap(topic, topic.findViewById(R.id.bt_send_comment));
        assertEquals(1029, shadowOf(topic).peekNextStartedActivityForResult().requestCode);
        send(Screens.opened(SendCommentActivity.class), "同感，期待下一章");
        shadowOf(topic).receiveResult(toReply, Activity.RESULT_OK, null);
        Screens.waitText(topic, "同感，期待下一章");
    }

    @Test
    public void sendingWithoutLoginOpensTheLogin() {
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), SendCommentActivity.class);
        intent.putExtra("bookInfoId", 13);
        SendCommentActivity page = Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.inputContent)).setText("还没登录");
        page.findViewById(R.id.commit).performClick();

        Screens.started(LoginActivity.class);
        assertFalse(page.isFinishing());
    }

    @Test
    public void withoutABookTheReviewsScreenClosesWithAHint() {
        // as the drawer's 书评 item opens it, with no extras
        CommentActivity reviews = Robolectric.buildActivity(CommentActivity.class).setup().get();
        assertTrue(reviews.isFinishing());
        assertEquals("请先在书籍详情里查看书评", ShadowToast.getTextOfLatestToast());
    }
}
