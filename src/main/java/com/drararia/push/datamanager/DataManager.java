/*
 * Process-wide singleton holding the app's data state. It keeps the installed-app scan, the
 * downloading and finished download lists, download listeners and an appId-keyed detail cache.
 * Construction registers with RxBus and seeds the finished list from database rows whose file is
 * still on disk. A server lookup travels as three bus events: getAppinfoForServer posts
 * "requestAppInfo", which does the HTTP POST and posts "sendSuccessResult" or "sendErrorResult" to
 * reach the ResultCallback. setAppinfoStatu then merges download and install state into the server
 * results.
 */
package com.drararia.push.datamanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.bus.BusMethad;
import com.bus.RxBus;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.download.DownloadListner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Non-system installed apps from scannerInstalledApp; setAppinfoStatu compares versions
     * against these.
     */
    public ArrayList<AppInfo> appList = new ArrayList<>();
    public List<AppInfo> systemApp = new ArrayList<>();
    private static DataManager mInstance;
    private Context mContext;

    //下载监听
    private List<DownloadListner> downListeners = new ArrayList<>();
    //app详情缓存
    private HashMap<String,AppInfo> appInfoCach = new HashMap<>();
    //下载中与下载完成的应用详情缓存
    private List<AppInfo> downloadingData = new ArrayList<>();
    /**
     * Seeded in initData from database rows and appended by addAppToDownFinish.
     */
    private List<AppInfo> downFinishData = new ArrayList<>();

    private DataManager(Context context){
        mContext = context;
        RxBus.get().register(this);
        initData();
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public synchronized static DataManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new DataManager(context);
        }
        return mInstance;
    }

    private void initData(){
        scannerInstalledApp();
        //滤出下载完成或者正在下载的
        AppInfoDb db = AppInfoDb.getInstance(mContext);
        // Matches rows whose state is 0, DownFinish, Downloading or Wait. Every kept row goes into
        // downFinishData, including Downloading and Wait ones.
        List<AppInfo> historyTasks = db.findAppInfo("state IN (?,?,?,?) ",
                new String[]{"0",AppInfo.DownState.DownFinish+"",
                        AppInfo.DownState.Downloading+"",AppInfo.DownState.Wait +""},
                AppInfo.class);
        if(historyTasks != null && historyTasks.size() > 0){
            for (AppInfo appInfo : historyTasks) {
                // Rows whose saved file no longer exists are dropped.
                if(new File(appInfo.filePath).exists()) {
                    downFinishData.add(appInfo);
                }
            }
        }
    }

    /**
     * 返回系统应用列表,为空时重新扫描已安装应用
     * @return
     */
    public List<AppInfo> getSystemApp() {
        // The rescan also appends to appList.
        if(systemApp.size() <= 0){
            scannerInstalledApp();
        }
        return systemApp;
    }

    private void scannerInstalledApp(){
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packages.size();i++) {
            PackageInfo packageInfo = packages.get(i);
            AppInfo tmpInfo =new AppInfo();
            try {
                tmpInfo.title = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                tmpInfo.packageName = packageInfo.packageName;
                tmpInfo.versionName = packageInfo.versionName;
                tmpInfo.versionCode = packageInfo.versionCode;
                // Apps without the FLAG_SYSTEM bit count as user-installed.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appList.add(tmpInfo);//如果非系统程序，则添加至appList
                }else {
                    systemApp.add(tmpInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * With no ids, the call fails at once with code 500 if a callback exists, or does nothing
     * otherwise. The ids go out as a JSON array under "appId".
     */
    public void getAppinfoForServer(String[] appIds,ResultCallback callback){
        if(appIds != null && appIds.length > 0) {
            JSONArray idArray = new JSONArray();
            for (String id : appIds) {
                idArray.put(id);
            }
            Map<String,Object> params = new HashMap<>();
            params.put("appId",idArray);
            RxBus.get().post("requestAppInfo",false,ConfigByDrararia.APPDETAIL,params,callback);
        }else if(callback != null){
            callback.onError(500,"参数错误");
        }
    }

    @BusMethad(id = "requestAppInfo")
    private void requestAppInfo(Object ... params){
        String url = (String) params[0];
        Map<String,Object> p = (Map<String, Object>) params[1];
        ResultCallback callback = (ResultCallback) params[2];
        HttpUtils.ResponseObj obj = HttpUtils.httpPost(url,p);
        // Any status other than 200 is reported as a network error carrying that status.
        if(obj.code == 200){
            try {
                JSONObject resultObj = new JSONObject(obj.result);
                String appDetailList = resultObj.optString("appDetailList");
                // The server list sits as text under "appDetailList" and is parsed into AppInfo
                // objects by fastjson.
                List<AppInfo> result = JSON.parseArray(appDetailList, AppInfo.class);
                RxBus.get().post("sendSuccessResult",true,obj.code,result,callback);
            } catch (JSONException e) {
                e.printStackTrace();
                RxBus.get().post("sendErrorResult",true,obj.code,"解析错误",callback);
            }
        }else{
            RxBus.get().post("sendErrorResult",true,obj.code,"网络错误",callback);
        }
    }

    @BusMethad(id = "sendSuccessResult")
    private void sendSuccessResult(Object ...params){
        int code = (int)params[0];
        Object object = params[1];
        ResultCallback callback = (ResultCallback) params[2];
        callback.onSuccess(code,object);
    }

    @BusMethad(id = "sendErrorResult")
    private void sendErrorResult(Object ...params){
        int code = (int)params[0];
        String error = (String)params[1];
        ResultCallback callback = (ResultCallback) params[2];
        callback.onError(code, error);
    }

    //127下载完成 126没下载 128下载出错 129正在安装
    //更新所有状态,首先,更新正在安装,下载的,和下载完成的状态
    //更新所有已安装的应用,以软件包名和版本号判断
    public void setAppinfoStatu(List<AppInfo> infos,int pushId){
        List<AppInfo> temp =new ArrayList<>();
        temp.addAll(infos);
        for(AppInfo info :temp){
            if(!downFinishData.contains(info) && !downloadingData.contains(info)) continue;
            AppInfo tempInfo = getAppInfoByIdFormFD(info.appId);
            if(tempInfo == null) continue;
            info.state = tempInfo.state;
            info.filePath = tempInfo.filePath;
        }
        for(AppInfo existApp : appList){
            for(AppInfo info : infos){
                info.pushId = pushId;
                if(existApp.packageName.equals(info.packageName)) {
                    if (existApp.versionCode < info.versionCode) {
                        info.state = AppInfo.DownState.Update;
                    }else {
                        info.state = AppInfo.DownState.InstallFinish;
                    }
                }
            }
        }
    }

    /**
     * Finished downloads are checked before downloading ones, and the first appId match wins.
     */
    private AppInfo getAppInfoByIdFormFD(String appId){
        for(AppInfo info :downFinishData){
            if(!appId.equals(info.appId)) continue;
            return info;
        }
        for(AppInfo info :downloadingData){
            if(!appId.equals(info.appId)) continue;
            return info;
        }
        return null;
    }

    /**
     * Same order as getAppInfoByIdFormFD, but matched on packageName.
     */
    public AppInfo getAppInfoByIdFormPackageName(String packageName){
        for(AppInfo info :downFinishData){
            if(!packageName.equals(info.packageName)) continue;
            return info;
        }
        for(AppInfo info :downloadingData){
            if(!packageName.equals(info.packageName)) continue;
            return info;
        }
        return null;
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void notif(AppInfo app){
        if(downListeners.size() > 0){
            for(DownloadListner listner :downListeners){
                listner.stateChange(app);
            }
        }
    }

    public void addDownListener(DownloadListner listner){
        // Duplicates are detected with the listener's equals.
        if(!downListeners.contains(listner)) downListeners.add(listner);
    }

    public void removeListener(DownloadListner listner){
        if(downListeners.contains(listner)) downListeners.remove(listner);
    }

    public List<DownloadListner> getDownListeners() {
        return downListeners;
    }

    /**
     * Removes every entry equal to appInfo, meaning the same package and appId. The iterator's
     * remove allows this during the loop.
     */
    public void removeByDownloading(AppInfo appInfo){
        Iterator<AppInfo> infoIterator = getDownloadingData().iterator();
        while (infoIterator.hasNext()){
            AppInfo info = infoIterator.next();
            if(!info.equals(appInfo)) continue;
            infoIterator.remove();
        }
    }

    /**
     * Returns false, changing nothing, when the app is already downloading or finished.
     */
    public boolean addDownData(AppInfo appInfo){
        if(getDownloadingData().contains(appInfo) || getDownFinishData().contains(appInfo)) return false;
        getDownloadingData().add(appInfo);
        return true;
    }



    /**
     * Returns the first entry with that taskId; unstarted tasks share the default -1.
     */
    public AppInfo findAppByTaskId(List<AppInfo> appInfos,long id){
        for(AppInfo info :appInfos){
            if(info.taskId == id) return info;
        }
        return null;
    }

    /**
     * Returns the live list, so callers change the manager's state directly.
     */
    public List<AppInfo> getDownloadingData(){
        return downloadingData;
    }

    public List<AppInfo> getDownFinishData(){
        return downFinishData;
    }

    /**
     * Appends without a duplicate check and leaves downloadingData untouched.
     */
    public void addAppToDownFinish(AppInfo appInfo){
        downFinishData.add(appInfo);
    }

    public void putAppinfoToCache(AppInfo info){
        // A later entry with the same appId replaces the earlier one.
        appInfoCach.put(info.appId,info);
    }

    public void putAppinfoToCache(List<AppInfo> infos){
        for(AppInfo info : infos){
            putAppinfoToCache(info);
        }
    }

    /**
     * Scans the entries comparing keys with equals; returns null when none match.
     */
    public AppInfo getAppInfoCachById(String id){
        Iterator<Map.Entry<String, AppInfo>> iterator = appInfoCach.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, AppInfo> entry = iterator.next();
            if(entry.getKey().equals(id)) return entry.getValue();
        }
        return null;
    }
}
