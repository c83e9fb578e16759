/*
 * Builds the section list for a CustomRecycler comment screen and binds each row from the Reviews
 * data it was given. The constructor fixes the sections once. In detail mode a one-reply header
 * comes first; otherwise a book header comes first when a BookInfo is given. The comment section
 * always follows. countOfRowInSection and onBindViewHolder then read mrReviews.data directly, so
 * in detail mode both skip reply 0 of the first review, which the header already shows. Tapping a
 * review row in book mode caches the review (and the book, if any) in PublicCacheManager and opens
 * CommentActivity in detail mode with the cache keys as extras.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ProgressAdapter;
import com.drararia.custom_library.view.recyclerview.Section;
import com.drararia.reader.R;
import com.drararia.reader.activity.comment.CommentActivity;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Reviews;
import com.drararia.reader.customview.CircleImageView;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sectioned comment list with two modes: a detail view, where section 0 shows the first reply of
 * one review and the comment section lists the remaining replies, and a book view, where section 0
 * shows the book (when one is given) and the comment section lists one row per review.
 */
public class CommentAdapter extends ProgressAdapter {

    /**
     * View types double as section types: getItemViewtType answers with the section's type, and
     * onCreateViewHolder switches on it.
     */
    private final int headerType = 1;
    private final int commentType = 2;
    public final int headerBookType = 3;

    private Context mContext;
    private boolean mIsCommentDetail = false;
    /**
     * Sections in display order; its size is the section count and its index is IndexPath.section.
     */
    private List<Section> datas = new ArrayList<>();
    private Reviews mrReviews;
    private Section<Reviews.Replies> headerCommend;
    private Section<Reviews.Review> commends;
    private Section<BookInfo> bookHeader;
    private BookInfo bookInfo;
    /**
     * Placeholder options for the book cover; useroptions does the same for user avatars.
     */
    DisplayImageOptions options = ImageOptions.getDisOptions(R.mipmap.test, R.mipmap.test);
    DisplayImageOptions useroptions = ImageOptions.getDisOptions(R.mipmap.user_defaut, R.mipmap.user_defaut);

    /**
     * In detail mode the first review must have at least one reply, since its reply 0 is read here
     * for the header. bookInfo is kept for binding and for the click handler even when no book
     * header is built, as in detail mode.
     */
    public CommentAdapter(Context context, Reviews mBookReViews, CustomRecycler recycler, boolean isCommentDetail, BookInfo bookInfo) {
        super(recycler);


        mIsCommentDetail = isCommentDetail;
        mContext = context;
        this.mrReviews = mBookReViews;
        this.bookInfo = bookInfo;

        if (mIsCommentDetail) {
            headerCommend = new Section<>(headerType);
            Reviews.Review review = mrReviews.data.get(0);
            Reviews.Replies replie = review.replies.get(0);
            headerCommend.getRowDatas().add(replie);
            datas.add(headerCommend);
        } else if (bookInfo != null) {
            bookHeader = new Section<>(headerBookType);
            bookHeader.getRowDatas().add(bookInfo);
            datas.add(bookHeader);
        }


        // The comment section always comes last, so it is section 1 whenever there is a header.
        commends = new Section<>(mrReviews.data, commentType);
        datas.add(commends);


    }

    @Override
    public int countOfRowInSection(int section) {
        int count;
        // In detail mode the comment section lists replies of one review, not reviews, so its row
        // count is that review's replies minus the one shown in the header. For example, 4 replies
        // give 1 header row and 3 comment rows; null replies give an empty section.
        if (datas.get(section).getViewType() == commentType && mIsCommentDetail) {
            Reviews.Review review = (Reviews.Review) datas.get(section).getRowDatas().get(0);
            count = (review.replies != null) ? review.replies.size() - 1 : 0;

        } else {
            // Header sections hold one row; in book mode the comment section has one row per
            // review.
            count = datas.get(section).getRowDatas().size();
        }
        return count;
    }

    @Override
    public int countofSection() {
        return datas.size();
    }

