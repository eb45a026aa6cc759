/*
 * Answers whether the device is online, and whether that connection is Wi-Fi, by reading the
 * active network from the system connectivity service on each call.
 */
package jp.drasavia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.drasavia.core.BaseDrasaviaApplication;

/** The device's connection state, read from ConnectivityManager. */
public class NetworkState {

	private static NetworkState ins;

	/**
	 * Created on first call and kept for the process.
	 */
	public static NetworkState getIns() {
		if (ins == null) ins = new NetworkState();
		return ins;
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// False for mobile data and any other type, even when connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) BaseDrasaviaApplication.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service or no active network gives null, which both checks read as disconnected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
