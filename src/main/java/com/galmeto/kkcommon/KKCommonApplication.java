/*
 * Application object holding process-wide state for the rest of the app: a static instance for
 * global lookup, a list of live activities, a stack of page class names, the current room id, a
 * key-value attribute map, the last location and analytics setup. onCreate publishes the instance,
 * loads filter settings, starts a location request when GPS is on and initialises Weibo sharing,
 * and location results come back through onLocation.
 */
package com.galmeto.kkcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galmeto.analytics.KKAgent;
import com.galmeto.analytics.UploadMode;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.util.CityIdStore;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.LiveFilterConfig;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.multidex.multidex.MultiDex;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

public class KKCommonApplication extends Application implements CommonUtil.LocationCallback {
	/**
	 * Null until onCreate runs, and AppConfig's screen methods reach resources through it, so they
	 * need onCreate to have happened.
	 */
	static KKCommonApplication instance;
	/**
	 * isNetworkEnabled and isNetworkDisabled both test this value with hasFlagTwo and always
	 * return opposite results.
	 */
	int networkType = RoomConstants.RoomCategories.toCategoryCode(1);
	private boolean ready = false;
	public static boolean enabled = true;
	public double latitude;
	public double longitude;
	public static boolean isDebugging = false;
	/** Display values, set with AppConfig's by AppInitializer. */
	public static float density;
	public static int screenHeight;
	/**
	 * Copied once when this class loads; later changes to AppConfig.serviceHotline do not reach
	 * it.
	 */
	public static String servicePhone = AppConfig.serviceHotline;
	/** Whether the system recycled the app in the background (logged only). */
	public static boolean recycleBySystem;
	public boolean isBackground;
	private boolean onMic;
	private boolean paused;
	public CityIdStore.Location2 location;
	private boolean loaded;
	private boolean fromPush = false;

	LinkedList<Activity> activityStack = new LinkedList<Activity>();

	public static KKCommonApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Seeds the key so that getIntAttribute on it parses 0 instead of failing on a missing
		// entry.
		putAttribute(RoomConstants.ExtraKeys.AUTO_IN_ROOM, 0);
		EnvConfig.init4();

		instance = this;
		LiveFilterConfig.init(this).loadProperties("kk");

		if (CommonUtil.isGpsEnabled()) {
			CommonUtil.requestLocation(this);
		}

