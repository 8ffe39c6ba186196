/*
 * Wraps a GameHelper for Google Play games sign-in, achievements and leaderboards, keeping all
 * state in static fields so bfgBridge can forward static calls. create() must come first: it
 * stores the activity and builds the helper, and start() passes that stored activity, not its own
 * argument, to the helper's onStart. Sign-in callbacks maintain m_gmsLoggedIn, and the first
 * failure triggers a single user-initiated sign-in. Achievement and leaderboard actions run on the
 * UI thread only when signed in; show requests made while signed out ask for sign-in instead. The
 * purchase methods do nothing and report purchasing as unavailable.
 */
package com.telvator.mcfslgoogfull;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telvator.kanji.KanjiGLSurfaceView;

public class devicePurchase implements GameHelper.GameHelperListener {
	
	private static Activity m_activity = null;
	private static KanjiGLSurfaceView m_view = null;
	private static GameHelper m_gmsHelper = null;
	private static devicePurchase m_singleton = null;
	/**
	 * Set true by the constructor and not cleared anywhere here, so both availability queries
	 * return 1 after create().
	 */
	private static volatile boolean m_gmsAvailable = false;
	/**
	 * Ensures at most one automatic sign-in request: set by the first failure or by any success.
	 */
	private static volatile boolean m_gmsAutoLoginAttempted = false;
	private static volatile boolean m_gmsLoggedIn = false;
	
	public static void create(Activity parentActivity) {
		m_singleton = new devicePurchase(parentActivity);
    }
	
	/**
	 * cleanup() is empty, so the static helper and activity stay set after destroy().
	 */
	public static void destroy() {
    	if (m_singleton != null) {
    		m_singleton.cleanup();
	    	m_singleton = null;
    	}
    }
	
	public static void start(Activity parentActivity, KanjiGLSurfaceView parentView) {
		m_view = parentView;
		
		if (m_gmsHelper != null) {
    		m_gmsHelper.onStart(m_activity);
    	}
	}
	
	public static void stop() {
		if (m_gmsHelper != null) {
	        m_gmsHelper.onStop();
    	}
		// The helper is kept, so a later start() reuses it.
		m_view = null;
	}

	public static void pause() {
	}

	public static void resume() {
	}
	
	/**
	 * Always returns false, even when the helper received the result.
	 */
	static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (m_gmsHelper != null) {
    		m_gmsHelper.onActivityResult(requestCode, resultCode, data);
    	}
		return false;
    }
	
	/**
	 * Each construction replaces the static helper and activity; setup(this) makes this object the
	 * listener for the sign-in callbacks below.
	 */
	public devicePurchase(Activity parentActivity) {
		m_activity = parentActivity;
		m_gmsHelper = new GameHelper(parentActivity);
		m_gmsHelper.setup(this);
		m_gmsAvailable = true;
	}
	
	public void cleanup() {
	}
	
	// google play-specific
	@Override
	public void onSignInSucceeded() {
		// Marking the auto-login as attempted stops a later failure from triggering another
		// automatic sign-in.
		m_gmsLoggedIn = true;
		m_gmsAutoLoginAttempted = true;
		Log.v("devicePurchase","Google Play sign-in succeeded");
	}
	
	/**
	 * First failure: sign-in is requested once. A second failure, or one after a success, only
	 * logs.
	 */
	@Override
	public void onSignInFailed() {
		m_gmsLoggedIn = false;
		Log.v("devicePurchase","Google Play sign-in failed");
		
		if (!m_gmsAutoLoginAttempted && m_gmsHelper != null) {
			m_gmsAutoLoginAttempted = true;
			Log.v("devicePurchase","auto-requesting Google Play sign-in");
			m_gmsHelper.beginUserInitiatedSignIn();
		}
	}
	
	public static Integer isPurchasingAvailable() {
		// Always 0.
		return 0;
	}
	
	public static void beginPurchase() {
	}
	
	public static void restorePurchases() {
	}
	
	public static void presentFullVersion(String sContentURL) {
	}
	
	static Integer areAchievementsAvailable() {
		return (m_gmsAvailable ? 1 : 0);
	}
	
	static void unlockAchievement(String sAchievementIdx) {
		// Calls made while signed out are dropped, not queued for after sign-in.
		if (m_gmsLoggedIn && m_gmsHelper != null) {
			final String sFinalAchievementIdx = sAchievementIdx;
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	Log.v("devicePurchase","Unlock Google Play achievement '" + sFinalAchievementIdx + "'");
		        	m_gmsHelper.getGamesClient().unlockAchievement(sFinalAchievementIdx);
		         }
			 });
		}
	}
	
	static void showAchievements() {
		if (m_gmsLoggedIn && m_gmsHelper != null) {
			Log.v("devicePurchase","show achievements");
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 // Request code passed to startActivityForResult so the result can be told
		        	 // apart in onActivityResult.
		        	 final int kGPGRequestCodeAchievements = 20001;
		        	 m_activity.startActivityForResult(m_gmsHelper.getGamesClient().getAchievementsIntent(), kGPGRequestCodeAchievements);
		         }
			 });
		}
		else {
			Log.v("devicePurchase","achievements requested but not signed in; requesting sign-in");
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
				    if (m_gmsHelper != null) {
		        	m_gmsHelper.beginUserInitiatedSignIn();
		        	}
		         }
			 });
		}
	}
	
	static Integer areLeaderboardsAvailable() {
		return (m_gmsAvailable ? 1 : 0);
	}
	
	static void postScoreToLeaderboards(String sLeaderboardsId, String sScore, String sNumScoreIncrement) {
		if (m_gmsLoggedIn && m_gmsHelper != null) {
			int nScore = 0;
			try {
				// Text that does not parse submits 0: "1500" submits 1500, "15.5" submits 0.
				nScore = Integer.parseInt(sScore);
			} catch (Exception ignored) {
			}
			final String sFinalLeaderboardsId = sLeaderboardsId;
			final int nFinalScore = nScore;
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 Log.v("devicePurchase","Submit Google Play score '" + nFinalScore + "' to leaderboard '" + sFinalLeaderboardsId + "'");
		        	 if (m_gmsHelper != null)
		        		 m_gmsHelper.getGamesClient().submitScore(sFinalLeaderboardsId, nFinalScore);
		         }
			 });
		}
	}
	
	static void showLeaderboards() {
		// Signed in: opens the all-leaderboards screen; signed out: requests sign-in, with the
		// helper null-checked inside each UI task.
		if (m_gmsLoggedIn) {
			Log.v("devicePurchase","show leaderboards");
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 if (m_gmsHelper != null) {
		        		 final int kGPGRequestCodeLeaderboards = 20002; 
			        	 m_activity.startActivityForResult(m_gmsHelper.getGamesClient().getAllLeaderboardsIntent(), kGPGRequestCodeLeaderboards);
		        	 }
		         }
			 });
		}
		else {
			Log.v("devicePurchase","leaderboards requested but not signed in; requesting sign-in");
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 if (m_gmsHelper != null) {
		        		 m_gmsHelper.beginUserInitiatedSignIn();
		        	 }
		         }
			 });
		}
	}
}
