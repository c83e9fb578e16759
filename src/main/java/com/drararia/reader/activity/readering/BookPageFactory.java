/*
 * Holds a whole chapter file in memory, lays it out as pages of wrapped lines in one or two
 * columns, and draws the current page onto a canvas the caller supplies. The current page is the
 * byte range from mBegin to mEnd: pageDown fills mLines forward from mBegin, and pageUpStart walks
 * paragraphs backwards to find where the previous page begins. Paragraphs are split at newline
 * bytes, decoded with the detected charset and wrapped by measuring text; each line's byte start
 * is recovered by re-encoding its text. Font size, line spacing, colour and single or double page
 * come from shared preferences and are turned into pixel metrics by applySettings.
 */
package com.drararia.reader.activity.readering;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Chapter;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.utils.SPDataUtil;
import com.drararia.reader.utils.StringCoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 把章节文本排成页并画到给定的画布上。位置都是文件中的字节偏移。
 */
public class BookPageFactory {

    /**
     * 可选的背景色和对应的文字颜色
     */
    private static final int[] BG_COLORS = {0xFFF5EBD0, 0xFFCCE8CF, 0xFFE0E0E0, 0xFF1F1F1F};
    /**
     * Index-matched with BG_COLORS, so the same mColorIndex picks the background and its text
     * colour.
     */
    private static final int[] TEXT_COLORS = {0xFF3A2E1E, 0xFF1E3A22, 0xFF202020, 0xFF9A9A9A};

    /**
     * Font size moves in steps of 2 and is clamped to these bounds; line spacing does the same
     * with the line below.
     */
    private static final int FONT_SIZE_DEFAULT = 18, FONT_SIZE_MIN = 12, FONT_SIZE_MAX = 32;   // sp
    private static final int LINE_SPACE_DEFAULT = 8, LINE_SPACE_MIN = 0, LINE_SPACE_MAX = 24;  // dp
    private static final int TITLE_SIZE = 14;   // sp
    private static final int MARGIN = 15;       // dp

    private Context mContext;
    private SPDataUtil mSpDataUtil;
    private int mWidth, mHeight;
    private Canvas mCanvas;
    private BookInfo mBook;
    private Chapter mChapter;

    // 文件内容
    private byte[] mBuf;
    /**
     * Length of mBuf and the end bound for every offset.
     */
    private int mBufLen = 0;
    // 正文开始的位置（跳过BOM）
    private int mStart = 0;
    /**
     * Replaced with the detected charset in openbook; GBK applies only until a file is opened.
     */
    private String mCharset = "GBK";

    // 当前页的开始和结束位置
    private int mBegin = 0, mEnd = 0;
    /**
     * Set only by the page-turn methods when they reach the start or end of the file; setBeginPos
     * clears both.
     */
    private boolean mFirstPage, mLastPage;
    /**
     * Lines of the current page in column-major order: the first mLinesPerCol lines fill column 0.
     */
    private List<String> mLines = new ArrayList<>();

    private Paint mPaint, mTitlePaint;
    private int mFontSize, mLineSpace, mColorIndex;
    /**
     * True lays out one column; false lays out two.
     */
    private boolean mSingle;

    // 排版参数（像素）
    private float mMargin, mContentTop, mLineHeight, mColWidth;
    /**
     * mLinesPerCol times mCols is the number of lines one page holds.
     */
    private int mLinesPerCol, mCols;

    /**
     * w and h are the canvas size in pixels. Settings are read and applySettings runs here, so the
     * layout metrics exist before openbook is called.
     */
    public BookPageFactory(Context context, int w, int h) {
        mContext = context;
        mWidth = w;
        mHeight = h;
        mSpDataUtil = new SPDataUtil(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SharedPreferences sp = getPreferences();
        mFontSize = sp.getInt(Constant.PREFERENCE_KEY_FONT_SIZE, FONT_SIZE_DEFAULT);
        mLineSpace = sp.getInt(Constant.PREFERENCE_KEY_LINE_SPACE, LINE_SPACE_DEFAULT);
        setBgBmp();
    }

    public void setCanvas(Canvas canvas) {
        mCanvas = canvas;
    }

    public void setBook(BookInfo book) {
        mBook = book;
    }

    public void setChapter(Chapter chapter) {
        mChapter = chapter;
    }

    /**
     * 打开章节文件，回到开头
     *
     * @return 文件长度
     */
    public long openbook(String path) throws IOException {
        File file = new File(path);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The whole file is loaded at once, and every later offset indexes into mBuf.
            mBuf = new byte[(int) raf.length()];
            raf.readFully(mBuf);
        } finally {
            raf.close();
        }
        mBufLen = mBuf.length;
        mCharset = StringCoder.getFileCode(file);
        mStart = 0;
        // A UTF-8 byte order mark (EF BB BF) is skipped, so it is never decoded or drawn and the
        // first page begins after it.
        if (mBufLen >= 3 && mBuf[0] == (byte) 0xEF && mBuf[1] == (byte) 0xBB && mBuf[2] == (byte) 0xBF)
            mStart = 3;
        mBegin = mStart;
        // Lays out the first page, so mLines and mEnd are ready before the first draw.
        pageDown();
        return mBufLen;
    }

