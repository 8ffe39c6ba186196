/*
 * Launches the game from its launcher intent, reports one event and prints the answers to a few of
 * the bridge's queries. It asserts nothing, so it fails only when a call throws, and Robolectric's
 * log is sent to standard output so the logged events appear with the printed values.
 */
package com.telvator.mcfslgoogfull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The README's start: launches the game from its launcher intent, then makes a few of the engine's calls. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telvator.mcfslgoogfull");
		KanjiGoogleDownloadActivity activity = Robolectric.buildActivity(KanjiGoogleDownloadActivity.class, launcher).setup().get();
		System.out.println("launched " + activity.getLocalClassName());
		// Called directly, because this method is public; the tests reach private ones through
		// reflection.
		bfgBridge.reportEventNoParam("game_started");
		System.out.println("isNetworkReachable() = " + bfgBridge.isNetworkReachable());
		System.out.println("isEmailAccountConfigured() = " + bfgBridge.isEmailAccountConfigured());
		System.out.println("canShowNewsletter() = " + bfgBridge.canShowNewsletter());
		System.out.println("isGameRated() = " + bfgBridge.isGameRated());
		System.out.println("areAchievementsAvailable() = " + bfgBridge.areAchievementsAvailable());
		System.out.println("getDownloadStatus() = " + bfgBridge.getDownloadStatus());
		System.out.println("needToGoToMainMenu() = " + bfgBridge.needToGoToMainMenu());
	}
}
