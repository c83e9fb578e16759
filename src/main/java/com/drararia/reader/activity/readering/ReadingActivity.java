/*
 * Shows one chapter of a book as turnable pages and keeps the reading position in the database.
 * onCreate reads the book from the public cache. init sizes two shared page bitmaps and a
 * BookPageFactory, and loadContent either opens the chapter's text file through openBookFile or
 * asks the RxBus downloadChapter handler to fetch it first. Page turns from touch or the volume
 * keys follow one pattern: draw the shown page into mCurPageCanvas, move the factory one page,
 * draw that page into mNextPageCanvas and let PageWidget animate between the two bitmaps. Crossing
 * a chapter edge saves the position, finishes this screen and starts a reader on the neighbouring
 * chapter; the menu dialog changes font, spacing and background and redraws both canvases.
 */
package com.drararia.reader.activity.readering;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.drararia.analytics.MobclickAgent;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.utils.LogUtil;
import com.drararia.custom_library.utils.ScreenUtil;
import com.drararia.custom_library.utils.SystemUitl;
import com.drararia.custom_library.utils.System_UI;
import com.drararia.reader.R;
import com.drararia.reader.activity.BaseActivity;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Chapter;
import com.drararia.reader.bean.FirstEndChapter;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.customview.DialogCreate;
import com.drararia.reader.customview.ReaderMenuDialog;
import com.drararia.reader.fragment.CatalogListFragment;
import com.drararia.reader.utils.BookUtils;
import com.drararia.reader.utils.SPDataUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Serves as touch listener for the page widget, click listener for the menu zone, callback target
 * of the reader menu dialog, and the host that gives the catalog fragment its book and closes when
 * asked.
 */
