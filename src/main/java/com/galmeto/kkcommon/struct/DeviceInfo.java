/*
 * Collects device and app details once, at construction. These are screen size in pixels, model
 * without whitespace, platform version strings, network type, device identifiers, package name and
 * label, version code and name, and the install channel. The channel comes from
 * CommonUtil.parseApkSource only while CommonSettings holds no channel; it is then stored there,
 * so later instances read the stored value. toString formats a subset of these fields as one line.
 */
package com.galmeto.kkcommon.struct;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.util.CommonUtil;

public class DeviceInfo {
	public String screenWidth;
	public String screenHeight;
	public String model;      //手机型号
	public String sdkVersion; //手机版本号
	public String localIp;
	public int ipVersion;     //应用程序版本号
	public String release;    // A build ID string meant for displaying to the user
	public String imei;       //imei号
	public String appName;
	public String packageName;
	public int networkType;   //网络类型
	public String deviceUid; //设备Id
	public String ipSource="deviceInfo ini";//ip来源
	/** A text form of the device info, kept by the settings. */
	public String infoString;

	/**
	 * Needs a Context that can reach resources, system services and the package manager. A failure
	 * reading the IMEI or the app label is caught and leaves that field null.
	 */
	public DeviceInfo(Context pContext) {

		this.screenWidth = String.valueOf(pContext.getResources().getDisplayMetrics().widthPixels);
		this.screenHeight = String.valueOf(pContext.getResources().getDisplayMetrics().heightPixels);

		// 手机型号
		this.model = android.os.Build.MODEL;
		if (!TextUtils.isEmpty(model)) {
			// The pattern removes every run of whitespace, so "A B 1" becomes "AB1".
			model = model.replaceAll("\\s*", "");
		}
		// 手机版本号
		this.sdkVersion = android.os.Build.VERSION.SDK;
		//An build ID string meant for displaying to the user
		this.release = android.os.Build.VERSION.RELEASE;
		// 获取网络类型
		this.networkType = CommonUtil.getNetworkTypeDetailed(pContext);

		this.deviceUid = CommonUtil.getDeviceId3(pContext);

		try {
			TelephonyManager telMgr = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws SecurityException, which is caught
			// here, and imei stays null.
			this.imei = telMgr.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		this.packageName = pContext.getPackageName();
		try {
			PackageManager pm = pContext.getApplicationContext().getPackageManager();
			// Any exception here, including a missing package, leaves appName null.
			this.appName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pContext.getPackageName(),
					0)));
		} catch (Exception e) {

		}


		this.ipVersion = CommonUtil.getVersionCode();
		this.localIp = CommonUtil.getVersionName(pContext);
		// An empty stored channel makes the code parse it and persist it. After that the stored
		// channel is always used, so the package source is not read again.
		if (TextUtils.isEmpty(CommonSettings.getInstance().getAppChannel())) {
			this.ipSource = CommonUtil.parseApkSource(pContext);
			CommonSettings.getInstance().setAppChannel(ipSource);
		}
		else{
			this.ipSource = CommonSettings.getInstance().getAppChannel();
		}
		

	}

	public String toString() {
		// Leaves out appName, packageName, localIp and networkType.
		String infoStr = "DeviceInfo:[imei=" + imei + ",deviceUId=" + deviceUid + ",screenWidth=" + screenWidth
				+ ",screenHeight=" + screenHeight + ",model=" + model + ",sdkVersion=" + sdkVersion + ",release=" + release
				+ ",ipVersion=" + ipVersion+ ",ipSource=" + ipSource + "]";
		
		return infoStr;
	}
}
