// Stand-in for the publisher's bfglib (not served by any registry): reachability read from
// ConnectivityManager.
package com.telvator.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability {
	private final boolean m_bWiFiOnly;

	private bfgReachability(boolean bWiFiOnly) {
		m_bWiFiOnly = bWiFiOnly;
	}

	public static bfgReachability reachabilityForInternetConnection() {
		return new bfgReachability(false);
	}

	public static bfgReachability reachabilityForLocalWiFi() {
		return new bfgReachability(true);
	}

	/** 0: not reachable; 1: reachable. */
	public int currentReachabilityStatus() {
		ConnectivityManager cm = (ConnectivityManager) bfgManager.m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected() || (m_bWiFiOnly && info.getType() != ConnectivityManager.TYPE_WIFI))
			return 0;
		return 1;
	}
}