		// 新浪分享初始化
		com.sina.weibo.sdk.b_2.a(this, new AuthInfo(this, CommonUtil.getWeiboAppId(),
				"http://api.weibo.com/oauth2/default.html", "email,"
				+ "direct_messages_read,"
				+ "direct_messages_write,"
				+ "friendships_groups_read,"
				+ "friendships_groups_write,"
				+ "statuses_to_me_read,"
				+ "follow_app_official_microblog,"
				+ "invitation_write"));
	}

	public void onStartup(Context context) {

	}

	public boolean shouldShowSplash() {
		return false;
	}

	/**
	 * 位置回调
	 */
	@Override
	public void onLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		StatRemark.insertGpsRemark("41", "4109", latitude, longitude);
		// The city lookup runs only for positive latitudes; the resolved city replaces location
		// asynchronously, and errors leave the previous value.
		if (this.latitude > 0) {
			new CityIdStore().resolve(this.latitude, this.longitude, new CityIdStore.LocationCallback() {
				@Override
				public void onResolved(CityIdStore.Location2 location) {
					KKCommonApplication.this.location = location;
				}

				@Override
				public void onError(String error) {

				}
			});
		}
	}

	public void setNetworkType(int type) {
		networkType = type;
	}

	public boolean isNetworkDisabled() {
		return !RoomConstants.RoomCategories.hasFlagTwo(networkType);
	}

	public boolean isNetworkEnabled() {
		return RoomConstants.RoomCategories.hasFlagTwo(networkType);
	}

	public void pushActivity(Activity act) {
		activityStack.add(act);
	}

	/**
	 * Each tracked activity is asked to finish, but none is removed here; entries leave the list
	 * only through popActivity.
	 */
	public void finishAllActivities() {
		if (activityStack.size() > 0) {
			for (Activity activity : activityStack) {
				activity.finish();
			}
		}
	}

	public void popActivity(Activity act) {
		activityStack.remove(act);
	}

	/**
	 * Returns the live list itself, so a caller's changes affect the tracked activities.
	 */
	public LinkedList<Activity> getActivities() {
		return activityStack;
	}

	public boolean isRoomOnTop() {
		// Substring test on the top page name; an empty stack gives "" and so false.
		return getTopPage().contains("KKRoomActivity");
	}

	Stack<String> pageStack = new Stack<String>();

	public void pushPage(String clzzName) {
		// For a room page, everything above its latest entry is popped and that entry removed, so
		// it is pushed back on top without duplicates: [Main, Room, Profile] plus Room ends as
		// [Main, Room].
		if (clzzName.contains("KKRoomActivity")) {
			if (pageStack.contains(clzzName)) {
				while (!pageStack.peek().equals(clzzName)) {
					pageStack.pop();
				}
			}
			removePage(clzzName);
		}
		DebugLog.debug("hsw","215 fromwhere push"+clzzName);
		pageStack.push(clzzName);
	}

	public boolean isRoomInStack() {
		// Stack.contains uses equals, so this matches only an entry exactly equal to
		// "KKRoomActivity", unlike the substring checks above.
		return pageStack.contains("KKRoomActivity");
	}

	public void resumeTopActivity(Context context) {
		try {
			// peek throws EmptyStackException on an empty stack, and the outer catch then opens
			// MainActivity.
			String topPageName = pageStack.peek();
			Activity topActivity = null;
			// Compares full class names; if several activities match, the last one in the list
			// wins.
			for (int i = 0; i < this.activityStack.size(); i++) {
				if (activityStack.get(i).getClass().getName()
						.equals(topPageName))
					topActivity = activityStack.get(i);
			}
			if (topActivity == null) {
				try {
					Intent intent = new Intent(
							context,
							Class.forName("com.galmeto.meshow.main.MainActivity"));
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
				}
			} else {
				// Restarts the page with its original intent and then finishes the old instance.
				context.startActivity(topActivity.getIntent());
				topActivity.finish();
			}

		} catch (Exception e) {
			try {
				Intent intent = new Intent(
						context,
						Class.forName("com.galmeto.meshow.main.MainActivity"));
				context.startActivity(intent);
			} catch (ClassNotFoundException e1) {
			}
		}
	}

	public String getTopPage() {
		try {
			return pageStack.peek();
		} catch (EmptyStackException e) {
			return "";
		}
	}

	public void removePage(String clzzname) {
		DebugLog.debug("hsw","215 fromwhere remove"+clzzname);
		// Stack.remove(Object) drops only the first, lowest matching entry.
		pageStack.remove(clzzname);
	}

	boolean wasKicked = false;

	public boolean isWaitingForLogin() {
		return wasKicked;
	}

	public void setWaitingForLogin(boolean isWaitingForLogin) {
		wasKicked = isWaitingForLogin;
	}

	/**
	 * Only finishes tracked activities; the process keeps running.
	 */
	public void quit() {
		finishAllActivities();
	}

	public void exitApp() {
		quit();
	}

	public boolean isOnMic() {
		return onMic;
	}

	public void setOnMic() {
		onMic = true;
	}

	public void clearOnMic() {
		onMic = false;
	}

	public void initAnalytics() {
		// Guarded by KKAgent.isInit, so repeat calls do nothing; the server URL is set before
		// init, and ConfigManager loads before the flag is read.
		if (!KKAgent.isInit()) {
			KKAgent.setServerUrl(ServerUrlEnv.KK_ANALYTICS_URL.getUrl());
			KKAgent.init(this.getApplicationContext(),
					UploadMode.constantly);
			ConfigManager.getInstance().load();
			// Analytics is switched on only when that flag is set and the app channel equals
			// Baidu's id; any other channel turns it off.
			if (MeshowConfig.isBit8Enabled() && ChannelType.CHANNEL_BAIDU.matchesChannelId(CommonSettings.getInstance().getAppChannel()))
				KKAgent.setAnalyticOn(true);
			else
				KKAgent.setAnalyticOn(false);

		}
	}

	public void releaseAnalytics() {
		if (KKAgent.isInit()) {
			KKAgent.sendAllData();
		}
		// Pending data is sent only when initialised, but onDestroy runs either way.
		KKAgent.onDestroy();
	}

	private long roomId;

	public void clearRoomId() {
		roomId = 0;
	}

	public boolean hasRoomId() {
		return this.roomId != 0;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public boolean checkRoomId(long roomId) {
		// True only when both ids are non-zero and equal. A mismatch of two non-zero ids clears
		// the stored one: stored 100 and checked 200 gives false and stores 0, after which
		// checking 100 also gives false. A zero on either side returns false and changes nothing.
		if (this.roomId != 0 && roomId != 0) {
			if (this.roomId != roomId) {
				this.roomId = 0;
			} else {
				return true;
			}
		}
		return false;
	}

	public void markPaused() {
		paused = true;
	}

	public void markResumed() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public long getLocationTime() {
		// City id of the last resolved location, or 0 before any resolution.
		return location == null ? 0 : location.getCityId();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	HashMap<String, Object> attributes = new HashMap<String, Object>();

	public void putData(String key, Object value) {
		putAttribute(key, value);
	}

	public Object getData(String key) {
		return getAttribute(key);
	}

	public void putAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void putIntAttribute(String key, Integer value) {
		putAttribute(key, value);
	}

	public Integer getIntAttribute(String key) {
		// Throws NullPointerException for a missing key and NumberFormatException when the stored
		// value's text is not an integer.
		return Integer.parseInt(getAttribute(key).toString());
	}

	public Object removeAttribute(String key) {
		return attributes.remove(key);
	}
}
