// Stand-in for the publisher's bfglib (not served by any registry): a plain rate prompt whose
// answer is kept in bfgSettings.
package com.telvator.bfglib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class bfgRating {
	public static void mainMenuRateApp() {
		new AlertDialog.Builder(bfgManager.m_activity).setTitle("Rate this game?")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int nWhich) {
					bfgSettings.setBoolean("kbfgRatingRatedCurrentVersion", true);
				}
			})
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int nWhich) {
					bfgSettings.setBoolean("kbfgRatingDeclinedToRate", true);
				}
			})
			.show();
	}

	public static void userDidSignificantEvent(boolean bSignificant) {
		if (bSignificant && !bfgSettings.getBoolean("kbfgRatingRatedCurrentVersion", false) && !bfgSettings.getBoolean("kbfgRatingDeclinedToRate", false))
			mainMenuRateApp();
	}
}
