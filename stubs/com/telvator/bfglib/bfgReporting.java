// Stand-in for the publisher's bfglib (not served by any registry): analytics, written to the log.
package com.telvator.bfglib;

import android.util.Log;

import java.util.Map;

public class bfgReporting {
	private static final bfgReporting m_instance = new bfgReporting();

	public static bfgReporting sharedInstance() {
		return m_instance;
	}

	public void logEvent(String sEventName) {
		Log.v("bfgReporting", sEventName);
	}

	public void logEvent(String sEventName, Map<String, String> params) {
		Log.v("bfgReporting", sEventName + " " + params);
	}
}
