// Stand-in for Google's Play games sign-in helper and its games client (play-services-games is
// not served by any registry): sign-in is the system's account picker; the client keeps the
// unlocked achievements and the best score of each leaderboard, and its screens' intents carry them.
package com.telvator.mcfslgoogfull;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Records sign-in as a saved flag set by the system account picker and keeps achievements and best
 * scores only in memory, whereas Google's helper signs in through Google Play services and sends
 * achievements and scores to its servers.
 */
public class GameHelper {
	public interface GameHelperListener {
		void onSignInSucceeded();
		void onSignInFailed();
	}

	static final int RC_SIGN_IN = 9001;
	private final Activity m_activity;
	private final GamesClient m_gamesClient = new GamesClient();
	private GameHelperListener m_listener = null;

	public GameHelper(Activity activity) {
		m_activity = activity;
	}

	public void setup(GameHelperListener listener) {
		m_listener = listener;
	}

	public void onStart(Activity activity) {
		if (activity.getSharedPreferences("GameHelper", Context.MODE_PRIVATE).getBoolean("signedIn", false))
			m_listener.onSignInSucceeded();
		else
			m_listener.onSignInFailed();
	}

	public void onStop() {
	}

	public void beginUserInitiatedSignIn() {
		m_activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null), RC_SIGN_IN);
	}

	public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		if (nRequestCode != RC_SIGN_IN)
			return;
		boolean bSignedIn = (nResultCode == Activity.RESULT_OK);
		m_activity.getSharedPreferences("GameHelper", Context.MODE_PRIVATE).edit().putBoolean("signedIn", bSignedIn).apply();
		if (bSignedIn)
			m_listener.onSignInSucceeded();
		else
			m_listener.onSignInFailed();
	}

	public GamesClient getGamesClient() {
		return m_gamesClient;
	}

	public static class GamesClient {
		private final ArrayList<String> m_achievements = new ArrayList<String>();
		private final HashMap<String, Integer> m_bestScores = new HashMap<String, Integer>();

		public void unlockAchievement(String sAchievementId) {
			if (!m_achievements.contains(sAchievementId))
				m_achievements.add(sAchievementId);
		}

		public void submitScore(String sLeaderboardId, int nScore) {
			Integer nBest = m_bestScores.get(sLeaderboardId);
			if (nBest == null || nScore > nBest)
				m_bestScores.put(sLeaderboardId, nScore);
		}

		public Intent getAchievementsIntent() {
			return new Intent("com.telvator.mcfslgoogfull.ACHIEVEMENTS").putStringArrayListExtra("achievements", m_achievements);
		}

		public Intent getAllLeaderboardsIntent() {
			return new Intent("com.telvator.mcfslgoogfull.LEADERBOARDS").putExtra("bestScores", m_bestScores);
		}
	}
}