    @Override
    public int getItemViewtType(CustomRecycler.IndexPath section) {
        // Every row of a section shares the section's type.
        return datas.get(section.section).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than the three constants leaves the holder null.
        switch (viewType) {
            case headerBookType:
                viewHolder = new HeaderBookHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book__head, parent, false)
                );
                break;
            case headerType:
                viewHolder = new HaederHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_comment_head, parent, false)
                );
                break;
            case commentType:
                viewHolder = new CommentHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_comment, parent, false)
                );
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, CustomRecycler.IndexPath section) {

        // The holder's class, chosen from the view type, picks the branch; header data comes from
        // the fields rather than from the section rows.
        if (holder instanceof HeaderBookHolder) {
            HeaderBookHolder headerBookHolder = (HeaderBookHolder) holder;
            headerBookHolder.bookName.setText(bookInfo.articlename);
            headerBookHolder.summary.setText(bookInfo.intro);
            if (!TextUtils.isEmpty(bookInfo.pic)) {
                ImageLoader.getInstance().displayImage(bookInfo.pic, headerBookHolder.bookIcon, options);
            } else {
                headerBookHolder.bookIcon.setImageResource(R.mipmap.test);
            }

        } else if (holder instanceof HaederHolder) {
            HaederHolder haederHolder = (HaederHolder) holder;
            Reviews.Review review = mrReviews.data.get(0);
            Reviews.Replies replie = review.replies.get(0);
            haederHolder.nickName.setText(replie.poster);
            haederHolder.time.setText(formatData(replie.edittime));
            // The header reply is drawn in the gray text color, comment rows in black.
            setContentText(replie.posttext, haederHolder.content, mContext.getResources().getColor(R.color.graytextcolor));
            if (!TextUtils.isEmpty(replie.upic)) {
                ImageLoader.getInstance().displayImage(replie.upic, haederHolder.avatart, useroptions);
            } else {
                haederHolder.avatart.setImageResource(R.mipmap.user_defaut);
            }
        } else if (holder instanceof CommentHolder) {

            CommentHolder itemViewHolder = (CommentHolder) holder;
            Reviews.Replies replie;

            if (mIsCommentDetail) {
                Reviews.Review review = mrReviews.data.get(0);
                // Comment row r shows reply r + 1, because reply 0 sits in the header; with 4
                // replies, rows 0, 1 and 2 map to replies 1, 2 and 3. The reply count is hidden
                // since these rows are replies themselves.
                replie = review.replies.get(section.row + 1);
                itemViewHolder.layoutCount.setVisibility(View.GONE);
            } else {
                int position = section.row;
                final Reviews.Review review = mrReviews.data.get(position);

                // Shows how many replies follow the review's opening post, e.g. 5 replies display
                // 4; reply 0 stands for the review itself on this row.
                itemViewHolder.count.setText("" + ((review.replies == null) ? 0 : (review.replies.size() - 1)));
                replie = review.replies.get(0);

                // The row position is stored on the view and read back at click time, so the
                // listener looks up the review by the tag of the view that was tapped.
                itemViewHolder.itemView.setTag(position);
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int posi = (int) v.getTag();
                        Intent intent = new Intent(mContext, CommentActivity.class);
                        intent.putExtra(CommentActivity.commentDetail, true);
                        Reviews.Review review = mrReviews.data.get(posi);

                        // Objects go into PublicCacheManager and only their keys go into the
                        // Intent: the book under its articleid as text, the review under "review"
                        // plus its topicid.
                        if (bookInfo != null) {
                            PublicCacheManager.getInstance().putCache(bookInfo.articleid + "", bookInfo);
                            intent.putExtra("bookInfoId", bookInfo.articleid);
                        }
                        PublicCacheManager.getInstance().putCache("review" + review.topicid, review);
                        intent.putExtra(CommentActivity.REVIEW_ID, "review" + review.topicid);
                        mContext.startActivity(intent);
                    }
                });
            }

            itemViewHolder.nickName.setText(replie.poster);
            itemViewHolder.time.setText(formatData(replie.edittime));
            if (!TextUtils.isEmpty(replie.upic)) {
                ImageLoader.getInstance().displayImage(replie.upic, itemViewHolder.avatart, useroptions);
            } else {
                itemViewHolder.avatart.setImageResource(R.mipmap.user_defaut);
            }

            setContentText(replie.posttext, itemViewHolder.content, mContext.getResources().getColor(R.color.blacktextcolor));
        }
    }

    /**
     * text must be non-null, as contains is called on it. Tagged text has every square bracket
     * swapped for an angle bracket and is parsed as HTML, so "[font color=...]x[/font]" becomes a
     * font element. Red is set as the base color for untagged parts, and the passed color is used
     * only for plain text.
     */
    private void setContentText(String text, TextView textView, int color) {

        // Texts carrying a font color tag use square brackets for markup; turn them into HTML
        if (text.contains("[font color")) {
            String s = text.replace("[", "<").replace("]", ">");
            textView.setTextColor(Color.RED);
            textView.setText(Html.fromHtml(s));
        } else {
            textView.setTextColor(color);
            textView.setText(text);
        }

    }


    /**
     * time is in seconds and is scaled to the milliseconds Date expects, e.g. 90 becomes 90000.
     * The result uses the device's default time zone and locale, and a new formatter is made on
     * each call.
     */
    protected String formatData(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");

        return format.format(new Date(time * 1000));

    }

    /**
     * Holder for the book header row: title, intro and cover.
     */
    static class HeaderBookHolder extends RecyclerView.ViewHolder {

        public TextView bookName;
        public TextView summary;
        public ImageView bookIcon;

        public HeaderBookHolder(View itemView) {
            super(itemView);
            bookName = (TextView) itemView.findViewById(R.id.tv_comment_bookName);
            summary = (TextView) itemView.findViewById(R.id.tv_comment_summary);
            bookIcon = (ImageView) itemView.findViewById(R.id.iv_commnet_bookIcon);
        }
    }

    /**
     * Holder for the detail header reply; it looks up the same view ids as CommentHolder, without
     * the reply count views.
     */
    static class HaederHolder extends RecyclerView.ViewHolder {

        public TextView content;
        public TextView nickName;
        public TextView time;
        public CircleImageView avatart;

        public HaederHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_comment_content);
            nickName = (TextView) itemView.findViewById(R.id.tv_comment_nickName);
            time = (TextView) itemView.findViewById(R.id.tv_comment_time);
            avatart = (CircleImageView) itemView.findViewById(R.id.iv_slide_icon);
        }
    }

    /**
     * Holder for comment rows; layoutCount wraps the reply count and is hidden in detail mode.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {

        public TextView content;
        public TextView nickName;
        public TextView time;
        public TextView count;
        public View layoutCount;
        public CircleImageView avatart;

        public CommentHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_comment_content);
            nickName = (TextView) itemView.findViewById(R.id.tv_comment_nickName);
            time = (TextView) itemView.findViewById(R.id.tv_comment_time);
            count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            layoutCount = itemView.findViewById(R.id.ll_commend_count);
            avatart = (CircleImageView) itemView.findViewById(R.id.iv_slide_icon);
        }

    }
}
