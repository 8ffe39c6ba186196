// Stand-in for the publisher's bfglib (not served by any registry): the game's funnel events,
// reported through bfgReporting.
package com.telvator.bfglib;

import java.util.HashMap;

public class bfgGameReporting {
	private static final bfgGameReporting m_instance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance() {
		return m_instance;
	}

	private void log(String sEventName, String sParam, String sValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(sParam, sValue);
		bfgReporting.sharedInstance().logEvent(sEventName, params);
	}

	public void logMainMenuShown() { bfgReporting.sharedInstance().logEvent("mainMenuShown"); }
	public void logPurchaseMainMenuShown() { bfgReporting.sharedInstance().logEvent("purchaseMainMenuShown"); }
	public void logRateMainMenuCanceled() { bfgReporting.sharedInstance().logEvent("rateMainMenuCanceled"); }
	public void logGameCompleted() { bfgReporting.sharedInstance().logEvent("gameCompleted"); }
	public void logOptionsShown() { bfgReporting.sharedInstance().logEvent("optionsShown"); }
	public void logPurchaseSuccessful() { bfgReporting.sharedInstance().logEvent("purchaseSuccessful"); }
	public void logPurchasePayWallShown(String sResolution) { log("purchasePayWallShown", "resolution", sResolution); }
	public void logIAPButtonTapped(int nButtonIdx) { log("IAPButtonTapped", "button", String.valueOf(nButtonIdx)); }
	public void logLevelStart(String sLevel) { log("levelStart", "level", sLevel); }
	public void logLevelFinished(String sLevel) { log("levelFinished", "level", sLevel); }
	public void logMiniGameStart(String sMiniGame) { log("miniGameStart", "miniGame", sMiniGame); }
	public void logMiniGameSkipped(String sMiniGame) { log("miniGameSkipped", "miniGame", sMiniGame); }
	public void logMiniGameFinished(String sMiniGame) { log("miniGameFinished", "miniGame", sMiniGame); }
	public void logAchievementEarned(String sAchievement) { log("achievementEarned", "achievement", sAchievement); }
}
