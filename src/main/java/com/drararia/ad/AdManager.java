/*
 * Fetches ad-position data from the server, merges it into the local database and reports back
 * through the event bus. init must run first, because it alone creates the instance and opens the
 * database; until then getInstance returns null. requestAd sends the request and saveAds merges
 * the reply. Only after that is the requester told to read the stored ads with getAdById. The
 * remaining methods write back single columns (display count, download id, status) as an ad is
 * shown, clicked and downloaded.
 */
package com.drararia.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drararia.ad.bean.AdItem;
import com.drararia.ad.bean.Ads;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.download.DownloadUtils;

import java.util.List;

import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 广告管理：请求广告位的广告并存入数据库，结果以 "adResult" 事件发给请求者
 */
public class AdManager {

    private static AdManager instance;
    private DbManager db;

    private AdManager(Context context) {
        db = ConfigByDrararia.getDbManager(context);
    }

    /**
     * 由 Application 调用
     */
    public static void init(Context context) {
        instance = new AdManager(context);
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 请求广告位的广告；成功与否都向 requester 发送 "adResult"（主线程），请求者再用 getAdById 取广告
     */
    public void requestAd(final Object requester, int[] adIds) {
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.postFromJson().url(Constant.AD_URL).putParams("adPositionId", adIds);
        builder.build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                // Errors still post adResult, so the requester is never left waiting. The
                // requester is passed as the tag, so only that registered instance is called, on
                // the main thread, with no arguments.
                RxBus.get().post("adResult", requester, true);
            }

            @Override
            public void onResponse(int code, Object data) {
                // A reply that is not a list is ignored, and a database failure is only logged. In
                // both cases adResult is still posted, so getAdById may then return old data or
                // nothing.
                if (data instanceof List) {
                    try {
                        saveAds((List<Ads>) data);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                RxBus.get().post("adResult", requester, true);
            }
        }, Ads.class);
    }

    /**
     * 保存服务器返回的广告，保留本地的展示次数和下载状态
     */
    private void saveAds(List<Ads> list) throws DbException {
        for (Ads ads : list) {
            // Matches the stored row by server id. Copying its dbId makes saveOrUpdate overwrite
            // that row instead of adding a new one, and copying loaclCount keeps the local display
            // count instead of the server's value.
            Ads old = db.selector(Ads.class).where("adId", "=", ads.id).findFirst();
            if (old != null) {
                ads.dbId = old.dbId;
                ads.loaclCount = old.loaclCount;
            }
            db.saveOrUpdate(ads);
            // Stored items that are no longer in the server list are deleted. Items still present
            // take the stored dbId, downloadId and status, so a pending or finished download
            // survives the refresh. Example: stored 7 and 9, server 9 and 12 gives 9 updated, 12
            // added and 7 deleted.
            List<AdItem> oldItems = db.selector(AdItem.class).where("adsId", "=", ads.id).findAll();
            if (oldItems != null) {
                for (AdItem oldItem : oldItems) {
                    AdItem item = null;
                    if (ads.ads != null) {
                        for (AdItem serverItem : ads.ads) {
                            if (serverItem.id == oldItem.id) {
                                item = serverItem;
                            }
                        }
                    }
                    if (item == null) {
                        db.delete(oldItem);
                    } else {
                        item.dbId = oldItem.dbId;
                        item.downloadId = oldItem.downloadId;
                        item.status = oldItem.status;
                    }
                }
            }
            if (ads.ads != null) {
                for (AdItem item : ads.ads) {
                    // adsId links each item to its ad, which is the key getAdById uses to load the
                    // items.
                    item.adsId = ads.id;
                    db.saveOrUpdate(item);
                }
            }
        }
    }

    /**
     * 取广告位的广告（含广告条目），没有时返回 null
     */
    public Ads getAdById(int adId) {
        try {
            // A database error returns null, the same as a missing ad.
            Ads ads = db.selector(Ads.class).where("adId", "=", adId).findFirst();
            if (ads != null) {
                ads.ads = db.selector(AdItem.class).where("adsId", "=", adId).findAll();
            }
            return ads;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存展示次数
     */
    public void updateAdS(Ads ads) {
        try {
            db.update(ads, "loaclCount");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击广告：下载类(type 1)下载安装包，其它打开广告链接
     */
    public void startAdActivity(Context context, int adId, AdItem item) {
        if (item.type == 1) {
            DownloadUtils.getInstance().startDownload(item);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 保存下载任务id
     */
    public void updateAdItem(AdItem adItem) {
        try {
            db.update(adItem, "downloadId");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载任务结束，更新对应广告条目的状态
     */
    public void updateAdItem(long downloadId, int status) {
        try {
            AdItem item = db.selector(AdItem.class).where("downloadId", "=", downloadId).findFirst();
            if (item != null) {
                item.status = status;
                db.update(item, "status");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