    /**
     * 从pos所在的行开始显示
     */
    public void setBeginPos(int pos) {
        // pos may be any byte offset, such as a saved reading position; snapping it to the start
        // of its line keeps the page aligned with the current wrap.
        mBegin = lineStartOf(pos);
        mFirstPage = false;
        mLastPage = false;
        pageDown();
    }

    /**
     * 当前页的开始位置
     */
    public int getBeginPos() {
        return mBegin;
    }

    public void getNextPageContents() {
        // When mEnd already equals mBufLen the page does not change, and mLastPage tells the
        // caller why.
        mLastPage = mEnd >= mBufLen;
        if (mLastPage)
            return;
        mBegin = mEnd;
        pageDown();
    }

    public void getPrePageContents() {
        // At mStart the page stays where it is and mFirstPage reports it; otherwise the new page
        // is the one that ends exactly at the current mBegin.
        mFirstPage = mBegin <= mStart;
        if (mFirstPage)
            return;
        mBegin = pageUpStart(mBegin);
        pageDown();
    }

    public boolean isFirstPage() {
        return mFirstPage;
    }

    public boolean isLastPage() {
        return mLastPage;
    }

    /**
     * 设置改变后重新排版并绘制当前页
     */
    public void invalidateContent() {
        if (mBuf != null) {
            // After a size or spacing change the old mBegin can fall in the middle of a line under
            // the new wrap, so it is moved back to that line's start before the page is laid out
            // again.
            mBegin = lineStartOf(mBegin);
            pageDown();
        }
        drawContentsToBmp();
    }

    public void drawContentsToBmp() {
        Canvas c = mCanvas;
        // The background is painted even before a file is open, so an empty page still shows the
        // chosen colour.
        c.drawColor(BG_COLORS[mColorIndex]);
        if (mBuf == null)
            return;
        // The title is the chapter name, else the book name, else nothing is drawn.
        String title = mChapter != null ? mChapter.chapterName : mBook != null ? mBook.articlename : null;
        if (title != null)
            c.drawText(title, mMargin, mMargin + mTitlePaint.getTextSize(), mTitlePaint);
        for (int i = 0; i < mLines.size(); i++) {
            int col = i / mLinesPerCol;
            int row = i % mLinesPerCol;
            float x = mMargin + col * (mColWidth + mMargin);
            // drawText positions text by its baseline, so the text size is added to put each
            // line's glyphs below the top of its row.
            float y = mContentTop + row * mLineHeight + mPaint.getTextSize();
            c.drawText(mLines.get(i), x, y, mPaint);
        }
    }

    /**
     * 重新读取单双页和背景
     */
    public void setBgBmp() {
        mSingle = mSpDataUtil.getBooleanValue(Constant.PREFERENCE_SINGLE);
        // The modulo keeps a stored index inside the four colours; a saved 5, for example, becomes
        // 1.
        mColorIndex = getPreferences().getInt(Constant.PREFERENCE_KEY_COLOR_INDEX, 0) % BG_COLORS.length;
        applySettings();
    }

    /**
     * 换下一种背景
     */
    public void changeBgBmp() {
        // Cycles through 0, 1, 2, 3 and back to 0, and saves the choice.
        mColorIndex = (mColorIndex + 1) % BG_COLORS.length;
        getPreferences().edit().putInt(Constant.PREFERENCE_KEY_COLOR_INDEX, mColorIndex).apply();
        applySettings();
    }

