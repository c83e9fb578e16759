/*
 * Shows one app's details (icon, backdrop, rating, size and download count, description,
 * screenshots and recommended apps) and drives its download, install and open actions. onCreate
 * works out the app id from the intent or saved state, binds the views, creates a main-thread
 * Handler, registers with DataManager as a download listener, and then loads the AppInfo from the
 * cache or the server. Once loaded, the header and screenshots are filled in, and a second server
 * fetch builds one row per recommended app, each tracked in holders. Each state change is posted
 * as an UPDATEPBCODE message, and updateDtateUI applies it to the main button and progress bar or
 * to the matching recommendation row.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.datamanager.ResultCallback;
import com.drararia.push.download.DownloadListner;
import com.drararia.push.download.DownloadUtils;
import com.drararia.push.popuwindow.ScreenShotsPopu;
import com.drararia.push.utils.ApkUtils;
import com.drararia.push.utils.LogUtil;
import com.drararia.push.view.ScreenShotHorizontalScrollView;
import com.drararia.push.view.ScreenShotsImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the screenshots, back, download, cancel and description
 * views, and as the DownloadListner that DataManager calls back through stateChange.
 */
public class AppDetailActivity extends BaseActivity implements OnClickListener, DownloadListner {

    /**
     * The only message code the handler acts on; any other what value is ignored.
     */
    private final static int UPDATEPBCODE = 8;
    private static final int WRITESDCARD_CODE = 7;
    private static final int READSDCARD_CODE = 9;
    // 内容布局
    private LinearLayout detailLayout, progressLayout, mRecommend;
    private NestedScrollView scrollView;
    private TextView tvDetail, sizeAndDowncount, tvMore, download, percentage,
            title, downState;
    private ProgressBar pb;
    // 截图浏览
    private ScreenShotHorizontalScrollView horizontalScrollView = null;
    private ImageView backdrop, icon;
    private RatingBar xing;
    /**
     * Created in onCreate only when an app id exists, and it must exist before any AppInfo is
     * rendered, because setTitleInfo, setRecommend and stateChange all post through it.
     */
    private Handler handler;
    // 参数
    private String appId = "";
    /**
     * Defaults to 0 when absent; it is passed to setAppinfoStatu together with each fetched list.
     */
    private int pushId;
    /**
     * mAppInfo is the app shown on this screen; updateDtateUI does nothing while it is still null.
     */
    private AppInfo mAppInfo, tempDown;
    private DataManager dataManager;
    private DownloadUtils downloadUtils;
    private Button cancelDown;
    private View appBar;
    private TextView barName;
    private Button back;
    /**
     * The position of each holder in this list equals the tag set on its row's views, so click
     * handlers can index straight into it.
     */
    private List<RecommViewHolder> holders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_app_detail);
        Intent intent = getIntent();
        // A restored state is read first, and the intent below can override it: a non-empty intent
        // id wins, and pushId is taken from the intent whenever an intent is present.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString(DATA1);
            pushId = savedInstanceState.getInt(DATA_3, 0);
        }
        setIsShowLoad(true);
        String id = "";
        if (intent != null) {
            id = intent.getStringExtra(DATA1);
            pushId = intent.getIntExtra(DATA_3, 0);
        }
        // With no id from either source there is nothing to load, so an error view is shown and
        // the handler, managers and listener are never set up.
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(appId)) {
            showErrorView(R.drawable.empt, "数据异常", false);
        } else {
            if (!TextUtils.isEmpty(id))
                appId = id;
            initView();
            // The Handler is bound to the main thread's looper, so messages posted from download
            // callbacks are applied to views on the UI thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case UPDATEPBCODE:
                            updateDtateUI((AppInfo) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            };
            dataManager = DataManager.getInstance(this);
            downloadUtils = DownloadUtils.getInstance(this);
            // Registered before the first load so that state changes arriving during loading reach
            // stateChange; onDestroy removes it again.
            dataManager.addDownListener(this);
            getCurrentAppInfo();
        }
    }

    @Override
    protected void tryAgain() {
        getCurrentAppInfo();
    }

    /**
     * Uses the cached AppInfo when there is one, such as an entry put there by a recommendation
     * click; otherwise asks the server for a single-element id array and uses the first result.
     */
    private void getCurrentAppInfo() {
        AppInfo temp = dataManager.getAppInfoCachById(appId);
        if (temp != null) {
            mAppInfo = temp;
            setCurrentInfoView();
        } else {
            dataManager.getAppinfoForServer(new String[]{appId}, new ResultCallback() {
                @Override
                public void onError(int code, String msg) {
                    showErrorView();
                }

                @Override
                public void onSuccess(int code, Object result) {
                    try {
                        List<AppInfo> infos = (List<AppInfo>) result;
                        // An empty or null list leaves the loading state and views untouched; only
                        // a failed cast or rendering exception switches to the error view.
                        if (infos != null && infos.size() > 0) {
                            dataManager.setAppinfoStatu(infos, pushId);
                            mAppInfo = infos.get(0);
                            setCurrentInfoView();
                        }
                    } catch (Exception e) {
                        LogUtil.i(e.getLocalizedMessage(), e);
                        showErrorView(R.drawable.empt, "数据异常", false);
                    }
                    LogUtil.i(result.toString());
                }
            });
        }
    }

    /**
     * Rendering order: the header also posts the first state update, screenshots come next, the
     * loading indicator is hidden, and recommendations are fetched only when the app lists
     * recommend ids.
     */
    private void setCurrentInfoView() {
        setTitleInfo();
        setScreenShotsData();
        setIsShowLoad(false);
        if (mAppInfo.recommends != null && mAppInfo.recommends.length > 0) {
            initRecommedData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate, so a recreated activity can reload the same
        // app even when the intent has no id.
        outState.putString(DATA1, appId);
        outState.putInt(DATA_3, pushId);
    }

    /**
     * Binds every view once; the download, cancel, back and detail views all route to onClick in
     * this class.
     */
    private void initView() {
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        appBar = findViewById(R.id.appbar);
        back = (Button) findViewById(R.id.bt_back);
        back.setOnClickListener(this);
        barName = (TextView) findViewById(R.id.tv_barname);
        // The bar name is filled in by setTitleInfo but starts invisible.
        barName.setVisibility(View.INVISIBLE);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        icon = (ImageView) findViewById(R.id.iv_appicon);
        title = (TextView) findViewById(R.id.tv_title);
        xing = (RatingBar) findViewById(R.id.rb_xing);
        sizeAndDowncount = (TextView) findViewById(R.id.tv_size_down_count);

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        downState = (TextView) findViewById(R.id.tv_state);
        percentage = (TextView) findViewById(R.id.tv_percentage);
        pb = (ProgressBar) findViewById(R.id.pb);
        download = (TextView) findViewById(R.id.bt_down);
        cancelDown = (Button) findViewById(R.id.drararia_bt_cancel_down);
        download.setOnClickListener(this);
        cancelDown.setOnClickListener(this);

        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        detailLayout.setOnClickListener(this);
        tvDetail = (TextView) findViewById(R.id.details);
        tvMore = (TextView) findViewById(R.id.drararia_tv_more);
        horizontalScrollView = (ScreenShotHorizontalScrollView) findViewById(R.id.introduction_screen_shot_horizontalScrollView);
        mRecommend = (LinearLayout) findViewById(R.id.ll_recommend);
    }

    private void setTitleInfo() {
        barName.setText(mAppInfo.title);
        imageLoader.displayImage(mAppInfo.appIcon, icon, options);
        // The listener sets the loaded bitmap on the backdrop again once loading completes and
        // ignores the start, failure and cancel events.
        imageLoader.displayImage(mAppInfo.backgroundIcon, backdrop, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    backdrop.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        title.setText(mAppInfo.title);
        // The cast truncates the score, so 4.7 becomes 4 before it reaches the rating bar.
        xing.setProgress((int) mAppInfo.score);
        // Size is turned into a readable unit by Formatter, and the download count is concatenated
        // into a string before both fill the two placeholders of the sizeAndDown resource.
        sizeAndDowncount.setText(String.format(getString(R.string.sizeAndDown), Formatter.formatFileSize(this, mAppInfo.size), "" + mAppInfo.downloadVl));
        tvDetail.setText(mAppInfo.description);
        // Short descriptions hide the "more" label, since there is nothing to expand.
        if (mAppInfo.description.length() < 80) {
            tvMore.setVisibility(View.GONE);
        }
        // Posts the current state instead of applying it directly, so the main button shows the
        // right label through the same path as later download updates.
        handler.sendMessage(handler.obtainMessage(UPDATEPBCODE, mAppInfo));
    }

    /**
     * Builds a fresh horizontal row of screenshot views and replaces whatever the scroll view held
     * before; a null screenshot list leaves the scroll view as it was.
     */
    private void setScreenShotsData() {
        // 定义一个线性布局来存放imageView
        final LinearLayout linearLayout = new LinearLayout(this);
        // 设置为横向排放
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (mAppInfo.screenshots != null) {
            for (int i = 0; i < mAppInfo.screenshots.size(); i++) {
                ScreenShotsImageView imageView = new ScreenShotsImageView(this);
                imageView.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.screen_shot_img_width), (int) getResources().getDimension(R.dimen.screen_shot_img_height)));
                int paddingleft = (int) getResources().getDimension(R.dimen.dip7);
                int padding = (int) getResources().getDimension(R.dimen.dip10);
                // Only the last image of a row of three or more gets right padding: with 3 shots,
                // index 2 gets padding on both sides, while with 2 shots, index 1 gets none on the
                // right.
                if (i == mAppInfo.screenshots.size() - 1 && mAppInfo.screenshots.size() >= 3) {
                    imageView.setPadding(paddingleft, padding, paddingleft, padding);
                } else {
                    imageView.setPadding(paddingleft, padding, 0, padding);
                }
                imageView.setScaleType(ScaleType.FIT_XY);
                imageView.setOnClickListener(this);
                // The index tag lets onClick open the screenshot popup at the tapped position.
                imageView.setTag(i);
                imageLoader.displayImage(mAppInfo.screenshots.get(i), imageView, options);
                linearLayout.addView(imageView);
            }
            horizontalScrollView.removeAllViews();
            horizontalScrollView.addView(linearLayout);
        }
    }


    /**
     * Fetches the recommended apps by their ids; on success the list is stored on
     * mAppInfo.recommendList and the rows are rebuilt.
     */
    private void initRecommedData() {
        dataManager.getAppinfoForServer(mAppInfo.recommends, new ResultCallback() {
            @Override
            public void onError(int code, String msg) {
                // On failure the rows are still rebuilt from whatever recommendList already holds,
                // which can clear them if it holds nothing.
                Toast.makeText(getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show();
                setRecommend();
            }

            @Override
            public void onSuccess(int code, Object result) {
                try {
                    List<AppInfo> infos = (List<AppInfo>) result;
                    if (infos != null && infos.size() > 0) {
                        // Passes the same pushId here as for the main app.
                        dataManager.setAppinfoStatu(infos, pushId);
                        mAppInfo.recommendList = infos;
                        setRecommend();
                    }
                } catch (Exception e) {
                    LogUtil.i(e.getLocalizedMessage(), e);
                    Toast.makeText(getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show();
                }
                LogUtil.i(result.toString());
            }
        });
    }

    /**
     * Clears both the holders and the child views before rebuilding, so repeated calls never leave
     * duplicate rows.
     */
    private void setRecommend() {
        if (holders == null) {
            holders = new ArrayList<>();
        } else {
            holders.clear();
        }
        mRecommend.removeAllViews();
        if (mAppInfo != null && mAppInfo.recommendList != null && mAppInfo.recommendList.size() > 0) {
            for (int i = 0; i < mAppInfo.recommendList.size(); i++) {
                AppInfo recommendInfo = mAppInfo.recommendList.get(i);
                View recommendView = View.inflate(this, R.layout.gridview_item, null);
                RecommViewHolder holder = new RecommViewHolder(recommendView, recommendInfo);

                // The tag i is the index this row's holder gets when it is appended below, so
                // holders.get(index) finds this row's AppInfo.
                holder.downBt.setTag(i);
                // Each row's label is set through the handler, so updateDtateUI finds the holder
                // only if it has been added to holders by the time the message runs.
                handler.sendMessage(handler.obtainMessage(UPDATEPBCODE, recommendInfo));
                holder.downBt.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag != null) {
                            int index = (int) tag;
                            AppInfo appInfo = holders.get(index).ainfo;
                            // Starts a download for apps not yet downloaded, needing an update, or
                            // after an error; opens installed apps; starts install for finished
                            // downloads; other states do nothing.
                            if (appInfo.state == AppInfo.DownState.NotDownload ||
                                    appInfo.state == AppInfo.DownState.Update ||
                                    appInfo.state == AppInfo.DownState.DownError) {
                                checiPermAndDown(appInfo);
                            } else if (appInfo.state == AppInfo.DownState.InstallFinish) {
                                // 打开app
                                ApkUtils.openApp(getApplicationContext(), appInfo.packageName);
                            } else if (appInfo.state == AppInfo.DownState.DownFinish) {
                                // 启动安装
                                ApkUtils.startInstall(getApplicationContext(), appInfo.filePath);
                            }
                        }
                    }
                });
                holder.icon.setTag(i);
                holder.icon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag != null) {
                            int index = (int) tag;
                            AppInfo appInfo = holders.get(index).ainfo;
                            // Putting the AppInfo in the cache first lets the new detail screen
                            // find it in getCurrentAppInfo without a server request.
                            dataManager.putAppinfoToCache(appInfo);
                            Intent intent = new Intent(AppDetailActivity.this, AppDetailActivity.class);
                            intent.putExtra(DATA1, appInfo.appId);
                            startActivity(intent);
                        }
                    }
                });
                mRecommend.addView(recommendView);
                holders.add(holder);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Screenshot views are checked by type before the id checks, because they are created in
        // code and are told apart by their tag.
        if (v instanceof ScreenShotsImageView) {// 截图
            int position = (int) v.getTag();
            ScreenShotsPopu shotsPopu = new ScreenShotsPopu(this, position,
                    mAppInfo.screenshots);
            shotsPopu.showPop();
        } else {
            int viewId = v.getId();
            if (viewId == R.id.bt_back) {
                finish();
            } else if (viewId == R.id.bt_down) {
                // The same state dispatch as a recommendation row, applied to the main app; both
                // results of checiPermAndDown show the progress layout.
                if (mAppInfo.state == AppInfo.DownState.NotDownload ||
                        mAppInfo.state == AppInfo.DownState.Update ||
                        mAppInfo.state == AppInfo.DownState.DownError) {
                    if (checiPermAndDown(mAppInfo)) {
                        setIsPrograss(true);
                    } else {
                        setIsPrograss(true);
                        download.setText(R.string.drararia_down);
                    }
                } else if (mAppInfo.state == AppInfo.DownState.InstallFinish) {
                    // 打开app
                    ApkUtils.openApp(getApplicationContext(), mAppInfo.packageName);
                } else if (mAppInfo.state == AppInfo.DownState.DownFinish) {
                    // 启动安装
                    ApkUtils.startInstall(getApplicationContext(), mAppInfo.filePath);
                }
            } else if (viewId == R.id.drararia_bt_cancel_down) {
                // After cancelling, the bar is reset to 0 and the download button comes back at
                // once, without waiting for a state callback.
                downloadUtils.cancelDownTask(mAppInfo);
                pb.setProgress(0);
                setIsPrograss(false);
            } else if (viewId == R.id.ll_detail) {
                // The tag records the expanded state: it starts null, so the first tap sets 0 and
                // expands to 50 lines with "more" hidden, the next sets 1 and collapses to 4
                // lines, and later taps alternate.
                if (tvDetail.getTag() != null && (int) tvDetail.getTag() != 1) {
                    tvDetail.setTag(1);
                    tvDetail.setMaxLines(4);
                    tvMore.setVisibility(View.VISIBLE);
                } else {
                    tvDetail.setTag(0);
                    tvDetail.setMaxLines(50);
                    tvMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows either the progress area with its cancel button or the download button, never both;
     * INVISIBLE keeps the progress area's space in the layout.
     */
    private void setIsPrograss(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            cancelDown.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
            cancelDown.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by DataManager for download state changes; the work is posted to the main-thread
     * handler.
     */
    @Override
    public void stateChange(AppInfo appinfo) {
        handler.sendMessage(handler.obtainMessage(UPDATEPBCODE, appinfo));
    }

    /**
     * One AppInfo can update both the main controls, when its id matches mAppInfo, and a
     * recommendation row whose holder has the same id.
     */
    private void updateDtateUI(AppInfo appInfo) {
        LogUtil.e("updateDtateUI");
        if (mAppInfo != null) {
            // Float division gives a fraction, e.g. 2,500,000 of 10,000,000 bytes is 0.25, and
            // 0.25 × 100 truncates to 25 percent.
            float progressF = (float) appInfo.downSize / (float) appInfo.size;
            int progress = (int) (progressF * 100);
            boolean current = appInfo.appId.equals(mAppInfo.appId);
            // Null when no recommendation row has this id, and then only the main controls can
            // change.
            RecommViewHolder holder = getHolderById(appInfo.appId);
            switch (appInfo.state) {
                case AppInfo.DownState.Downloading:
                    if (current) {
                        if (progressLayout.getVisibility() != View.VISIBLE) {
                            setIsPrograss(true);
                        }
                        // Before any bytes arrive, a plain "downloading" label is shown instead of
                        // "0 B/total".
                        if (appInfo.downSize <= 0) {
                            downState.setText(R.string.drararia_downloading);
                        } else {
                            downState.setText(Formatter.formatFileSize(this, appInfo.downSize) + "/" + Formatter.formatFileSize(this, appInfo.size));
                        }
                        percentage.setText(progress + "%");
                        pb.setProgress(progress);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_downloading);
                    }
                    break;
                case AppInfo.DownState.Update:
                    if (current) {
                        setIsPrograss(false);
                        download.setText(R.string.drararia_update);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_update);
                    }
                    break;
                case AppInfo.DownState.NotDownload:
                    if (current) {
                        setIsPrograss(false);
                        download.setText(R.string.drararia_down);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_down);
                    }
                    break;
                case AppInfo.DownState.DownFinish:
                    if (current) {
                        setIsPrograss(false);
                        download.setText(R.string.drararia_downfinish);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_downfinish);
                    }
                    break;
                case AppInfo.DownState.DownError:
                    if (current) {
                        setIsPrograss(false);
                        download.setText(R.string.drararia_down);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_down);
                    }
                    break;
                case AppInfo.DownState.Installing:
                    if (current) {
                        setIsPrograss(false);
                        download.setText(R.string.drararia_downfinish);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_downfinish);
                    }
                    break;
                case AppInfo.DownState.InstallFinish:
                    if (current) {
                        setIsPrograss(false);
                        download.setText(R.string.app_open);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.app_open);
                    }
                    break;
                case AppInfo.DownState.InstallError:
                    if (current) {
                        setIsPrograss(false);
                        download.setText(R.string.drararia_downfinish);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_downfinish);
                    }
                    break;
                // A paused task keeps the progress area visible and shows the waiting label
                // instead of a byte count.
                case AppInfo.DownState.Paused:
                    if (current) {
                        setIsPrograss(true);
                        downState.setText(R.string.drararia_waitedown);
                    }
                    if (holder != null) {
                        holder.downBt.setText(R.string.drararia_waitedown);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Queues the download with DownloadUtils and always returns true.
     */
    private boolean checiPermAndDown(AppInfo info) {
        downloadUtils.addDownTask(info);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for WRITESDCARD_CODE are handled; tempDown is cleared whether the
        // permission is granted or denied.
        if (requestCode == WRITESDCARD_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadUtils.addDownTask(tempDown);
                tempDown = null;
            } else {
                tempDown = null;
                Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the listener added in onCreate, where there was an app id.
        if (dataManager != null) {
            dataManager.removeListener(this);
        }
    }

    /**
     * Linear search that returns the first holder whose AppInfo id equals id, or null when there
     * are no holders or no match.
     */
    private RecommViewHolder getHolderById(String id) {
        if (holders != null && holders.size() > 0) {
            for (RecommViewHolder holder : holders) {
                if (id.equals(holder.ainfo.appId)) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Binds one recommendation row's views and fills its icon, size and title once, at
     * construction; later label changes come from updateDtateUI.
     */
    private class RecommViewHolder {
        public TextView title, size, downBt;
        public ImageView icon;
        public AppInfo ainfo;

        public RecommViewHolder(View view, AppInfo info) {
            ainfo = info;
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_name);
            size = (TextView) view.findViewById(R.id.tv_size);
            downBt = (TextView) view.findViewById(R.id.tv_down);
            imageLoader.displayImage(info.appIcon, icon, options);
            size.setText(Formatter.formatFileSize(getApplicationContext(), info.size));
            title.setText(info.title);
        }
    }
}
