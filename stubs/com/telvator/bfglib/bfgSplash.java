// Stand-in for the publisher's bfglib (not served by any registry): a plain newsletter sign-up
// prompt whose answer is kept in bfgSettings.
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class bfgSplash {
	public static boolean getNewsletterSent() {
		return bfgSettings.getBoolean("newsletterSent", false);
	}

	public static void displayNewsletter(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Newsletter")
			.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int nWhich) {
					bfgSettings.setBoolean("newsletterSent", true);
				}
			})
			.setNegativeButton("Close", null)
			.show();
	}
}