    public void addFontSize() {
        // For example, 30 goes to 32 and 32 stays at 32; reduceFontSize mirrors this down to 12.
        setFontSize(Math.min(FONT_SIZE_MAX, mFontSize + 2));
    }

    public void reduceFontSize() {
        setFontSize(Math.max(FONT_SIZE_MIN, mFontSize - 2));
    }

    public void addLineSpace() {
        setLineSpace(Math.min(LINE_SPACE_MAX, mLineSpace + 2));
    }

    public void reduceLineSpace() {
        setLineSpace(Math.max(LINE_SPACE_MIN, mLineSpace - 2));
    }

    /**
     * The setters save the value and recompute the metrics but do not lay out again; the page is
     * re-laid out only when invalidateContent is called.
     */
    private void setFontSize(int size) {
        mFontSize = size;
        getPreferences().edit().putInt(Constant.PREFERENCE_KEY_FONT_SIZE, size).apply();
        applySettings();
    }

    private void setLineSpace(int space) {
        mLineSpace = space;
        getPreferences().edit().putInt(Constant.PREFERENCE_KEY_LINE_SPACE, space).apply();
        applySettings();
    }

    private SharedPreferences getPreferences() {
        return mSpDataUtil.getSharedPreferences();
    }

    /**
     * 按字号、行距、单双页算出排版参数
     */
    private void applySettings() {
        // density converts dp values (margin, line space) and scaledDensity converts sp values
        // (font sizes) into pixels.
        float density = mContext.getResources().getDisplayMetrics().density;
        float scaled = mContext.getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(mFontSize * scaled);
        mPaint.setColor(TEXT_COLORS[mColorIndex]);
        mTitlePaint.setTextSize(TITLE_SIZE * scaled);
        mTitlePaint.setColor(TEXT_COLORS[mColorIndex]);
        mMargin = MARGIN * density;
        // Text starts below the title, at one and a half margins plus the title text size.
        mContentTop = mMargin * 1.5f + mTitlePaint.getTextSize();
        float lineSpace = mLineSpace * density;
        mLineHeight = mPaint.getTextSize() + lineSpace;
        // A column holds n lines when n line heights minus one line space fit between mContentTop
        // and the bottom margin, since the last line needs no space after it; at least one line is
        // kept. For example, height 1000, margin 45, top 120, text 54 and space 24 give
        // (1000-45-120+24)/78 = 11 lines.
        mLinesPerCol = Math.max(1, (int) ((mHeight - mMargin - mContentTop + lineSpace) / mLineHeight));
        mCols = mSingle ? 1 : 2;
        // The width left after mCols+1 margins is split evenly: 1080 pixels wide with a margin of
        // 45 and 2 columns gives (1080-135)/2 = 472.5.
        mColWidth = (mWidth - mMargin * (mCols + 1)) / mCols;
    }

    /**
     * 从mBegin排出一页，得到mEnd
     */
    private void pageDown() {
        // Takes one paragraph at a time. When the page fills in the middle of a paragraph, mEnd
        // becomes the byte start of the first line that did not fit, so the next page resumes
        // exactly there.
        mLines.clear();
        int max = mLinesPerCol * mCols;
        int pos = mBegin;
        List<Integer> starts = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        while (mLines.size() < max && pos < mBufLen) {
            starts.clear();
            texts.clear();
            int end = paragraphLines(pos, starts, texts);
            int i = 0;
            for (; i < texts.size() && mLines.size() < max; i++)
                mLines.add(texts.get(i));
            pos = i < texts.size() ? starts.get(i) : end;
        }
        mEnd = pos;
    }

    /**
     * 结束于end的那一页的开始位置
     */
    private int pageUpStart(int end) {
        // Walks paragraphs backwards from end and counts wrapped lines that start before end, last
        // to first, until a page's worth is found; the earliest counted line start is the result.
        // If mStart is reached first, the result is the first paragraph's start, which is mStart.
        int max = mLinesPerCol * mCols;
        int count = 0;
        int start = end;
        int pos = end;
        List<Integer> starts = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        while (count < max && pos > mStart) {
            // pos - 1 makes a pos sitting on a paragraph boundary step into the paragraph before
            // it.
            int paraStart = paragraphStart(pos - 1);
            starts.clear();
            texts.clear();
            paragraphLines(paraStart, starts, texts);
            for (int i = starts.size() - 1; i >= 0 && count < max; i--) {
                // Only lines that begin before pos are counted, so a paragraph split across the
                // page boundary adds just the part above it.
                if (starts.get(i) < pos) {
                    start = starts.get(i);
                    count++;
                }
            }
            pos = paraStart;
        }
        return start;
    }

