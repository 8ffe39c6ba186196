// Stand-in for the publisher's bfglib (not served by any registry): holds the activity, shows its
// web pages as plain dialogs that post the close notifications, and logs whether ads run.
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class bfgManager {
	private static final bfgManager m_instance = new bfgManager();
	static Activity m_activity = null;

	public static void initialize(Activity activity) {
		m_activity = activity;
	}

	public static bfgManager sharedInstance() {
		return m_instance;
	}

	public static void startAds(int nPosition) {
		Log.v("bfgManager", "ads started at " + nPosition);
	}

	public static void stopAds() {
		Log.v("bfgManager", "ads stopped");
	}

	public void showSupport() {
		showPage("Support", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", false);
	}

	public void showPrivacy() {
		showPage("Privacy policy", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", false);
	}

	public void showTerms() {
		showPage("Terms of use", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", false);
	}

	public void showMoreGames() {
		showPage("More games", "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", true);
	}

	private void showPage(String sPage, final String sClosedNotification, boolean bMainMenu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity).setTitle(sPage).setPositiveButton("Close", null);
		if (bMainMenu) {
			builder.setNeutralButton("Main menu", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int nWhich) {
					NSNotificationCenter.defaultCenter().postNotificationName("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
				}
			});
		}
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				NSNotificationCenter.defaultCenter().postNotificationName(sClosedNotification, null);
			}
		});
		builder.show();
	}
}
