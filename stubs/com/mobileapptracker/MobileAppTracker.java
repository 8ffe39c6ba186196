// Stand-in for the install-attribution SDK (not served by any registry): tracked actions go to the log.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	public MobileAppTracker(Context context) {
	}

	public void trackAction(String sEventId) {
		Log.v("MobileAppTracker", "trackAction " + sEventId);
	}
}
