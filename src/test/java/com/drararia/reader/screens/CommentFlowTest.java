package com.drararia.reader.screens;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        book.articleid = 2;
        book.articlename = "雪夜行舟";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        BookUtils.startBookDetail(list, book);
        ChapterDetailActivity detail = Screens.opened(ChapterDetailActivity.class);
        Screens.waitText(detail, "暂无书评");

        // all reviews, then write the book's first one; '&' and '#' reach the server whole
        String text = "早点铺&修鞋铺 #小城烟火# 推荐";
        Intent toReviews = tap(detail, detail.findViewById(R.id.tv_all_Commend));
        CommentActivity reviews = Screens.opened(CommentActivity.class);
        Intent toWrite = tap(reviews, reviews.findViewById(R.id.bt_send_comment));
        send(Screens.opened(SendCommentActivity.class), text);
        shadowOf(reviews).receiveResult(toWrite, Activity.RESULT_OK, null);
        Screens.waitText(reviews, text);

        // back on the detail page the new review shows, and no longer "暂无书评"
        reviews.finish();
        shadowOf(detail).receiveResult(toReviews, shadowOf(reviews).getResultCode(), null);
        Screens.waitText(detail, text);
        assertEquals("查看全部书评", ((TextView) detail.findViewById(R.id.tv_all_Commend)).getText().toString());

        // all reviews again, open the new one and reply
        tap(detail, detail.findViewById(R.id.tv_all_Commend));
        reviews = Screens.opened(CommentActivity.class);
        tap(reviews, row(Screens.waitText(reviews, text)));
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
    public void withoutABookTheLatestReviewsOfAllBooksShow() {
        // as the drawer's 书评 item opens it, with no extras
        CommentActivity reviews = Robolectric.buildActivity(CommentActivity.class).setup().get();
        Screens.waitText(reviews, "原来驿站是这样运转的，长知识了。");
        Screens.waitText(reviews, "看到第三章，越来越好奇师父为什么不告而别，作者快更新！");
        assertEquals(View.GONE, reviews.findViewById(R.id.bt_send_comment).getVisibility());

        tap(reviews, row(Screens.waitText(reviews, "早点铺的描写太像我老家了，看饿了。")));
        CommentActivity topic = Screens.opened(CommentActivity.class);
        Screens.waitText(topic, "早点铺的描写太像我老家了，看饿了。");
        assertEquals(View.GONE, topic.findViewById(R.id.bt_send_comment).getVisibility());
    }
}
