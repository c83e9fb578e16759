/*
 * Holds constants (status codes, update intervals, broadcast action strings, storage paths and
 * server endpoints) and static get/save pairs that all work on one private SharedPreferences file
 * named by CONFIGNAME. Each getter reads a single key and falls back to 0 or false when the key is
 * absent. Each save method writes synchronously with commit() and returns the value it was given,
 * so a caller can store and use a value in one expression. The preferences file is the only state
 * the pairs share, so they may be called in any order, and a read after a save sees the saved
 * value.
 */
package com.drararia.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class ConfigValue {
	// 初始化
	public final static int STUTA_DOWN = 0;
	// 图片下载
	public final static int STUTA_PICDOWN = 1;
	// 开始显示
	public final static int STUTA_SHOWFINISH = 2;
	//查看
	public final static int STUTA_LOOK = 5;
	
	
	//更新广告的间隔时间
	public final static long UPDATEINTEVAL = 24*60*60*1000;//广告更新间隔
	/**
	 * 1*60*10*1000 = 600,000 ms.
	 */
	public final static long UPDATEINTEVAR = 1*60*10*1000;//10分钟的更新间隔
	
	
	public static final String ACTION_UPDATETIME = "com.immt.action.updatetime";//更新时间的action

	/**
	 * Evaluated once when the class is initialized, so it holds the external storage path as it
	 * was at that moment.
	 */
	public final static String CONFIG_ICONPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "//image//";// 图片存放址
	public final static String ACTION_UPDATEADVERT = "com.immt.action.updateadvert";//更新广告的action
	public final static String SHOW_VIEW_ACTION="com.immt.showadvert";//显示广告的action
	public static final String ACTION_SETTINGALEMR = "com.immt.action.settingalemr";//设定闹钟的action
	
	/**
	 * A fixed absolute path assembled from File.separator; it is not derived from the running
	 * app's Context.
	 */
	public static final String CONFIG_DOWNLOADPATH_TMP = File.separator + "data"+ File.separator + "data"+ File.separator + "com.immt.advert"+ File.separator + "files" + File.separator;// /data/data/com.immt.advert/files/
	/**
	 * Also fixed at class initialization; the trailing separator lets callers append a file name
	 * directly.
	 */
	public static final String CONFIG_DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "ApkOL" + File.separator + "tem" + File.separator;
	
	
	/**
	 * Name of the preferences file that every getter and save method below opens with
	 * MODE_PRIVATE.
	 */
	public static final String CONFIGNAME = "config";
	/**
	 * Keys inside the CONFIGNAME file; all of them except ISFASTUPDATE have a getter/save pair in
	 * this class.
	 */
	public final static String LASTTIME = "lasttime";//上次更新数据的时间
	public final static String LASTMONTH ="lastmonth";//上个月的毫秒计数
	public final static String LASTDAY="lastDay";//上次刷新每天标志的时间
	public final static String TEDAYSHOWNUM = "tedayshownum";//今天广告显示的计数
	public final static String ISFASTUPDATE="isfastupdate";//是否是新安装
	public final static String TEDAYRETRY="tedayretry";//访问的同一个网络错误的次数
	public final static String TEDAYISUPDATE="tedayisupdate";//今天是否接受了至少一天广告刷新
	public final static String ISIMMEDIATELY="isimmediately";//是否是马上更新
	
	public static final String INTENT_NUMBER="phonenumber";
	
	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static int MAXRETRY=3;
	
	/**
	 * Not final, but ADVERTURL and SOFTDETAIL are concatenated from it once during class
	 * initialization, so reassigning WEB_URL later leaves them unchanged.
	 */
	public static  String WEB_URL = "http://market.example:8880/market/servlet/";
	/**
	 * Ends with "enChannel=", so the channel value is meant to be appended to this string.
	 */
	public static  String ADVERTURL = WEB_URL+"ExtendListServlet?newid=4&f=2&typeid=18&enChannel="; //取广告列表的地址
	public static String SOFTDETAIL = WEB_URL+"/ExtendDetailServlet/";//广告详情页
	public static  String ADVERTCONFIG="http://ad.example/mobilead/AdTelServlet?";
	public static final String KEY="CHANGEME";//PAGEKEY
	
	/**
	 * Returns 0 when no time has been saved yet.
	 */
	public static long getLasttTime(Context con) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		return pre.getLong(LASTTIME, 0);
	}

	/**
	 * commit() blocks until the write is stored; its boolean result is ignored and the argument is
	 * returned whether or not the write succeeded.
	 */
	public static long sevaLasttTimer(Context con, long time) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		pre.edit().putLong(LASTTIME, time).commit();
		return time;
	}

	
	public static long getLastDayTime(Context con) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		return pre.getLong(LASTDAY, 0);
	}

	public static long sevaLastDayTimer(Context con, long time) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		pre.edit().putLong(LASTDAY, time).commit();
		return time;
	}
	
	
	/**
	 * Shares the 0 default with the other long getters, so "never saved" and a stored 0 look the
	 * same.
	 */
	public static long getMonth(Context con) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		return pre.getLong(LASTMONTH, 0);
	}

	public static long sevaMonth(Context con, long time) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		pre.edit().putLong(LASTMONTH, time).commit();
		return time;
	}

	
	/**
	 * Defaults to 0 when no count has been saved.
	 */
	public static int getTedayshownum(Context con) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		return pre.getInt(TEDAYSHOWNUM, 0);
	}

	public static int sevaTedayshownum(Context con, int value) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		pre.edit().putInt(TEDAYSHOWNUM, value).commit();
		return value;
	}
	
	
	
	
	/**
	 * Defaults to false when the flag has never been saved.
	 */
	public static boolean getTedayIsupdate(Context con) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		return pre.getBoolean(TEDAYISUPDATE, false);
	}

	public static boolean sevaTedayIsupdate(Context con, boolean value) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		pre.edit().putBoolean(TEDAYISUPDATE, value).commit();
		return value;
	}
	
	/**
	 * Defaults to 0 when no retry count has been saved.
	 */
	public static int getTedayRetry(Context con) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		return pre.getInt(TEDAYRETRY, 0);
	}

	public static int sevaTedayRetry(Context con, int value) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		pre.edit().putInt(TEDAYRETRY, value).commit();
		return value;
	}
	
 
	
	/**
	 * Refers to the same ISIMMEDIATELY key through the class name; it defaults to false.
	 */
	public static boolean getIsImmediately(Context con) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		return pre.getBoolean(ConfigValue.ISIMMEDIATELY, false);
	}

	public static boolean sevaIsImmediately(Context con, boolean value) {
		SharedPreferences pre = con.getSharedPreferences(CONFIGNAME,
				Context.MODE_PRIVATE);
		pre.edit().putBoolean(ConfigValue.ISIMMEDIATELY, value).commit();
		return value;
	}
	
}
