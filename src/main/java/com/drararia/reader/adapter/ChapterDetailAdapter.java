/*
 * Builds a book detail page from four sections in a fixed order: book header, ad row, reviews and
 * recommendations. Each section carries one view type, so getItemViewtType maps a section to its
 * type, onCreateViewHolder inflates the matching layout and onBindViewHolder dispatches on the
 * holder class. The review and recommendation sections show a progress layout until the public
 * loadCommendStatus and loadRecommentStatus fields are set to 1; both are read on every bind, so a
 * change shows the next time the row is bound. Clicks on the catalog, read and review controls go
 * out through a ContentClickListener set with setContentClickListener, and each call is skipped
 * when none is set.
 */
package com.drararia.reader.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.ad.AdManager;
import com.drararia.ad.bean.AdItem;
import com.drararia.ad.bean.Ads;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.ProgressAdapter;
import com.drararia.custom_library.view.recyclerview.Section;
import com.drararia.reader.R;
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

public class ChapterDetailAdapter extends ProgressAdapter {
    /**
     * View type ids, one per section, used by getItemViewtType and onCreateViewHolder.
     */
    public static final int HEADER_TYPE = 8888889; // 头部
    public static final int COMMEND_TYPE = 8888890; // 评论
    public static final int RECOMMENT_TYPE = 8888891; // 推荐
    public static final int AD_TYPE = 8888892;

    private ContentClickListener contentClickListener;

    /**
     * Any value other than 1 keeps the matching section on its progress layout; 1 shows the loaded
     * content.
     */
    public int loadCommendStatus = 0;
    public int loadRecommentStatus = 0;
    /**
     * Sections in display order; an IndexPath's section indexes this list.
     */
    private List<Section> datas = new ArrayList<>();

    DisplayImageOptions options = ImageOptions.getDisOptions(R.mipmap.book_shelf_local, R.mipmap.book_shelf_local);
    DisplayImageOptions adoptions = ImageOptions.getDisOptions(0, 0);
    DisplayImageOptions useroptions = ImageOptions.getDisOptions(R.mipmap.user_defaut, R.mipmap.user_defaut);
    Section<BookInfo> header;
    Section<Reviews> commend;
    Section<BookInfo> recomment;
    Section<Ads> adRow;

    private Context mContext;
    /**
     * Held by reference; the recommendation section's own row is a placeholder and the grid is
     * built from this list.
     */
    private List<BookInfo> mRecomends;

    public ChapterDetailAdapter(Context context, CustomRecycler customRecycler, BookInfo chapterBook, List<Ads> ads, Reviews reviews, List<BookInfo> rbookInfos) {
        super(customRecycler);
        mContext = context;
        header = new Section(HEADER_TYPE);
        commend = new Section(COMMEND_TYPE);
        recomment = new Section(RECOMMENT_TYPE);
        // The ad section takes the given ads list as its rows, so it has one row per Ads entry.
        adRow = new Section(ads, AD_TYPE);
        mRecomends = rbookInfos;

        // This order fixes the section indexes: 0 header, 1 ads, 2 reviews, 3 recommendations.
        datas.add(header);
        datas.add(adRow);
        datas.add(commend);
        datas.add(recomment);

        header.getRowDatas().add(chapterBook);
        // The reviews object is one row; its data list is split into child views later by
        // setCommendView.
        commend.getRowDatas().add(reviews);
        // An empty BookInfo gives the recommendation section exactly one row to bind; its fields
        // are never read.
        recomment.getRowDatas().add(new BookInfo());
    }

