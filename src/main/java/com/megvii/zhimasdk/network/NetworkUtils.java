/*
 * Maps the device's connectivity to small integer codes. getConnectivityState checks airplane mode
 * first, then the active network. getNetworkType turns that result into 0, 1, 2 or 3. isConnected
 * treats any nonzero type as online.
 */
package com.megvii.zhimasdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtils {

	public static boolean isConnected(Context context) {
		// 网络类型不为 0（无网络）即认为已连接
		int networkType = NetworkUtils.getNetworkType(context);
		// 飞行模式下按实际活动网络判断
		if (networkType == 3) {
			// In airplane mode, a connected Wi-Fi network still gives 1 and so counts as online;
			// anything else gives 0.
			networkType = getActiveNetworkType(context);
		}
		if (networkType != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param context
	 * @return 无网络 0 WIFI 1 数据 2 飞行模式 3
	 */
	public static int getNetworkType(Context context) {
		int networkType = 0;// 0 无网络

		int after13GetWays = getConnectivityState(context);

		if (after13GetWays == 1) {

			networkType = getActiveNetworkType(context);

		} else if (after13GetWays != 0 && after13GetWays == -1) {

			// The test reduces to state -1; state 0 leaves the type at 0.
			networkType = 3;

		}

		return networkType;
	}

	/**
	 * 获取连接状态：飞行模式 -1，已连接 1，未连接 0
	 */
	public static int getConnectivityState(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		String str_airplane = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON);

		// The setting is read as text, and "1" means on; this check wins over any active
		// connection.
		if (str_airplane != null && str_airplane.equalsIgnoreCase("1")) {

			return -1;

		} else if (info != null && info.isConnected()) {

			return 1;

		} else {

			return 0;

		}
	}

	/**
	 * 获取网络类型：WIFI 1，数据 2，其他 0
	 */
	public static int getActiveNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mActiveNetwork = connectivityManager.getActiveNetworkInfo();
		int result = 0;
		if (mActiveNetwork != null) {
			int type = mActiveNetwork.getType();
			NetworkInfo.State state = mActiveNetwork.getState();
			if (type == ConnectivityManager.TYPE_WIFI
					&& state == NetworkInfo.State.CONNECTED) {
				// Other network types, such as Ethernet, and any state but CONNECTED fall through
				// to 0, so isConnected reports false for them.
				result = 1;
			} else if (type == ConnectivityManager.TYPE_MOBILE
					&& state == NetworkInfo.State.CONNECTED) {
				result = 2;
			}
		}
		return result;
	}
}
