/*
 * Static helpers that refresh a book's details and chapter list from the server, read and re-sort
 * books stored through an xUtils DbManager, and open the reading, comment and detail screens.
 * updateBook first loads any stored chapters so the request can name the last chapter already
 * known, then merges the reply into the caller's BookInfo and saves the new chapters. The reader,
 * comment-list and detail launchers put the BookInfo into PublicCacheManager under its article id
 * as a string and pass only that id as the "bookInfoId" extra. startSendCommend passes the id
 * without caching the book.
 */
package com.drararia.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.reader.activity.ChapterDetailActivity;
import com.drararia.reader.activity.comment.CommentActivity;
import com.drararia.reader.activity.comment.SendCommentActivity;
import com.drararia.reader.activity.readering.ReadingActivity;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Chapter;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.constant.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.SimpleRequestBody;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BookUtils {
    /**
     * Returns true only when a 200 reply parses into a BookInfo. On a non-200 status, a network
     * error or a parse failure, article's fields are left unchanged and false is returned, though
     * article.chaters may already have been filled from the database.
     */
    public static boolean updateBook(final BookInfo article, final Activity context, DbManager db) {
        boolean ret = false;
        // queryAppChapter never returns null, so from here on article.chaters is non-null and the
        // later addAll can rely on it.
        if (article.chaters == null || article.chaters.size() == 0) {
            article.chaters = BookUtils.queryAppChapter(article.articleid, db);
        }

        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        if (article.chaters != null && article.chaters.size() > 0) {
            // When the list came from queryAppChapter it is ordered by chapterId, so this is the
            // highest stored id. With no known chapters -1 is sent.
            builder.putParams("lastChapterId", article.chaters.get(article.chaters.size() - 1).chapterId);
        } else {
            builder.putParams("lastChapterId", -1);
        }

        builder.get().url(Constant.GET_BOOK_DETAIL).tag(context).putParams("articleid", article.articleid);

        try {
            Response response = builder.build().executeSync();
            if (response.code() == 200) {
                // 取得到数据
                String json = new String(response.body().bytes());
                // Keeps only the text from the first "{" to the last "}", dropping any wrapper
                // around the JSON object. A body without them (a plain-text page) gives no book.
                int start = json.indexOf("{");
                int end = json.lastIndexOf("}");
                json = start < 0 || end < start ? "" : json.substring(start, end + 1);
                BookInfo temp = JSON.parseObject(json, BookInfo.class);
                if (temp != null) {
                    // 获取到数据
                    // 更新相应数据
                    ret = true;
                    // Only these eight fields are copied. Local-only state such as reading
                    // progress stays as it was on article.
                    article.pic = temp.pic;
                    article.articlename = temp.articlename;
                    article.author = temp.author;
                    article.intro = temp.intro;
                    article.keywords = temp.keywords;
                    article.lastchapter = temp.lastchapter;
                    article.postdate = temp.postdate;
                    article.typename = temp.typename;
                    // Returned chapters are treated as new and appended, not merged, so they are
                    // not checked against chapters already in the list.
                    if (temp.chaters != null && temp.chaters.size() > 0) { // 有数据
                        // 数据库更新
                        try {
                            // Each chapter is stamped with this book's id before saving so that
                            // queryAppChapter's articleid filter finds it later. saveBindingId
                            // also writes the generated row id back onto the chapter.
                            for (Chapter ch : temp.chaters) {
                                ch.articleid = article.articleid;
                                db.saveBindingId(ch);
                            }
                        } catch (DbException e) {
                            // A DbException stops saving the remaining chapters, but every
                            // returned chapter is still appended to the in-memory list below.
                            e.printStackTrace();
                        }
                        // 数据列表更新
                        article.chaters.addAll(temp.chaters);
                    }
                }
            }
            response.close(); // a 200 body is closed by bytes(), any other one here
        } catch (IOException | JSONException e) { // JSONException: a page whose braces hold no JSON
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns every stored book ordered by the sort column, never null: no rows or a database
     * error both give an empty list.
     */
    public static List<BookInfo> queryAll(DbManager db) {
        List<BookInfo> list;
        try {
            list = db.selector(BookInfo.class).orderBy("sort").findAll();
            if (list == null)
                list = new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    // 批量更新类型排序
    public static void updateAllSort(DbManager db, List<BookInfo> bookInfos) {
        // Writes only the sort column of each book and skips entries with articleid 0. The first
        // DbException ends the loop, so later books keep their old order.
        try {
            for (BookInfo item : bookInfos) {
                if (item.articleid != 0) {
                    db.update(item, "sort");
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles bookInfo with its stored row, then opens the reader only if it has chapters;
     * otherwise a toast is shown. A null db falls back to the app-wide manager. A DbException
     * aborts silently with neither screen nor toast.
     */
    public static void startReaderActivity(Context context, DbManager db, BookInfo bookInfo, boolean isJump, boolean goForward) {
        Intent intent = new Intent(context, ReadingActivity.class);
        try {
            if (db == null) {
                db = ConfigByDrararia.getDbManager(context);
            }
            BookInfo res = db.selector(BookInfo.class).where("articleid", "=", bookInfo.articleid).findFirst();
            if (res != null) { // 已经存在数据，更新
                // A jump keeps the caller's readingChapterId but clears the path and percent.
                // Without a jump the stored chapter, path and percent replace the caller's.
                if (isJump) {
                    bookInfo.readingPath = "";
                    bookInfo.readPercent = 0;
                } else {
                    bookInfo.readingChapterId = res.readingChapterId;
                    bookInfo.readingPath = res.readingPath;
                    bookInfo.readPercent = res.readPercent;
                }
                // The stored row's id is carried over so bookInfo now refers to that existing row.
                bookInfo.id = res.id;
            } else { // 插入数据
                // A book not yet stored is inserted, and saveBindingId writes its generated id
                // back onto bookInfo.
                db.saveBindingId(bookInfo);
            }
            if (bookInfo.chaters != null && bookInfo.chaters.size() > 0) {
                // The cache key is the article id as a string, the same value sent in the
                // "bookInfoId" extra.
                PublicCacheManager.getInstance().putCache(bookInfo.articleid + "", bookInfo);
                intent.putExtra("bookInfoId", bookInfo.articleid);
                intent.putExtra("go_forward", goForward);
                context.startActivity(intent);
            } else
                Toast.makeText(context, "没有章节", Toast.LENGTH_SHORT).show();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    // 打开书籍评论
    public static void startBookCommend(Activity context, BookInfo article) {
        Intent intent = new Intent(context, CommentActivity.class);
        PublicCacheManager.getInstance().putCache(article.articleid + "", article);
        intent.putExtra("bookInfoId", article.articleid);
        // Request code 1028 is also used by startSendCommend when isCommDetail is false.
        context.startActivityForResult(intent, 1028);
    }

    public static void startSendCommend(Activity context, BookInfo article, int topicId, boolean isCommDetail) {
        Intent intent = new Intent(context, SendCommentActivity.class);
        intent.putExtra("bookInfoId", article.articleid);
        intent.putExtra(CommentActivity.commentDetail, isCommDetail);
        intent.putExtra(SendCommentActivity.TOPICID, topicId);
        // The request code depends on the flag: true gives 1029 and false gives 1028.
        context.startActivityForResult(intent, isCommDetail ? 1029 : 1028);
    }

    public static void startBookDetail(Context context, BookInfo bookInfo) {
        Intent intent = new Intent(context, ChapterDetailActivity.class);
        PublicCacheManager.getInstance().putCache(bookInfo.articleid + "", bookInfo);
        intent.putExtra("bookInfoId", bookInfo.articleid);
        context.startActivity(intent);
    }

    /**
     * Returns one book's chapters ordered by chapterId. A null result, no rows or a DbException
     * all yield a new empty list, never null.
     */
    public static List<Chapter> queryAppChapter(int articleid, DbManager db) {
        List<Chapter> temp = null;
        try {
            temp = db.selector(Chapter.class).where("articleid", "=", articleid).orderBy("chapterId").findAll();
            if (temp != null && temp.size() > 0)
                return temp;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
