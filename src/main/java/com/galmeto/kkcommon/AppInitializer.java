/*
 * Runs the application's one-shot startup sequence and its teardown, keeping process-wide state in
 * static fields. init first measures the display and loads the native libraries. It then brings up
 * settings, tasks, configuration, transfer and player managers, and applies the port and mode to
 * the global configuration. Registered listeners run only after that, and the display values are
 * measured a second time. release clears tasks, login state, transfers and the player and zeroes
 * the saved time; the saved time and ready flag are read and written through methods synchronized
 * on the class.
 */
package com.galmeto.kkcommon;

import android.content.Context;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.download.DownloadManager2;
import com.galmeto.kkcommon.download.DownloadManager3;
import com.galmeto.kkcommon.download.UploadManager2;
import com.galmeto.kkcommon.ijkplayer.PlayerManager;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.GiftPlayCenter;

/**
 * Provides methods to configure application settings
 * 
 */
public class AppInitializer {
	public static boolean debugMode = false;
	public static boolean DEBUG = false;
	public static long timeoutMillis = 2000;
	private final static String TAG = AppInitializer.class.getSimpleName();

	/**
	 * Walked in insertion order by init; it is a plain ArrayList, so listeners must be added
	 * before init runs and not from inside onInit.
	 */
	static List<Listener> listeners = new ArrayList<>();

	public interface Listener {

		void onInit(final Context context);

	}

	/**
	 * Set through setSavedTime and put back to 0 by release.
	 */
	private static long savedTime = 0;
	private static boolean ready = false;

	/**
	 * Initializes common modules, display parameters and registered listeners.
	 */
	public static void init(final Context context, int port, boolean mode) {
		DebugLog.verbose(TAG, "==init==");

		// Metrics are written to AppConfig before any module starts, then rewritten after the
		// listeners run.
		initParameters(context);
		
		// load so
		loadNativeLibraries(context);

		// initialize shared settings
		CommonSettings.init(context);

		// initialize TaskManager
		TaskManager.init5();

		// load configuration data
		ConfigHolder.init(context);

		// Initialize upload manager
		UploadManager2.getInstance();
		
		// Initialize download manager
		DownloadManager3.getInstance();
		DownloadManager2.getInstance();

		PlayerManager.getInstance().init(KKCommonApplication.getInstance());

		GiftPlayCenter.initHelper(KKCommonApplication.getInstance());

		// Initialize global info
		GlobalConfig.configure(port, mode);
		AppConfig.initStoragePaths(port);

		OpenPageManager.getInstance().fetchOpenPage(context);

		// Runs after configure, so for version code 1 these values replace whatever configure or
		// the port argument set, and listeners already see them.
		if (GlobalConfig.versionCode == 1) {
			GlobalConfig.port = 10080;
			AppConfig.chatRoomName = "meshow.chatroom";
		}
		
		for(Listener listener : listeners)
			listener.onInit(context);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		AppConfig.density = dm.density;
		// Stored in portrait terms whatever the current rotation: for 1920x1080, screenWidth
		// becomes 1080 while fallbackWidth and screenHeight both become 1920.
		if (dm.widthPixels > dm.heightPixels){
			AppConfig.screenWidth = dm.heightPixels;
			AppConfig.fallbackWidth = dm.widthPixels;
		} else {
			AppConfig.screenWidth = dm.widthPixels;
			AppConfig.fallbackWidth = dm.heightPixels;
		}
		AppConfig.screenHeight = AppConfig.fallbackWidth;
		KKCommonApplication.density = AppConfig.density;
		KKCommonApplication.screenHeight = AppConfig.fallbackWidth;

		AppConfig.widthOffset = CommonUtil.getNavigationBarHeight(context);
		AppConfig.extraOffset = CommonUtil.getNavigationBarWidth(context);

		// The status bar height is looked up only while gridWidth is still 0, e.g. when the lookup
		// in initParameters gave 0.
		if (AppConfig.gridWidth == 0) {
			if (context != null) {
				AppConfig.gridWidth = CommonUtil.getStatusBarHeight(context);
				AppConfig.statusBarHeight = AppConfig.gridWidth;
				DebugLog.verbose(TAG, "statusBarHeight = " + AppConfig.gridWidth);
			}
		}
	}

	private static void initParameters(Context context){
		DebugLog.verbose(TAG, ">>>initParameters<<<<");

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		AppConfig.density = dm.density;
		if (dm.widthPixels > dm.heightPixels){
			AppConfig.screenWidth = dm.heightPixels;
			AppConfig.fallbackWidth = dm.widthPixels;
		} else {
			AppConfig.screenWidth = dm.widthPixels;
			AppConfig.fallbackWidth = dm.heightPixels;
		}
		AppConfig.screenHeight = AppConfig.fallbackWidth;
		KKCommonApplication.density = AppConfig.density;
		KKCommonApplication.screenHeight = AppConfig.fallbackWidth;

		if (AppConfig.gridWidth == 0) {
			if (context != null) {
				AppConfig.gridWidth = CommonUtil.getStatusBarHeight(context);
				AppConfig.statusBarHeight = AppConfig.gridWidth;
				DebugLog.verbose(TAG, "statusBarHeight = " + AppConfig.gridWidth);
			}
		}
	}
	
	/**
	 * Teardown mirrors the managers init started; listeners, the ready flag and the AppConfig
	 * display values are left as they are.
	 */
	public static void release() {
		// Remove tasks
		TaskManager.getInstance().clearAll();
		
		// Close current user session
		CommonSettings.clearLoginState();
		
		// Clear downloading jobs
		DownloadManager2.getInstance().clearAll();
		DownloadManager3.getInstance().clearQueue();

		// Cancel uploading tasks
		UploadManager2.getInstance().clearTasks();

		PlayerManager.getInstance().reset();
		
		AppInitializer.savedTime  = 0;
	}

    /**
     * System.loadLibrary throws UnsatisfiedLinkError when a library is missing, which escapes init
     * before any module is set up; the SDK version is only logged.
     */
    private static void loadNativeLibraries(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        DebugLog.info(TAG, "loadSo , SDK Version: " + sdkVersion);
        System.loadLibrary("encode");
		System.loadLibrary("game");
    }

	/**
	 * Synchronized static methods lock on AppInitializer.class, so these four accessors exclude
	 * one another.
	 */
	public static synchronized long getSavedTime() {
		return savedTime;
	}

	public static synchronized void setSavedTime(long savedTime) {
		AppInitializer.savedTime = savedTime;
	}
	
	public static synchronized boolean isReady(){
		return ready;
	}

	public static synchronized void setReady(boolean ready){
		AppInitializer.ready = ready;
	}
}
