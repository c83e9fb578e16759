/*
 * Static helpers that read device and environment facts from Android system services, Build
 * fields, /proc files and the Java network interfaces. Most methods take a Context and look up the
 * needed service on every call. Identifiers from TelephonyManager (IMEI, IMSI, line number) are
 * read only after a READ_PHONE_STATE check through PackageManager; otherwise the method returns
 * null or "". getImei and getNetType cache their first answer in static fields for the life of the
 * process, so later changes are not seen.
 */
package com.drararia.push.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {

	/**
	 * Read line by line by getCpuInfo and getTotalMem respectively; only the first line of each
	 * file is used.
	 */
	private static final String FILE_CPU = "/proc/cpuinfo";
	private static final String FILE_MEMORY = "/proc/meminfo";

	/**
	 * Replaced with a new builder on each deviceInfo call.
	 */
	private static StringBuilder sb;
	/**
	 * Assigned by getProvidersName; the other methods use local managers.
	 */
	private static TelephonyManager telephonyManager;
	 public static Context context;
	 
	 private static String mNetIpAddress = null;
	 
	
	 
	 /**
	  * Cache for getImei; it stays null while no device ID has been obtained, so getImei asks
	  * again on later calls.
	  */
	 private static String mImei = null;
	 String str = null;
	  
		/**
		 * Cache for getNetType; once set, including to "", it is never refreshed.
		 */
		private static String mNetType = null; // 网络类型

              
	 /**
	  * 获取设备的操作系统信息,设备型号.
	  * @return
	  */
	 public static String deviceInfo() {

		// A fresh builder each call, so text from earlier calls is not carried over.
		sb = new StringBuilder();

		sb.append("产品： ").append(Build.PRODUCT).append("\n");
		sb.append("主板 ：").append(Build.BOARD).append("\n");
		sb.append("引导模式： ").append(Build.BOOTLOADER).append("\n");
		sb.append("品牌： ").append(Build.BRAND).append("\n");
		sb.append("CPU指令集： ").append(Build.CPU_ABI).append("\n");
		sb.append("CPU_ABI2 ：").append(Build.CPU_ABI2).append("\n");
		sb.append("设备： ").append(Build.DEVICE).append("\n");
		sb.append("显示屏参数：： ").append(Build.DISPLAY).append("\n");
		sb.append("指纹： ").append(Build.FINGERPRINT).append("\n");
		sb.append("硬件制造商： ").append(Build.HARDWARE).append("\n");
		sb.append("主机： ").append(Build.HOST).append("\n");
		sb.append("ID ：").append(Build.ID).append("\n");
		sb.append("制造商： ").append(Build.MANUFACTURER).append("\n");
		sb.append("模型： ").append(Build.MODEL).append("\n");
		sb.append("产品： ").append(Build.PRODUCT).append("\n");
		sb.append("标题： ").append(Build.TAGS).append("\n");
		// Build.TIME is the build time in milliseconds since the epoch, appended as a raw number.
		sb.append("时间： ").append(Build.TIME).append("\n");
		// The last entry has no trailing newline.
		sb.append("种类： ").append(Build.TYPE);

		return sb.toString();
	}

	// 获得 设备的IMEI
	public static String getIMEI(Context mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Checks the permission against this app's own package without requesting it; when it is
		// not granted, the method returns null.
		boolean isok = (PackageManager.PERMISSION_GRANTED == mContext
				.getPackageManager().checkPermission(
						"android.permission.READ_PHONE_STATE",
						mContext.getPackageName()));
		String deviceID = null;
		if (isok) {
			deviceID = mTelephonyMgr.getDeviceId();
		}
		return deviceID;
	}

	// 获得 IMSI ，移动用户识别码的简称 （注意：SIM卡的唯一标识：IMSI 国际移动用户识别码（IMSI：International Mobile Subscriber Identification Number）是区别移动用户的标志，
	// 储存在SIM卡中，可用于区别移动用户的有效信息。IMSI由MCC、MNC、MSIN组成，其中MCC为移动国家码，共3位，中国的MCC固定为460；MNC为网络id，共2位，
	// 中国移动系统使用00和02，中国联通系统使用01，中国电信CDMA系统使用03；MSIN为移动用户识别码。）
	public static String getIMSI(Context mContext) {
		// 获取手机的唯一标示 ，移动用户识别码的简称
		String deviceID = "";
		// Any exception, including a missing service, is swallowed and "" is returned.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			int checkPermission = mContext.getPackageManager()
					.checkPermission("android.permission.READ_PHONE_STATE",
							mContext.getPackageName());
			if (checkPermission == PackageManager.PERMISSION_GRANTED) {
				// A null subscriber ID is mapped to "", so callers never get null from this
				// method.
				deviceID = (telephonyManager.getSubscriberId() == null ? ""
						: telephonyManager.getSubscriberId());
			}
		} catch (Exception e) {
		}
		return deviceID;
	}

	// 电话号码
	public static String getTelPhoneNum(Context mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isok = (PackageManager.PERMISSION_GRANTED == mContext
				.getPackageManager().checkPermission(
						"android.permission.READ_PHONE_STATE",
						mContext.getPackageName()));
		// Stays null when the permission is missing.
		String telPhone = null;
		if (isok) {
			telPhone = mTelephonyMgr.getLine1Number();
		}
		return telPhone;
	}

	// SIM卡的编号，未实现，始终返回 null
	public static String getSimSerialNumber() {
		return null;
	}

	// ----------------------------------------获得当前手机类型

	// 返回值 PHONE_TYPE_NONE 无信号 PHONE_TYPE_GSM GSM信号
	// PHONE_TYPE_CDMA CDMA信号 PHONE_TYPE_SIP SIP信号
	public static int getPhoneType(Context mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns one of the TelephonyManager.PHONE_TYPE_* constants.
		return mTelephonyMgr.getPhoneType();
	}

	// 获取手机SDK版本
	public static int getSysVersion() {
		return Build.VERSION.SDK_INT;

	}

	// 获取网络国家 （注意：返回：国家码ISO。例如CN（对应中国的国家码86））
	public static String getNetWorkCountryIso(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkCountryIso();
	}

	// 获取网络运营商 （注意：返回：运营商码MCC+MNC。例如：46000（对应中国移动的运营商码））
	public static String getNetWorkOperator(Context mContext) {

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperator();
	}

	// 获取网络运营商名（注意：返回：SP的字段。例如中国移动的这个字段的内容是CMCC （对应中国移动的运营商名））

	public static String getNetWorkOperatorName(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	// 获取网络类型 （注意：具体返回：网络类型即我们获取到值说对应网络类型。
	// GPRS是NETWORK_TYPE_GPRS。
	// EDGE是NETWORK_TYPE_EDGE。
	// HSDPA是NETWORK_TYPE_HSDPA。
	// 还有其他的可以取NETWORK打头的常量表示。）
	public static int getNetworkType(Context mContext) {

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkType();
	}

	// 判断否是online 判断一个用户是否数据或wifi的在线
	public static boolean isOnline(Context mContext) {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 没有网络
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// The active network info is null when there is no default network, which counts as
		// offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	// 获取Internet连接类型的名称
	public static String getConnectTypeName(Context mContext) {
		// The network is queried again after isOnline, and the second null check covers a
		// connection that dropped between the two calls.
		if (!isOnline(mContext)) {
			return "OFFLINE";
		} else {
			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			return networkInfo != null ? networkInfo.getTypeName() : "OFFLINE";
		}
	}

	// 获取未使用的内存
	public static long getFreeMem(Context mContext) {

		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(info);
		// availMem is in bytes; two integer divisions by 1024 truncate to MB, e.g. 1,610,612,736
		// bytes gives 1536.
		return info.availMem / 1024 / 1024; // MB

	}

	// 获取总的内存
	public static long getTotalMem(Context mContext) {

		long mTotal;
		// 获得MemInfo中第一行总内存信息
		String content = null;
		try {
			// Only the first line is read, e.g. "MemTotal:   3882420 kB"; splitting on whitespace
			// gives ["MemTotal:", "3882420", "kB"], and 3882420 / 1024 = 3791 MB.
			FileReader fr = new FileReader(FILE_MEMORY);
			BufferedReader br = new BufferedReader(fr);
			content = br.readLine();
			br.close();

			// 截取MemTotal 与 KB之间的数 转化为Int 获取到的数值是KB的
			String[] s = content.split("\\s+");
			mTotal = Long.valueOf(s[1]) / 1024;

			// 单位为 MB
			return mTotal;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returned when the file cannot be opened or read.
		return -1;

	}

	// 获得CPU型号
	public static String getCpuInfo() {
		FileReader fr = null;
		try {
			fr = new FileReader(FILE_CPU);
			BufferedReader reader = new BufferedReader(fr);
			String cpuStr = reader.readLine();
			reader.close();
			// The limit of 2 keeps any later colons inside the value; e.g. "Processor\t: ARMv7
			// Processor rev 1 (v7l)" splits into "Processor\t" and "ARMv7 Processor rev 1 (v7l)".
			String[] cpuInformations = cpuStr.split(":\\s+", 2);

			for (int i = 0; i < cpuInformations.length; i++) {
				// Logs each part at warning level under the tag "msg".
				Log.w("msg", " .....  " + cpuInformations[i]);
			}

			// Returns only the text after the first colon of the first line.
			return cpuInformations[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null is returned when the file cannot be read.
		return null;

	}

	/**
	 * 根据IMSI获取运营商名称
	 * 
	 * @return
	 */
	public static String getProvidersName(Context mContext) {
		String ProvidersName = null;
		try {
			// Stored in the static telephonyManager field rather than a local.
			telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			// IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			// Any exception, such as a null subscriber ID reaching startsWith, yields "" instead
			// of null.
			ProvidersName = "";
		}
		return ProvidersName;
	}

	/**
	 * 判断网络是否可以
	 * 
	 * @param con
	 * @return
	 */
	public static boolean isNetWorkAvailable(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Uses isAvailable rather than isConnected, so this can report true in cases where
		// isOnline reports false.
		return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo()
				.isAvailable() : false;
	}

	/**
	 * 是有是wifi wifi可以用
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean checkNetWiFi(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks about the Wi-Fi network whether or not it is the active one; isAvailable means a
		// connection is possible, not that one exists.
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isAvailable();
	}

	// 获取设备的IP地址，返回第一个非回环地址
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			// Walks interfaces and their addresses in enumeration order and returns the first
			// non-loopback one, which may be IPv4 or IPv6; "" is returned if none is found or on a
			// SocketException.
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()) {
						System.out.println("获取到的内网IP:" + address.getHostAddress().toString());
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			System.out.println("WifiPreference IpAddress  " + ex.toString());
		}

		return "";
	}

	/**
	 * 判断某一应用程序是否安装
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean getAppIsInstalled(Context context, String packageName) {

		try {
			// Flags 0 are enough because only existence matters; NameNotFoundException means the
			// package is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("未安装" + packageName);
			return false;
		}

	}

	/**
	 * 设备真实地址 整体顺序为经纬度 海拔
	 * 
	 * @param mContext
	 * @return
	 */

	public static double[] getLoc(Context mContext) {
		// All three entries stay 0.0 when no location is available.
		double[] mLoc = new double[3];

		LocationManager mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria mCriteria = new Criteria();
		// Asks for fine accuracy, altitude and low power with cost allowed; getBestProvider picks
		// the provider that fits best.
		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		mCriteria.setAltitudeRequired(true);
		mCriteria.setBearingRequired(false);
		mCriteria.setCostAllowed(true);
		mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		// enabledOnly=true restricts the choice to providers that are currently enabled. The
		// result can be null when none matches; there is then no location.
		String mProvider = mLocationManager.getBestProvider(mCriteria, true);
		Location mLocation = mProvider == null ? null : mLocationManager.getLastKnownLocation(mProvider);

		if (mLocation != null) {
			// Longitude comes first at index 0, then latitude and altitude.
			mLoc[0] = mLocation.getLongitude();
			mLoc[1] = mLocation.getLatitude();
			mLoc[2] = mLocation.getAltitude();
		}

		System.out.println("获取的真实地址 longitude=" + mLoc[0] + "  latitude=" + mLoc[1]
				+ "   altitude=" + mLoc[2]);
		return mLoc;
	}

	/**
	 * 获取IMEI号
	 * 
	 * @return
	 */
	public static String getImei(Context mContext) {
		// The first answer is cached in a static field for the process. getIMEI asks for the device
		// ID only with READ_PHONE_STATE; a null device ID is reported as "0" on each call.
		if (mImei == null) {
			mImei = getIMEI(mContext);
		}
		return mImei == null ? "0" : mImei;
	}

	/**
	 * 获取android当前系统的SDK版本号
	 * 
	 * @return
	 */
	public static String getSDKVersion() {
		// The API level as a string, unlike getSysVersion, which returns it as an int.
		return android.os.Build.VERSION.SDK;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取网络方式
	 * 
	 * @param mContext
	 * @return 网络模式
	 */
	public static String getNetType(Context mContext) {
		// The first answer is cached even when it is "" because the device was offline, so later
		// calls keep returning it.
		if (mNetType == null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();

			// getTypeName gives a name such as "WIFI" or "MOBILE".
			mNetType = (mNetworkInfo == null ? "" : mNetworkInfo.getTypeName());
		}
		return mNetType;
	}

	/**
	 * 判断SDCard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return
	 */
	public static boolean isSDCardAvailable() {
		// Only MEDIA_MOUNTED (read-write) counts; read-only media returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡的剩余空间
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getSDCardFreeSpace() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// The block size and count are held as long, so their product does not overflow; e.g. 4096
		// × 1,000,000 = 4,096,000,000 bytes, and /1024/1024 gives 3906 MB.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

	/**
	 * 判断SD卡上的空间是否足够
	 * 
	 * @return
	 */
	public static boolean isSDCardEnough(int nMinSize) {
		// getSDCardFreeSpace is already in MB.
		return (DeviceUtil.getSDCardFreeSpace() > nMinSize);
	}

	/**
	 * 判断库中是否有相同文件
	 * 
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public static boolean isSDCardHaveSameFile(String filePath, String fileName) {
		// Checks filePath/fileName and returns true for a directory as well as a file.
		File file = new File(filePath, fileName);
		return file.exists();
	}

	/**
	 * 获取SD卡的路径
	 * 
	 * @return
	 */
	public static String getSDCardPath() {
		// Returns "" when storage is not mounted read-write.
		return DeviceUtil.isSDCardAvailable() ? Environment
				.getExternalStorageDirectory().toString() : "";
	}

	/**
	 * 获得手机的系统信息
	 * 
	 * @return 系统信息
	 */
	public static String showSysInfor() {
		// Returns the same multi-line text as deviceInfo.
		return deviceInfo();
	}

	// 获得 程序的 版本号
	public static String getVersionNum(Context con) throws Exception {
		// Every exception is caught inside, so callers get "" on failure even though the signature
		// makes them handle Exception.
		String versionCode = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = con.getPackageManager();
			// getPackageName()是当前程序的包名
			PackageInfo packInfo = packageManager.getPackageInfo(con.getPackageName(), 0);
			// The integer versionCode converted to a string.
			versionCode = packInfo.versionCode+"";
		} catch (Exception e) {
		}
		return versionCode;
	}

	// 获得 程序的 packName
	public static String getPackageName(Context con) throws Exception {
		String packageName = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = con.getPackageManager();
			// getPackageName()是当前程序的包名
			PackageInfo packInfo = packageManager.getPackageInfo(con.getPackageName(), 0);
			// Read back from PackageInfo, so it matches con.getPackageName() whenever the lookup
			// succeeds.
			packageName = packInfo.packageName;
		} catch (Exception e) {
		}
		return packageName;
	}

	/** 获取设备MAC地址 */
	public static String getLocalMacAddress(Context context) {
		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A missing Wi-Fi service or missing connection info leaves macAddress as "".
			WifiInfo info = (wifi == null ? null : wifi.getConnectionInfo());

			if (null != info) {
				macAddress = info.getMacAddress();
			} else {
				macAddress = "";
			}
		} catch (Exception e) {
		}
		return macAddress;
	}

	// 获得屏幕的分辨率
	public static String getReso(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = windowManager.getDefaultDisplay();

		mDisplay.getMetrics(dm);
		// Formatted as width*height in pixels as reported by getMetrics, e.g. "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;

	}

}
