/*
 * Static helpers that read device and app facts: package version data, locale, screen, memory, CPU
 * lines, telephony and connectivity state, and free cache space. They also read and write string
 * values in a private shared-preferences file. Most helpers take their Context from GameContext's
 * game activity, while the rest need a Context passed in, and several of those cast it to
 * Activity. getDeviceInfo builds the SFSObject attached to logins, and getDeviceInfos joins
 * several other helpers into one pipe-separated text line.
 */
package com.selranex.zombie.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Device {
	private final static String TAG = Device.class.getName();
	
	
	/**
	 * Name of the preferences file shared by getPref and setPref.
	 */
	private static final String SHARED_PREF = "ZB_PREF";
	
	/**
	 * Get the version of the application.
	 *
	 * @return the version string of the application
	 */
	public static String getAppVersion() {
		// Any failure returns "unknown", unlike getAppVersionName, which returns "" for the same
		// lookup.
		String strVersion = "unknown";
		Context ctx = GameContext.getGameActivity();
		try {
			String packageName = ctx.getPackageName();
			strVersion = ctx.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionName;
			
			Log.i(TAG, "SimManor app version:" + strVersion);
		} catch (Exception e) {
            Log.e(TAG, "getAppVersionName() error", e);
            return "unknown";
        }
		return strVersion;
	}
	
	/**
	 * versionCode is turned into its decimal text, for example 42 becomes "42"; any failure gives
	 * "".
	 */
	public static String getAppVersionCode() {
		String appVersionCode = "";

        try {
            String packageName = GameContext.getGameActivity().getPackageName();
            appVersionCode = String.valueOf(GameContext.getGameActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionCode);
            Log.i(TAG, "appVersionCode:" + appVersionCode);
        } catch (Exception e) {
            Log.e(TAG, "getAppVersionCode", e);
            return "";
        } 

        return appVersionCode;
	}
	
	public static String getAppVersionName() {
		String appVersionName = "";

        try {
            String packageName = GameContext.getGameActivity().getPackageName();
            appVersionName = GameContext.getGameActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionName;
            Log.i(TAG, "appVersionName:" + appVersionName);
        } catch (Exception e) {
            Log.e(TAG, "getAppVersionName", e);
            return "";
        }

        return appVersionName;
	}
	
	public static String getCountry(){
		String strCountry = GameContext.getGameActivity().getResources().getConfiguration().locale.getCountry();

		return strCountry;
	}
	
	/**
	 * Always returns an empty string.
	 */
	public static String getDeviceAccountInfo() {
		String strDeviceAccount = "";
		return strDeviceAccount;
	}	
	
	
	public static long getDeviceAvaiableMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	public static String getDeviceAvaialbeMemorySize(Context ctx) {
		return Formatter.formatFileSize(ctx, Device.getDeviceAvaiableMemory(ctx));
	}
	
	/**
	 * Keeps only the lines of /proc/cpuinfo starting with "Processor", "BogoMIPS" or "Hardware",
	 * joined in file order. For example "Processor : X" then "BogoMIPS : 38.40" gives " Processor
	 * : X,BogoMIPS : 38.40". If the command yields nothing, the result is "".
	 */
	public static String getDeviceCPUInfo() {
		try {
			String strCpu = CMDExecute.run(
					new String[] { "/system/bin/cat", "/proc/cpuinfo" },
					"/system/bin/");
			StringBuffer sb = new StringBuffer();
			for (String line : strCpu.split("\n")) {
				if (line.startsWith("Processor")) {
					sb.append(" ");
					sb.append(line);
				} else if (line.startsWith("BogoMIPS")) {
					sb.append(",");
					sb.append(line);
				} else if (line.startsWith("Hardware")) {
					sb.append(",");
					sb.append(line);
				}
			}

			return sb.toString();
		} catch (IOException ex) {
			Log.e(TAG, "getDeviceCpuInfo()", ex);
			return "";
		}
	}
	
	/**
	 * run is synchronized, so only one command runs at a time across all callers. It starts the
	 * process only when workdirectory is non-null, merges stderr into the output and returns
	 * whatever text was read before any exception. Exceptions are caught and logged, so the
	 * declared IOException does not reach callers from this body.
	 */
	static class CMDExecute {

		public static synchronized String run(String[] cmd, String workdirectory)
				throws IOException {
			String result = "";
			try {
				ProcessBuilder builder = new ProcessBuilder(cmd);
				InputStream in = null;
				if (workdirectory != null) {
					builder.directory(new File(workdirectory));
					builder.redirectErrorStream(true);
					Process process = builder.start();
					in = process.getInputStream();
					byte[] re = new byte[1024];
					int count;
					while ((count = in.read(re)) != -1) {
						result = result + new String(re, 0, count);
					}
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				Log.e(TAG, "CMDExecute.run()", ex);
			}

			return result;
		}
	}

    public static String getDeviceId(){
    	return DeviceId.getDeviceId();
    }
	
	/**
	 * ctx must be an Activity because of the cast below. If the telephony lookup throws,
	 * operator_name falls back to "UNKNOWN" and network_type to 0.
	 */
	public static ISFSObject getDeviceInfo(Context ctx){
		ISFSObject info = new SFSObject();
		info.putUtfString("model", Build.MODEL);
		info.putUtfString("os_version", Build.VERSION.RELEASE);
		info.putUtfString("os_build", Build.DISPLAY);
		// Screen
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		info.putInt("screen_w", metrics.widthPixels);
		info.putInt("screen_h", metrics.heightPixels);
		info.putInt("screen_density", metrics.densityDpi);
		// Operator info
		try{
			TelephonyManager tel = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			info.putUtfString("operator_name", tel.getNetworkOperatorName());
			info.putInt("network_type", tel.getNetworkType());
		}catch(Exception ex){
			info.putUtfString("operator_name", "UNKNOWN");
			info.putInt("network_type", 0);
		}
		
		return info;
	}
	
	public static String getDeviceInfos(Context ctx) {
		StringBuffer deviceInfo = new StringBuffer();
		String strAppVer = getAppVersion();
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		String strDimension = metrics.widthPixels + "x"+ metrics.heightPixels;
		// Produces text such as "MODEL,os:DISPLAY,sdk-ver:30|1080x2340,dpi:2.75|…". The value
		// after "dpi:" is DisplayMetrics.density, the scale factor, not densityDpi.
		deviceInfo.append(Build.MODEL + ",os:" + Build.DISPLAY + ",sdk-ver:"
				+ Build.VERSION.SDK_INT).append("|").append(
				strDimension + ",dpi:" + metrics.density);

		String strTotalMemSize = Device.getDeviceTotalMemory(ctx);
		String strAvailiableMemSize = Device.getDeviceAvaialbeMemorySize(ctx);
		deviceInfo.append("|memory:" + strAvailiableMemSize + "/" + strTotalMemSize);

		String strCPU = Device.getDeviceCPUInfo();
		deviceInfo.append("|" + strCPU);
		
		deviceInfo.append("|App-ver:" + strAppVer);
		
		deviceInfo.append("|lang:" + Locale.getDefault().getLanguage());
		deviceInfo.append("_" + Locale.getDefault().getCountry());

		return deviceInfo.toString();
	}

	public static String getDeviceMacAddr(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
	
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	
	/**
	 * Reads only the first line of /proc/meminfo, expected to look like "MemTotal: 2000000 kB".
	 * The second token is taken as kB and multiplied by 1024L, so the product is computed as a
	 * long: 2000000 gives 2048000000 bytes. On an IOException the total stays 0 before formatting.
	 */
	public static String getDeviceTotalMemory(Context ctx) {
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String memTotalLine = bufferedReader.readLine();

			String[] memInfo = memTotalLine.split("\\s+");
			Log.d(TAG, "getDeviceTotalMemory():" + memTotalLine);
			totalMemory = Integer.parseInt(memInfo[1]) * 1024L;

			bufferedReader.close();
		} catch (IOException e) {
			Log.e(TAG, "getDeviceTotalMemory()", e);
		}
		
		return Formatter.formatFileSize(ctx, totalMemory);		
	}

	public static String getHandSetInfo() {
		String handSetInfo = "";
		
		try{
			handSetInfo = "Model:" + android.os.Build.MODEL + ",SDKVersion:" + android.os.Build.VERSION.SDK + 
						  ",SYSVersion:" + android.os.Build.VERSION.RELEASE;
				
			Log.i(TAG, "HandSetInfo:" + handSetInfo);
		}catch (Exception e) {
            Log.e(TAG, "getHandSetInfo", e);
            return "";
        }
		
		return handSetInfo;
	}
	
	/**
	 * Only Chinese is changed: zh_CN and zh_CN_#Hans become "zh-Hans", every other zh locale (for
	 * example zh_TW) becomes "zh-Hant", and other languages are returned as they are, such as
	 * "en".
	 */
	public static String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
        if (lang.compareTo("zh") == 0) {
            // Chinese-simplified
        	// or Chinese-traditional
            String localeName = Locale.getDefault().toString();
            if (localeName.equals("zh_CN") || localeName.equals("zh_CN_#Hans")) {
                lang = "zh-Hans";
            } else {
                lang = "zh-Hant";
            }
        }
		
        return lang;
	}
	
	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
	 * manager or no active network.
	 */
	public static int getNetWorkType(Context ctx) {
		ConnectivityManager conn = (ConnectivityManager) ctx.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conn == null) {
			return -1;
		} else {
			NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				return activeNetInfo.getType();
			}
		}

		return -1;
	}
	
	public static String getPref(String key){
		SharedPreferences pref = GameContext.getGameActivity().getSharedPreferences(SHARED_PREF, Activity.MODE_PRIVATE);
		return pref.getString(key, "");
	}
	
	public static boolean hasEnoughSpace(int requestSpace) {
		Log.i(TAG, "hasEnoughSpace:" + requestSpace);
		
		StatFs statFs = new StatFs(GameContext.getGameActivity().getCacheDir().getAbsolutePath());
        // Block count is divided by 1024 before multiplying, so the result is free space in KiB,
        // rounded down to whole 1024-block groups. For example 10000 blocks of 4096 bytes gives 9
        // × 4096 = 36864, so requestSpace is compared in KiB.
        long leftSpace = (long) (statFs.getAvailableBlocks() / 1024) * statFs.getBlockSize();
        Log.i(TAG, "hasEnoughSpace free size:" + leftSpace);
        if (requestSpace <= leftSpace) {
            return true;
        }
        return false;
	}

    public static boolean isDebugMode(){
        boolean baseDevelopment = false;
        // True only when the installed app is built with the debuggable flag set.
        if (0 != (GameContext.getGameActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            baseDevelopment = true;
        }
        return baseDevelopment;
    }
	
	public static boolean isDeviceNetworkAvailable(Context ctx) {
		Context appContext = ctx.getApplicationContext();
		ConnectivityManager conn = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conn == null) {
			return false;
		} else {
			NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
			// Requires an active network that reports itself available; it does not check that the
			// network is actually connected.
			if ((activeNetInfo != null) && (activeNetInfo.isAvailable())) {
				return true;
			}
		}

		return false;
	}

	public static void setPref(String key, String value) {
		SharedPreferences pref = GameContext.getGameActivity().getSharedPreferences(SHARED_PREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString(key, value);
		// commit writes the value synchronously before returning.
		e.commit();		
	}
}