    @Override
    public int getItemViewtType(CustomRecycler.IndexPath indexPath) {
        return datas.get(indexPath.section).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER_TYPE:
                holder = new ChapterHolder(View.inflate(mContext, R.layout.chapter_item_header, null));
                break;
            case COMMEND_TYPE:
                holder = new CommendHolder(View.inflate(mContext, R.layout.chapter_item_comment, null));
                break;
            case RECOMMENT_TYPE:
                holder = new RecommentHolder(View.inflate(mContext, R.layout.chapter_item_recommend, null));
                break;
            case AD_TYPE:
                holder = new AdItemHolder(View.inflate(mContext, R.layout.chapter_item_ad, null));
                break;
        }
        return holder;
    }

    @Override
    public int countofSection() {
        return datas.size();
    }

    @Override
    public int countOfRowInSection(int section) {
        return datas.get(section).getRowDatas().size();
    }

    public void setContentClickListener(ContentClickListener clickListener) {
        contentClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, CustomRecycler.IndexPath indexPath) {
        if (holder instanceof ChapterHolder) {
            // The header section holds a single row, the book passed to the constructor.
            final BookInfo chapterBook = header.getRowDatas().get(indexPath.row);
            ChapterHolder chapterHolder = (ChapterHolder) holder;
            if (!TextUtils.isEmpty(chapterBook.pic)) {
                ImageLoader.getInstance().displayImage(chapterBook.pic, chapterHolder.bookIcon, options);
            }
            chapterHolder.bookAuthor.setText(mContext.getString(R.string.author, chapterBook.author)); //作者
            chapterHolder.lashChapter.setText(mContext.getString(R.string.last_chapter, chapterBook.lastchapter)); //最近更新
            // The size is shown as a shortened count through formatBookSize, for example 123456
            // becomes "12万字".
            chapterHolder.bookSize.setText(mContext.getString(R.string.artic_size, formatBookSize(chapterBook.size))); //字数
            chapterHolder.bookClass.setText(mContext.getString(R.string.artic_class, TextUtils.isEmpty(chapterBook.typename) ? "其它" : chapterBook.typename)); //分类
            chapterHolder.bookName.setText(chapterBook.articlename); //书名
            chapterHolder.bookDesc.setText(chapterBook.intro); //简介

            chapterHolder.catalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentClickListener != null) {
                        contentClickListener.onCatalogClick();
                    }
                }
            });

            // A non-zero readingChapterId picks the R.string.jreading label, and zero picks
            // R.string.reading.
            if(chapterBook.readingChapterId != 0) {
                chapterHolder.reader.setText(R.string.jreading);
            }else{
                chapterHolder.reader.setText(R.string.reading);
            }
            chapterHolder.reader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentClickListener != null) {
                        contentClickListener.onReaderClick();
                    }
                }
            });
        } else if (holder instanceof AdItemHolder) {
            final AdItemHolder adItemHolder = (AdItemHolder) holder;
            final Ads ads = adRow.getRowDatas().get(indexPath.row);
            if (ads.ads != null && ads.ads.size() > 0) {
                // Every bind of a non-empty ad entry adds one to loaclCount and passes the entry
                // to AdManager.updateAdS, so scrolling the row back into view counts again.
                ads.loaclCount = ads.loaclCount + 1;
                AdManager.getInstance().updateAdS(ads);
                adItemHolder.itemView.setVisibility(View.VISIBLE);
                // Only the first AdItem of the entry is shown.
                final AdItem adItem = ads.ads.get(0);
                adItemHolder.title.setText(adItem.name);
                adItemHolder.desc.setText(adItem.description);
                ImageLoader.getInstance().displayImage(adItem.icon, adItemHolder.icon, adoptions);
                // Type 1 shows a download button, install once the download is done. Other
                // types make the whole row clickable instead.
                if (adItem.type == 1) {
                    // A recycled row may still carry the row listener of an ad shown before.
                    adItemHolder.itemView.setOnClickListener(null);
                    adItemHolder.download.setVisibility(View.VISIBLE);
                    // Any status other than DownloadManager.STATUS_SUCCESSFUL gets the download
                    // label.
                    adItemHolder.download.setText(adItem.status != DownloadManager.STATUS_SUCCESSFUL ? R.string.action_download : R.string.action_install);
                    adItemHolder.download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdManager.getInstance().startAdActivity(mContext, ads.id, adItem);
                        }
                    });

                } else {
                    // Hides a button that a recycled row may still show from a type 1 ad.
                    adItemHolder.download.setVisibility(View.GONE);
                    adItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdManager.getInstance().startAdActivity(mContext, ads.id, adItem);
                        }
                    });
                }
            } else {
                // An entry with no items still takes its row position but its view is hidden.
                adItemHolder.itemView.setVisibility(View.GONE);
            }

        } else if (holder instanceof CommendHolder) {
            CommendHolder commndHolder = (CommendHolder) holder;
            if (loadCommendStatus == 1) {
                // Review data is read only once loading is marked done, because until then the row
                // only shows progress.
                final Reviews reviews = commend.getRowDatas().get(indexPath.row);
                commndHolder.allCommendBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contentClickListener != null) {
                            contentClickListener.onCommendClick();
                        }
                    }
                });
                commndHolder.rootLayout.setVisibility(View.VISIBLE);
                commndHolder.pbLayout.setVisibility(View.GONE);
                // Non-empty data fills the fixed child rows; otherwise the child layout is hidden
                // and the button text changes to the no-reviews string.
                if (reviews.data != null && reviews.data.size() > 0) {
                    setCommendView(commndHolder, reviews);
                    commndHolder.commendLayout.setVisibility(View.VISIBLE);
                    commndHolder.allCommendBt.setText(R.string.all_commend);
                } else {
                    commndHolder.commendLayout.setVisibility(View.GONE);
                    commndHolder.allCommendBt.setText(R.string.not_commend);
                }
            } else {
                commndHolder.pbLayout.setVisibility(View.VISIBLE);
                commndHolder.rootLayout.setVisibility(View.GONE);
            }

        } else if (holder instanceof RecommentHolder) {
            RecommentHolder recommentHolder = (RecommentHolder) holder;
            if (loadRecommentStatus == 1) {
                recommentHolder.pbLayout.setVisibility(View.GONE);
                // The recommendation row hides its content when the list is empty, leaving neither
                // progress nor grid visible.
                if (mRecomends.size() > 0) {
                    recommentHolder.rootLayout.setVisibility(View.VISIBLE);
                    // A new grid adapter is made on each bind from the current contents of
                    // mRecomends.
                    BookStoreGridAdapter adapter = new BookStoreGridAdapter(mContext, recommentHolder.recyclerview, mRecomends);
                    recommentHolder.recyclerview.setAdapter(adapter);
                }else{
                    recommentHolder.rootLayout.setVisibility(View.GONE);
                }
            } else {
                recommentHolder.pbLayout.setVisibility(View.VISIBLE);
                recommentHolder.rootLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shortens a word count by whole divisions of 10000 with truncation: 9999 stays "9999", 19999
     * gives "1万字", and 1500000000 divides to 150000 and again to 15, giving "15亿字". Values below
     * 10000, including negatives, get no suffix.
     */
    public static String formatBookSize(long size) {
        String arcSizeSuffix = null;
        if (size >= 10000) {
            arcSizeSuffix = "万字";
            size = size / 10000;
            if (size >= 10000) {
                arcSizeSuffix = "亿字";
                size = size / 10000;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        if (arcSizeSuffix != null) resultBuffer.append(arcSizeSuffix);
        return resultBuffer.toString();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        public ImageView bookIcon; // 封面
        public TextView bookAuthor; // 作者
        public TextView lashChapter; // 最近更新
        public TextView bookSize; // 字数
        public TextView bookClass; // 分类
        public TextView bookName; // 书名
        public TextView bookDesc; // 简介
        public View more; // 阅读更多
        public TextView catalog; // 目录
        public TextView reader; // 阅读

        public ChapterHolder(View view) {
            super(view);
            bookIcon = (ImageView) view.findViewById(R.id.iv_book_img);
            bookAuthor = (TextView) view.findViewById(R.id.tv_book_author);
            bookSize = (TextView) view.findViewById(R.id.tv_book_size);
            bookClass = (TextView) view.findViewById(R.id.tv_class);
            lashChapter = (TextView) view.findViewById(R.id.tv_last_chapter);
            bookDesc = (TextView) view.findViewById(R.id.tv_book_desc);
            bookName = (TextView) view.findViewById(R.id.tv_book_name);
            more = view.findViewById(R.id.rl_more);
            catalog = (TextView) view.findViewById(R.id.bt_catalog);
            reader = (TextView) view.findViewById(R.id.bt_reader);

            // Expanding is handled inside the holder: the description gets up to 100 lines and the
            // "more" view is hidden.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookDesc.setMaxLines(100);
                    more.setVisibility(View.GONE);
                }
            });
        }
    }

    static class CommendHolder extends RecyclerView.ViewHolder {
        public TextView allCommendBt; // 全部评论按钮
        public View rootLayout; // 加载成功View
        public View pbLayout; // 加载进度条
        public LinearLayout commendLayout; // 评论填充布局

        public CommendHolder(View view) {
            super(view);
            pbLayout = view.findViewById(R.id.ll_pb);
            rootLayout = view.findViewById(R.id.ll_root);
            commendLayout = (LinearLayout) view.findViewById(R.id.ll_commend);
            allCommendBt = (TextView) view.findViewById(R.id.tv_all_Commend);
        }
    }

    /**
     * Not a RecyclerView holder; it wraps one child view already inside commendLayout and is
     * created anew for each child on every bind.
     */
    static class CommendItemHolder {
        public TextView count; // 评论数
        public CircleImageView avatart; // 头像
        public TextView nickName; // 昵称
        public TextView time; // 时间
        public TextView content; // 内容

        public CommendItemHolder(View view) {
            content = (TextView) view.findViewById(R.id.tv_comment_content);
            nickName = (TextView) view.findViewById(R.id.tv_comment_nickName);
            time = (TextView) view.findViewById(R.id.tv_comment_time);
            count = (TextView) view.findViewById(R.id.tv_comment_count);
            avatart = (CircleImageView) view.findViewById(R.id.iv_slide_icon);
        }
    }

    static class RecommentHolder extends RecyclerView.ViewHolder {
        public View pbLayout; // 加载进度条
        public View rootLayout; // 加载成功View
        public RecyclerView recyclerview;

        public RecommentHolder(View view) {
            super(view);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            pbLayout = view.findViewById(R.id.ll_pb);
            rootLayout = view.findViewById(R.id.rl_recommend);
        }
    }

    private static class RecomentItemHolder {
        public ImageView bookIcon;
        public TextView bookName;

        public RecomentItemHolder(View view) {
            bookIcon = (ImageView) view.findViewById(R.id.iv_book_img);
            bookName = (TextView) view.findViewById(R.id.tv_book_name);
        }

    }

    static class AdItemHolder extends RecyclerView.ViewHolder {
        public TextView title; // 标题
        public TextView desc; // 描述
        public ImageView icon;
        public TextView download; // 按钮

        public AdItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_ad_title);
            desc = (TextView) view.findViewById(R.id.tv_ad_desc);
            icon = (ImageView) view.findViewById(R.id.iv_ad_icon);
            download = (TextView) view.findViewById(R.id.tv_ad_download);
        }
    }

    /**
     * date is taken as seconds and multiplied by 1000 for Date, then formatted as yy-MM-dd HH:mm
     * in the default locale and time zone.
     */
    protected String formatData(long date) {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        return format.format(new Date(date * 1000));
    }

    private void setContentText(final String content, final TextView tv, final int textColor) {
        // Text with a "[font color" tag is treated as markup written with square brackets; they
        // become angle brackets for Html.fromHtml and the text turns red. Null content throws.
        if (content.contains("[font color")) {
            String contentTmp = content.replace("[", "<").replace("]", ">");
            tv.setTextColor(Color.RED);
            tv.setText(Html.fromHtml(contentTmp));
        } else {
            tv.setTextColor(textColor);
            tv.setText(content);
        }
    }

    /**
     * Fills the child views already in commendLayout, matching the i-th child to the i-th review,
     * so the child count caps how many reviews appear. A child is shown only if a review exists at
     * its index and that review has at least one reply; other children are hidden.
     */
    private void setCommendView(CommendHolder holder, Reviews reviews) {
        for (int i = 0; i < holder.commendLayout.getChildCount(); i++) {
            final View view = holder.commendLayout.getChildAt(i);
            CommendItemHolder commendHolder = new CommendItemHolder(view);
            if (i < reviews.data.size() && reviews.data.get(i).replies != null && reviews.data.get(i).replies.size() > 0) {
                // A tap on any shown review goes to the same onCommendClick callback as the
                // all-reviews button.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (contentClickListener != null) {
                            contentClickListener.onCommendClick();
                        }
                    }
                });
                final Reviews.Review review = reviews.data.get(i);
                // For a review with 3 replies the count shows "2".
                commendHolder.count.setText("" + (review.replies == null ? 0 : review.replies.size() - 1)); // 第一个不显示
                // The first reply supplies the nickname, time, avatar and text shown for the
                // review.
                final Reviews.Replies replie = review.replies.get(0);
                commendHolder.nickName.setText(replie.poster);
                commendHolder.time.setText(formatData(replie.edittime)); // 时间戳转时间
                // An empty avatar URL resets to the default image so a reused child does not keep
                // an earlier avatar.
                if (!TextUtils.isEmpty(replie.upic)) {
                    ImageLoader.getInstance().displayImage(replie.upic, commendHolder.avatart, useroptions);
                } else {
                    commendHolder.avatart.setImageResource(R.mipmap.user_defaut);
                }
                setContentText(replie.posttext, commendHolder.content, mContext.getResources().getColor(R.color.blacktextcolor));
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Callbacks for the detail page's clicks; each one is called only when a listener has been
     * set.
     */
    public interface ContentClickListener {

        void onCommendClick();

        void onCatalogClick();

        void onReaderClick();
    }
}
