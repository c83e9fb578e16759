/*
 * Maps one app record onto the "appinfo" table through the @Column annotations, with server
 * details (package, version, download URL, md5) next to local download progress (state, filePath,
 * downSize, taskId). The state field holds one of the DownState codes. DataManager keeps these
 * objects in lists and looks them up with contains and remove, so the equals rule below decides
 * which records count as the same app.
 */
package com.drararia.push.bean;

import com.drararia.analytics.db.Column;
import com.drararia.analytics.db.Table;

import java.util.Arrays;
import java.util.List;

@Table(name = "appinfo")
public class AppInfo {
    /**
     * Marked isId = true, so this column is the row's primary key rather than the server's appId.
     */
    @Column(isId = true,name = "id")
    public  int id;

    @Column(name = "appId")
    public  String appId = "";

    @Column(name = "pushId")
    public  int pushId = 0;

    @Column(name = "appIcon")
    public  String appIcon;

    @Column(name = "backgroundIcon")
    public  String backgroundIcon;

    @Column(name = "title")
    public  String title = "";

    @Column(name = "score")
    public  float score = 0f;

    @Column(name = "size")
    public  long size = 0;

    @Column(name = "downloadVl")
    public  int downloadVl = 0;

    @Column(name = "screenshot")
    public List<String> screenshots;

    @Column(name = "description")
    public  String description="";

    @Column(name = "packageName")
    public  String packageName="";

    @Column(name = "md5")
    public  String md5="";

    @Column(name = "downloadUrl")
    public  String downloadUrl="";

    @Column(name = "versionName")
    public  String versionName = "";

    @Column(name = "versionCode")
    public  int versionCode;

    @Column(name = "type")
    public  String type = "";

    @Column(name = "recommends")
    public  String[] recommends;
    //用于标识apk状态
    @Column(name = "state")
    public  int state = DownState.NotDownload;

    //用于存储下载地址
    @Column(name = "filePath")
    public  String filePath = "";

    //下载队列使用,用于记录下载的字节数长度
    @Column(name = "downSize")
    public int downSize = 0;

    //下载队列使用,用于记录下载的任务id
    @Column(name = "taskId")
    public long taskId = -1;

    public List<AppInfo> recommendList;

    @Override
    public boolean equals(Object o) {
        // Two records are equal when both packageName and appId match, whatever their id, state,
        // filePath or taskId. For example, a row loaded from the database and a fresh server copy
        // of the same app compare equal, which is what DataManager's list lookups rely on.
        return ((AppInfo) o).packageName.equals(packageName) && ((AppInfo) o).appId.equals(appId);
    }

    /**
     * Codes for the state field, running from 123 to 133. DataManager's startup query looks for
     * DownFinish, Downloading and Wait, and setAppinfoStatu assigns Update or InstallFinish from
     * the installed version.
     */
    public static class DownState{
        public static final int DownFinish = 127;
        public static final int NotDownload = 126;
        public static final int Downloading = 123;
        public static final int Update = 124;
        public static final int DownError = 128;
        public static final int Installing = 129;
        public static final int InstallFinish = 130;


        public static final int InstallError = 131;
        public static final int Wait = 132;
        //用户点击暂停时使用
        public static final int Paused = 133;
    }

    @Override
    public String toString() {
        // The text includes recommendList, so each nested AppInfo in it is printed through this
        // same method.
        return "AppInfo{" +
                "id=" + id +
                ", appId='" + appId + '\'' +
                ", appicon='" + appIcon + '\'' +
                ", backgroundIcon='" + backgroundIcon + '\'' +
                ", title='" + title + '\'' +
                ", score=" + score +
                ", size=" + size +
                ", downloadVl=" + downloadVl +
                ", screenshots=" + screenshots +
                ", description='" + description + '\'' +
                ", packgeName='" + packageName + '\'' +
                ", md5='" + md5 + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", type='" + type + '\'' +
                ", recommends=" + Arrays.toString(recommends) +
                ", state=" + state +
                ", filePath='" + filePath + '\'' +
                ", downSize=" + downSize +
                ", taskId=" + taskId +
                ", recommendList=" + recommendList +
                '}';
    }
}