public class ReadingActivity extends BaseActivity implements View.OnTouchListener,
        View.OnClickListener, ReaderMenuDialog.MenuDialogLitener,
        CatalogListFragment.OnListFragmentInteractionListener {
    private static final String TAG = "ReadingActivity";

    /**
     * Intent extra holding the integer key of the BookInfo in PublicCacheManager; getIntentData
     * turns it into a string key, so id 42 looks up "42".
     */
    public static final String BOOK_INFO_ID = "bookInfoId";

    /**
     * 标题的高度
     */
    private final static int TITLE_HEIGHT = 0;

    /**
     * Book being read; readingChapterId, readingPath and readPercent are changed on this object
     * and written back by saveCurrentChapter.
     */
    private BookInfo mBook;

    /**
     * 当前章节
     */
    private Chapter mChapter;

    /**
     * 从上一个界面传过来 是否跳转到尾部
     */
    private boolean mIsForward = false;


    /**
     * 下一章节的ID
     */
    private int mNextChapterId = -1;

    /**
     * 加载进度条
     */
    private Dialog progressDialog;

    /**
     * 书本ID
     */
    private int bookId = 0;


    /**
     * 阅读模式单页模式、双页模式
     */
    private SPDataUtil mSpDataUtil;

    /**
     * 自动翻页时的触点坐标
     */
    private int toLeftX = 800;
    /**
     * Point used for simulated next-page turns; init replaces both initial values with three
     * quarters of the screen size, e.g. 810 and 1440 on a 1080 by 1920 screen.
     */
    private int toLeftY = 1400;

    /**
     * Point used for simulated previous-page turns; unlike the next-page point it keeps its
     * initial values and is not scaled to the screen.
     */
    private int toRightX = 200;
    private int toRightY = 300;

    /**
     * Database handle used to store a chapter's isRead flag and the book's reading position.
     */
    private DbManager dbManager;

    private boolean adShow = false;

    /**
     * Created on the first tap of the menu zone and reused for later taps.
     */
    private ReaderMenuDialog readerMenuDialog;
    /**
     * Holds the ids of the first and last entries of mBook.chaters, set once in init; the
     * chapter-edge checks compare the reading chapter id against them.
     */
    private FirstEndChapter mFirstEndChapter;

    //自定义文字显示类
    private BookPageFactory mPagefactory;

    //翻每一页的动画显示类（自定义动画）
    private PageWidget mPageWidget;

    //当前页面的bitmap
    private static Bitmap mCurPageBmp;

    //下一个页面的bitmap
    private static Bitmap mNextPageBmp;

    //画笔
    private Canvas mCurPageCanvas, mNextPageCanvas;

    //handle 弄一个延迟
    private Handler mHandler;

    private RelativeLayout adLayout;
    /**
     * Assigned only in the else branch of initBaidu, when the placement id is usable.
     */
    AdView adView;

    /**
     * 显示目录列表的fragment
     */
    private CatalogListFragment catalogListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before init lets this instance receive the downloadChapter event that init
        // may post and the openBookFile event that follows it.
        RxBus.get().register(this);

        // 获取是否单页
        mSpDataUtil = new SPDataUtil(getApplicationContext());

        dbManager = ConfigByDrararia.getDbManager(this);

        // 获取传入的书本数据
        getIntentData(getIntent());
        // getIntentData finishes the activity when the book is missing or has no chapters; init
        // indexes the chapter list, so it must not run in that case.
        if (isFinishing()) {
            return;
        }

        // 初始化组件
        init();

        // 初始化百度广告
        initBaidu();

    }

    @Override
    protected void onResume() {
        super.onResume();  //一般不会修改

        // Both analytics agents get the resume here and the matching pause in onPause, keeping
        // their sessions paired.
        MobclickAgent.onResume(this);
        com.umeng.analytics.MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();   //一般不会修改

        MobclickAgent.onPause(this);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields read from the intent change here; the page on screen is not reloaded.
        getIntentData(intent);
    }

    private void init() {
        mHandler = new Handler();

        mFirstEndChapter = new FirstEndChapter();
        // The chapter list is non-empty here, because getIntentData finishes the activity
        // otherwise, so index 0 and size - 1 both exist.
        mFirstEndChapter.firstChapterId = mBook.chaters.get(0).chapterId;
        mFirstEndChapter.endChapterId = mBook.chaters.get(mBook.chaters.size() - 1).chapterId;

        // The loading dialog stays up until openBookFile dismisses it or Back is pressed, and the
        // user can cancel it.
        progressDialog = DialogCreate.createLoadingDialog(this, "加载中...");
        progressDialog.show();  // 开始加载数据显示的progress
        progressDialog.setCancelable(true);

        // 设置屏幕常亮
        SystemUitl.keepScreenOn(this);

        //获取当前屏幕的大小
        int screenWidth = ScreenUtil.getWindowsW(this);
        int screenHeight = ScreenUtil.getWindowsH(this);

        // Next-page turns start from the lower right area, e.g. 810, 1440 on a 1080 by 1920
        // screen.
        toLeftX = screenWidth * 3 / 4;
        toLeftY =screenHeight * 3 / 4;
        // 显示页面
        setContentView(R.layout.activity_reading);

        // 初始化监听
        initViews();

        // 隐藏状态栏,隐藏导航栏
        System_UI.hideStatuBar(this);

        //载入页面获取控件
        mPageWidget = (PageWidget) findViewById(R.id.pageWidget);
        //设置某页的宽和高
        mPageWidget.init(screenWidth ,
                screenHeight );

        // The page bitmaps are static, so they are created once at the first screen's size and
        // reused by later instances, which only wrap them in new canvases.
        if (mCurPageBmp == null)
            mCurPageBmp = Bitmap.createBitmap(screenWidth ,
                    screenHeight , Bitmap.Config.ARGB_8888);

        if (mNextPageBmp == null)
            mNextPageBmp = Bitmap.createBitmap(screenWidth ,
                    screenHeight , Bitmap.Config.ARGB_8888);

        mCurPageCanvas = new Canvas(mCurPageBmp);
        mNextPageCanvas = new Canvas(mNextPageBmp);
        // The widget animates from the first bitmap to the second, and every page turn redraws
        // into these same two objects.
        mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);
        mPageWidget.setOnTouchListener(this);
        //初始化Books
        mPagefactory = new BookPageFactory(
                getApplicationContext(),
                screenWidth,
                screenHeight + TITLE_HEIGHT);
        //将当前页的Canvas交给pagefactory绘制
        mPagefactory.setCanvas(mCurPageCanvas);
        //初始化绘制背景颜色
        mPagefactory.invalidateContent();

        // 加载章节
        loadContent(true, mBook.readingChapterId);

    }

    /***
     * 初始化监听
     */
    private void initViews() {
        // Taps on the menu zone are handled in onClick, which opens the reader menu dialog.
        findViewById(R.id.menuZone).setOnClickListener(this);
    }

    /**
     * 获取数据
     *
     * @param intent
     */
    private void getIntentData(Intent intent) {
        // onNewIntent passes its own intent and onCreate passes the launching one; a null falls
        // back to the launching intent.
        if (intent == null) {
            intent = getIntent();
        }
        // When the extra is absent the id is 0, and "0" is then used as the cache key.
        bookId = intent.getIntExtra(BOOK_INFO_ID, 0);
        mBook = (BookInfo) PublicCacheManager.getInstance().getCache(bookId+"").publicObj;
        // After finish the fields may still hold a null book, so onCreate checks isFinishing
        // before it uses them.
        if (mBook == null || mBook.chaters == null || mBook.chaters.size() == 0){
            Toast.makeText(this,"参数错误或没有目录",Toast.LENGTH_SHORT).show();
            finish();
        }else if(mBook.readingChapterId==0){
            mBook.readingChapterId = mBook.chaters.get(0).chapterId;
        }
        // When true, openBookFile starts near the end of the chapter instead of at the saved
        // position.
        mIsForward = intent.getBooleanExtra("go_forward", false);

    }

    /**
     * 百度广告
     */
    private void initBaidu() {

        // The close button hides the ad area and destroys the ad view.
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        adLayout.findViewById(R.id.bt_ad_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adLayout.setVisibility(View.GONE);
                        adView.destroy();
                    }
                });
        String adPlaceId = "";    // 百度联盟广告位ID，为空时不显示广告
        // When the placement id is empty or the text "null", the ad area is hidden and no AdView
        // is created. Otherwise the ad is added at the bottom of adLayout, which becomes visible
        // in onAdShow and is hidden again in onAdFailed.
        if (TextUtils.isEmpty(adPlaceId) || "null".equals(adPlaceId)) {
            adLayout.setVisibility(View.GONE);
            adShow = false;
        } else {

            // 创建一个AdView广告
            adView = new AdView(this, adPlaceId);
            // 设置监听器
            adView.setListener(new AdViewListener() {
                @Override
                public void onAdSwitch() {
                    Log.w("", "onAdSwitch");
                }

                @Override
                public void onAdShow(JSONObject info) {
                    adLayout.setVisibility(View.VISIBLE);
                    Log.w("", "onAdShow " + info.toString());
                }

                @Override
                public void onAdReady(AdView adView) {
                    Log.w("", "onAdReady " + adView);
                }

                @Override
                public void onAdFailed(String reason) {
                    Log.w("", "onAdFailed " + reason);
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdClick(JSONObject info) {
                }

                @Override
                public void onAdClose(JSONObject info) {
                    Log.w("", "onAdClose");
                }

            });
            // 广告放在布局底部
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLayout.addView(adView, rllp);
            adShow = true;
        }
    }

    /**
     * Runs as a bus event posted by downloadChapter and as a direct call from loadContent; it does
     * not read params.
     */
    @BusMethad(id = "openBookFile")
    private void openBookFile(Object... params) {

        // 加载完书本
        if (isFinishing())
            return;

        try {

            mPagefactory.setBook(mBook);

            // openbook returns the file length. With a length of 5000 and mIsForward set, the page
            // starts at 4800, near the chapter's end; files of 200 or less open at the saved
            // readPercent.
            long fileLen = mPagefactory.openbook(mBook.readingPath);
            // 获取当前读取位置
            if (mIsForward && fileLen > 200) {
                // 如果从上一级页面 预览到最后一页 则设置-200
                mPagefactory.setBeginPos((int) (fileLen - 200));
            } else {
                mPagefactory.setBeginPos(mBook.readPercent);
            }


            // 重新设置信息
            mChapter = findChapterById(mBook.readingChapterId);
            // findChapterById never returns null, because it falls back to the first chapter when
            // the saved id is not in the list.
            mPagefactory.setChapter(mChapter);
            // Draws into the canvas the factory was last given; on the first open this is
            // mCurPageCanvas from init.
            mPagefactory.drawContentsToBmp();// 绘制初始状态下的内容

            mPageWidget.invalidate();


            // The chapter is marked read and the position stored only after the file opened; an
            // IOException skips both steps.
            mChapter.isRead = 1;
            // 更新章节的信息
            updateChapter(mChapter);
            // 重新更新当前阅读章节的信息
            saveCurrentChapter();


        } catch (IOException e) {
            Toast.makeText(this, "电子书不存在", Toast.LENGTH_SHORT).show();
        }

        // The dialog is dismissed in both outcomes, so a missing file does not leave the loading
        // dialog on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 查找章节返回
     *
     * @param id
     * @return
     */
    private Chapter findChapterById(int id) {
        // Searches the chapter list in order, so the first match wins when ids repeat.
        Chapter rChapter = null;
        for (Chapter chapter : mBook.chaters) {
            if (id == chapter.chapterId) {
                rChapter = chapter;
                break;
            }
        }
        // The fallback spares callers a null check; it relies on the list being non-empty, which
        // getIntentData ensures.
        if (rChapter == null) {
            rChapter = mBook.chaters.get(0);
        }
        return rChapter;
    }

    /**
     * 更新章节
     *
     * @param chapter
     */
    private void updateChapter(Chapter chapter) {
        try {
            // Writes only the isRead column; a database error is printed and otherwise ignored.
            dbManager.update(chapter, "isRead");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载章节内容
     *
     * @param isOpen    是否打开章节
     * @param chapterId
     */
    private void loadContent(boolean isOpen, int chapterId) {

        // Chapter files sit in the download folder returned for the article id and are named after
        // the chapter id, so chapter 17 maps to that folder plus "/17.txt".
        String path = ConfigByDrararia.getTextDownPath(this, mBook.articleid + "").getAbsolutePath() + "/" + chapterId + ".txt";

        // File.length returns 0 for a file that does not exist, so a missing file and an empty
        // file both take the download path.
        if (TextUtils.isEmpty(path) || new File(path).length() <= 0) {
            // A missing or empty chapter file is fetched on the bus; the download handler opens it
            // afterwards only when isOpen is true, so next-chapter preloads never switch the page.
            // It goes to this screen alone: a reader that is closing must not write the same file.
            RxBus.get().post("downloadChapter", this, false, this, path, mBook.articleid, chapterId, isOpen);
        } else {
            // An existing file needs nothing more for a preload (isOpen false); only the opening
            // call switches the reading path and draws.
            if (isOpen) {
                mBook.readingPath = path;
                openBookFile();
            }
        }
    }

    /**
     * 下载章节
     *
     * @param params
     */
    @BusMethad(id = "downloadChapter")
    private void downloadChapter(Object... params) {

        // Parameters are read by position: context, target path, article id, chapter id and open
        // flag. The casts throw if a poster sends them in another order or type.
        Context context = (Context) params[0];
        String path = (String) params[1];
        int articleid = (Integer) params[2];
        int chapterId = (Integer) params[3];
        boolean isOpen = (Boolean) params[4];

        // Writes into the same folder and file name that loadContent computed, passed as folder
        // and file name separately.
        HttpUtils.ResponseObj responseObj = HttpUtils.downFile(Constant.DOWNLOAD_CHAPTER + "?articleid=" + articleid +
                        "&chapterid=" + chapterId, ConfigByDrararia.getTextDownPath(context, articleid + "").getAbsolutePath(),
                chapterId + ".txt");

        // Any other response code is ignored here, with no message and no retry.
        if (responseObj.code == 200) {
            // For the chapter being opened, the reading chapter and path are updated before the
            // openBookFile event, so that handler opens the downloaded file.
            if (isOpen) {
                mBook.readingChapterId = chapterId;
                mBook.readingPath = path;
                RxBus.get().post("openBookFile", ReadingActivity.this, true);
            }
            LogUtil.e("下载成功" + responseObj.result);
        }
    }

    //自动翻页
      private void goPrePage(){
          //设置自动响应的触点 往右滑
          mPageWidget.calcCornerXY(toRightX,toRightY);
          //设置画布，复制
          mPagefactory.setCanvas(mCurPageCanvas);
          // The shown page is redrawn into the current bitmap before the factory moves back, so
          // the animation starts from it.
          mPagefactory.drawContentsToBmp();
        //设置当前页面是前页，即上一页
        mPagefactory.getPrePageContents();
        // At the start of the chapter no animation runs, and dealFirstPage may switch to the
        // previous chapter.
        if (mPagefactory.isFirstPage()){
            dealFirstPage();
        }else {
            mPagefactory.setCanvas(mNextPageCanvas);
            mPagefactory.drawContentsToBmp();
            mPageWidget.setBitmaps(mCurPageBmp,mNextPageBmp);
            mPageWidget.abortAnimation();
            // A touch down at the fixed point followed by a touch up 50 pixels up and to the left
            // makes the widget play a turn as if dragged; from 200, 300 the drag ends at 150, 250.
            mPageWidget.touchDown(toRightX,toRightY);
            // 300 ms later the current bitmap is redrawn from the factory's page and the factory
            // is left drawing into the next bitmap, the same cleanup that onTouch does after a
            // finger lift.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagefactory.setCanvas(mCurPageCanvas);
                    mPagefactory.drawContentsToBmp();
                    mPagefactory.setCanvas(mNextPageCanvas);
                }
            },300);
            mPageWidget.abortAnimation();
            mPageWidget.touchUp(toRightX - 50,toRightY - 50);
        }

    }
    //自动翻页
    private void goNextPage(){
        //设置自动响应的触点 从右向左翻页
        mPageWidget.calcCornerXY(toLeftX,toLeftY);
        //设置画布，复制
        mPagefactory.setCanvas(mCurPageCanvas);
        mPagefactory.drawContentsToBmp();
        //获取下一页内容
        mPagefactory.getNextPageContents();
        // Preloading runs before the last-page check, so mNextChapterId is set by the time
        // dealLastPage needs it.
        loadNextChapterContent();
        if (mPagefactory.isLastPage()){
            dealLastPage();
        }else {
            mPagefactory.setCanvas(mNextPageCanvas);
            mPagefactory.drawContentsToBmp();
            mPageWidget.setBitmaps(mCurPageBmp,mNextPageBmp);
            mPageWidget.abortAnimation();
            // The simulated drag ends 50 pixels down and to the right of its start, e.g. from 810,
            // 1440 to 860, 1490.
            mPageWidget.touchDown(toLeftX,toLeftY);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagefactory.setCanvas(mCurPageCanvas);
                    mPagefactory.drawContentsToBmp();
                    mPagefactory.setCanvas(mNextPageCanvas);
                }
            },300);
            mPageWidget.abortAnimation();
            mPageWidget.touchUp(toLeftX + 50 ,toLeftY + 50);
        }

    }

    //触摸事件处理

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean bRet = false;

        // Every touch hides the status bar again, because opening the menu shows it.
        System_UI.hideStatuBar(this);


        if (v == mPageWidget) {

            // On press, calcCornerXY and DragToRight decide the direction from the touch point,
            // and the factory moves one page that way before any animation.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPagefactory.setCanvas(mCurPageCanvas);
                mPagefactory.drawContentsToBmp();
                mPageWidget.calcCornerXY(event.getX(), event.getY());
                if (mPageWidget.DragToRight()) {
                    mPagefactory.getPrePageContents();
                    if (mPagefactory.isFirstPage()) {//是否是第一页
                        dealFirstPage();
                        // At a chapter edge doTouchEvent is skipped and the press is reported as
                        // not consumed.
                        return bRet;
                    }
                } else {
                    //DragToLeft  用户点击了next向下一页面
                    mPagefactory.getNextPageContents();
                    loadNextChapterContent();
                    if (mPagefactory.isLastPage()) {
                        dealLastPage();
                        return bRet;
                    }
                }

                // The new page goes into the next bitmap and the old page stays in the current
                // bitmap as the animation's starting image.
                mPagefactory.setCanvas(mNextPageCanvas);
                mPagefactory.drawContentsToBmp();
                mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // After 300 ms the current bitmap is brought in line with the factory's page, and
                // the factory is pointed at the next bitmap again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPagefactory.setCanvas(mCurPageCanvas);
                        mPagefactory.drawContentsToBmp();
                        mPagefactory.setCanvas(mNextPageCanvas);
                    }
                }, 300);
            }

            // Any running animation is stopped before each event is passed on, so the widget
            // follows the latest touch.
            mPageWidget.abortAnimation();
            mPageWidget.doTouchEvent(event);
            bRet = true;

        } else {
            bRet = super.onTouchEvent(event);
        }
        return bRet;
    }

    /**
     * 处理最后一页
     */
    private void dealLastPage() {
        // A reading chapter id of -1 only shows the toast.
        if (-1 == mBook.readingChapterId) {
            Toast.makeText(this, "已到达最后一页!", Toast.LENGTH_SHORT).show();
        } else {
            // Ids are compared here, so a chapter counts as not last when the last list entry has
            // a larger id. finish only marks the activity, so this method still saves and starts
            // the next reader.
            if (mFirstEndChapter == null || mFirstEndChapter.endChapterId > mBook.readingChapterId) {
                    finish();
                    startOtherChapter(mNextChapterId, false);


            } else {
                Toast.makeText(this, "已到达最后一页!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 处理第一页
     */
    private void dealFirstPage() {
        if (-1 == mBook.readingChapterId) {
            Toast.makeText(this, "已到达第一页!", Toast.LENGTH_SHORT).show();
        } else {
            // Mirrors dealLastPage: the previous chapter opens while the reading id is above the
            // first entry's id, and the toast shows otherwise.
            if (mFirstEndChapter == null || mFirstEndChapter.firstChapterId < mBook.readingChapterId) {
                finish();
                // Only reached when the current chapter id is above the first chapter id, so its
                // chapter is not the first list entry and indexOf minus one stays in range. The
                // chapter is looked up by id, as mChapter is still null while it loads or after
                // its file failed to open.
                int preChapterId = mBook.chaters.get(mBook.chaters.indexOf(findChapterById(mBook.readingChapterId)) - 1).chapterId;
                // Passes true here and false in dealLastPage as the bGoForward argument of the
                // reader being started.
                startOtherChapter(preChapterId, true);
            } else {
                Toast.makeText(this, "已到达第一页!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载下一章数据
     */

    private void loadNextChapterContent() {
        // 当前不是最后一章时预加载下一章
        if (mFirstEndChapter != null && mFirstEndChapter.endChapterId > mBook.readingChapterId) {

            // The next chapter id is taken from the list entry after the current chapter, computed
            // once and kept for later calls; with ids 10, 11, 12 and chapter 11 open it becomes
            // 12.
            if (!bInit_nextChapterID()) {
                mNextChapterId = mBook.chaters.get(mBook.chaters.indexOf(findChapterById(mBook.readingChapterId)) + 1).chapterId;
            }

            // Loads without opening, so a missing file is downloaded in advance while the page
            // stays put; when the file already exists this call does nothing.
            loadContent(false, mNextChapterId);
        }
    }

    /**
     * 判断 nextchapterID是否已不是默认值
     *
     * @return
     */
    private boolean bInit_nextChapterID() {
        // -1 is the unset value from the field's initializer.
        return -1 != mNextChapterId;
    }

    /**
     * 开启其他页面
     *
     * @param chapterID
     * @param bGoForward
     */
    private void startOtherChapter(int chapterID, boolean bGoForward) {
        // The position and chapter are saved before readingChapterId changes, so the stored row
        // points at the place in the chapter being left.
        saveCurrentChapter();
        mBook.readingChapterId = chapterID;
        BookUtils.startReaderActivity(this, dbManager, mBook, true, bGoForward);
    }


    /**
     * 保存当前阅读章节
     */
    private void saveCurrentChapter() {
        // The saved position is the start of the page on screen, which openBookFile restores with
        // setBeginPos.
        mBook.readPercent = mPagefactory.getBeginPos();
        LogUtil.e(mBook.toString());

        try {
            // Writes only these three columns; a database error is printed and reading continues.
            dbManager.update(mBook, "readPercent", "readingChapterId", "readingPath");
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ret starts as true, so the volume keys are consumed and do not change the volume.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back saves the position and drops the loading dialog, then falls through into
                // default so the superclass still handles the key.
                saveCurrentChapter();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                goPrePage();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                goNextPage();
                break;
        }
        return ret;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        super.onMenuOpened(featureId, menu);
        System_UI.showStatuBar(this);
        // Returning false stops the options menu from opening, but the status bar is still shown.
        return false;
    }


    @Override
    public void onMenuClose() {
        // Returns to full screen when the reader menu closes.
        System_UI.hideStatuBar(this);
    }


    /**
     * 自定义菜单事件
     *
     * @param dlg
     * @param menuItemId 0-目录 1-加入书签 2-单页模式 3-背景 4-字号- 5-字号+ 6-行间距+ 7-行间距-
     */
    @Override
    public void onCustomMenuItemSelected(AlertDialog dlg, int menuItemId) {
        // Items 3 to 7 leave the dialog open. Each change redraws the current bitmap and then the
        // next one, which leaves the factory on the next canvas, as after a page turn.
        switch (menuItemId) {
            case 0:
                showCatelog(true);
                dlg.dismiss();
                break;
            case 1:
                Toast.makeText(this, "不能加入书签", Toast.LENGTH_SHORT).show();
                dlg.dismiss();
                break;
            case 2:
                // Item 2 flips the stored single-page flag, then reloads the background before
                // both pages are redrawn.
                SPDataUtil spDataUtil = new SPDataUtil(getApplicationContext());
                spDataUtil.saveBooleanValue(Constant.PREFERENCE_SINGLE, !spDataUtil.getBooleanValue(Constant.PREFERENCE_SINGLE));
                mPagefactory.setBgBmp();
                mPagefactory.setCanvas(mCurPageCanvas);
                mPagefactory.invalidateContent();
                mPagefactory.setCanvas(mNextPageCanvas);
                mPagefactory.invalidateContent();
                mPageWidget.invalidate();
                dlg.dismiss();
                break;
            case 3:
                mPagefactory.changeBgBmp();
                mPagefactory.setCanvas(mCurPageCanvas);
                mPagefactory.invalidateContent();
                mPagefactory.setCanvas(mNextPageCanvas);
                mPagefactory.invalidateContent();
                mPageWidget.invalidate();
                break;
            case 4:
                mPagefactory.reduceFontSize();
                mPagefactory.setCanvas(mCurPageCanvas);
                mPagefactory.invalidateContent();
                mPagefactory.setCanvas(mNextPageCanvas);
                mPagefactory.invalidateContent();
                mPageWidget.invalidate();
                break;
            case 5:
                mPagefactory.addFontSize();
                mPagefactory.setCanvas(mCurPageCanvas);
                mPagefactory.invalidateContent();
                mPagefactory.setCanvas(mNextPageCanvas);
                mPagefactory.invalidateContent();
                mPageWidget.invalidate();

                break;
            case 6:
                mPagefactory.addLineSpace();
                mPagefactory.setCanvas(mCurPageCanvas);
                mPagefactory.invalidateContent();
                mPagefactory.setCanvas(mNextPageCanvas);
                mPagefactory.invalidateContent();
                mPageWidget.invalidate();

                break;
            case 7:
                mPagefactory.reduceLineSpace();
                mPagefactory.setCanvas(mCurPageCanvas);
                mPagefactory.invalidateContent();
                mPagefactory.setCanvas(mNextPageCanvas);
                mPagefactory.invalidateContent();
                mPageWidget.invalidate();

                break;
        }
        // Runs for every item, including ids outside 0 to 7, which change nothing else.
        System_UI.hideStatuBar(this);
    }

    /**
     * 显示隐藏目录列表
     *
     * @param show
     */
    private void showCatelog(boolean show) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (show) {
            // The fragment is created and added into fl_catalog on the first show; later calls
            // only show or hide it, so its state is kept between openings.
            if (catalogListFragment == null) {
                catalogListFragment = CatalogListFragment.newInstance();
                transaction.add(R.id.fl_catalog, catalogListFragment);
            } else {
                transaction.show(catalogListFragment);
            }
        } else {
            if (catalogListFragment != null) {
                transaction.hide(catalogListFragment);
            }
        }
        // commitAllowingStateLoss lets the change go through even after the activity's state has
        // been saved, at the cost of losing it if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back closes a visible catalog first, and leaves the reader only when no catalog is
        // showing.
        if (catalogListFragment != null && catalogListFragment.isVisible()) {
            showCatelog(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, including when onCreate returned early.
        RxBus.get().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (R.id.menuZone == viewID) {
            if (readerMenuDialog == null)
                readerMenuDialog = new ReaderMenuDialog(ReadingActivity.this, ReadingActivity.this);
            readerMenuDialog.showMenu();
            // The status bar stays visible while the menu is open, and onMenuClose hides it again.
            System_UI.showStatuBar(this);
        }
    }

    @Override
    public BookInfo getBookInfo() {
        // Returns the same object this screen updates, not a copy.
        return mBook;
    }

    /**
     * 目录被点击，关闭当前阅读页
     */
    @Override
    public void preStartReader() {
        // The catalog calls this before it starts a reader, and this reader closes.
        finish();
    }
}