    /**
     * pos所在行的开始位置（pos可以落在一个字的中间）
     */
    private int lineStartOf(int pos) {
        // Clamps pos into the buffer; any position at or before mStart then maps straight to
        // mStart.
        if (pos >= mBufLen)
            pos = mBufLen - 1;
        if (pos <= mStart)
            return mStart;
        int paraStart = paragraphStart(pos);
        List<Integer> starts = new ArrayList<>();
        paragraphLines(paraStart, starts, new ArrayList<String>());
        int start = paraStart;
        // Keeps the last line start that is not after pos: with line starts 100, 160 and 220 and
        // pos 200, the result is 160.
        for (int s : starts) {
            if (s <= pos)
                start = s;
        }
        return start;
    }

    /**
     * 包含pos这个字节的段落的开始位置
     */
    private int paragraphStart(int pos) {
        // Scans back to the byte just after the previous newline, stopping at mStart.
        while (pos > mStart && mBuf[pos - 1] != '\n')
            pos--;
        return pos;
    }

    /**
     * 把从start（行首）到段尾的文字折成行，记下每行的开始位置和文字
     *
     * @return 段尾（下一段的开始位置）
     */
    private int paragraphLines(int start, List<Integer> starts, List<String> texts) {
        // end ends up just past the paragraph's newline byte, or at mBufLen for a final paragraph
        // that has none.
        int end = start;
        while (end < mBufLen && mBuf[end++] != '\n') ;
        String para = decode(start, end);
        int pos = start;
        // The loop body runs at least once, so an empty paragraph still gives one empty line and a
        // blank line takes up a row.
        do {
            int n = breakLine(para);
            String line = para.substring(0, n);
            starts.add(pos);
            texts.add(line);
            para = para.substring(n);
            // The next line starts at this line's start plus its re-encoded byte length, capped at
            // end; for example, 20 two-byte GBK characters move pos by 40. After the last piece,
            // pos becomes end, which skips the newline bytes that were stripped from the text.
            pos = para.length() == 0 ? end : Math.min(end, pos + encodedLength(line));
        } while (para.length() > 0);
        return end;
    }

    /**
     * 一行能放下的字数（用measureText量）
     */
    private int breakLine(String para) {
        if (para.length() == 0)
            return 0;
        // Binary search for the longest prefix whose width fits mColWidth. At least one character
        // is always taken, even if it is too wide, so the wrapping loop always moves forward.
        int lo = 1, hi = para.length();
        while (lo < hi) {
            // Rounding the midpoint up means lo = mid still makes progress when hi is lo + 1.
            int mid = (lo + hi + 1) / 2;
            if (mPaint.measureText(para, 0, mid) <= mColWidth)
                lo = mid;
            else
                hi = mid - 1;
        }
        // Stops a line from ending between the two halves of a surrogate pair: it steps back one
        // char, or, when the line would be just the high surrogate, takes both halves.
        if (lo < para.length() && Character.isHighSurrogate(para.charAt(lo - 1)))
            lo = lo > 1 ? lo - 1 : lo + 1;
        return lo;
    }

    private String decode(int start, int end) {
        String s;
        try {
            // Falls back to the platform default charset when the detected charset name is not
            // supported.
            s = new String(mBuf, start, end - start, mCharset);
        } catch (UnsupportedEncodingException e) {
            s = new String(mBuf, start, end - start);
        }
        int len = s.length();
        // Strips the trailing newline and carriage returns so they are neither measured nor drawn.
        while (len > 0 && (s.charAt(len - 1) == '\n' || s.charAt(len - 1) == '\r'))
            len--;
        return s.substring(0, len);
    }

    /**
     * Uses the same charset as decode, so byte lengths computed from line text match the offsets
     * in mBuf.
     */
    private int encodedLength(String s) {
        try {
            return s.getBytes(mCharset).length;
        } catch (UnsupportedEncodingException e) {
            return s.getBytes().length;
        }
    }
}
