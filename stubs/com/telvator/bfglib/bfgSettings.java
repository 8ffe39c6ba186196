// Stand-in for the publisher's bfglib (not served by any registry): settings kept in the
// activity's SharedPreferences.
package com.telvator.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

public class bfgSettings {
	private static SharedPreferences preferences() {
		return bfgManager.m_activity.getSharedPreferences("bfgSettings", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String sKey, boolean bDefault) {
		return preferences().getBoolean(sKey, bDefault);
	}

	public static void setBoolean(String sKey, boolean bValue) {
		preferences().edit().putBoolean(sKey, bValue).apply();
	}
}
