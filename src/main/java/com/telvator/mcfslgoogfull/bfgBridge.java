/*
 * Exposes static entry points that route game requests to the bfg library, the download activity
 * and devicePurchase, and returns flags as "1"/"0" strings or Integers. start() must run first: it
 * stores the activity, surface view and tracker in static fields that the UI, download and
 * tracking methods dereference, and it creates the single instance that receives library
 * notifications. The support, privacy, terms and free-games screens are opened on the UI thread
 * while the calling thread loops on a zero-permit semaphore, pumping GL thread events until a
 * close notification or resume() releases it. Ads are stopped before each such screen and
 * restarted afterward when m_adsRunning is set.
 */
package com.telvator.mcfslgoogfull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgGameReporting;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgReporting;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgSplash;
import com.telvator.kanji.KanjiGLSurfaceView;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class bfgBridge {
	/**
	 * Created once in start(); it is the observer object for library notifications and the
	 * receiver the static show* wrappers use to reach their instance methods, so those wrappers
	 * need start() to have run.
	 */
	private static bfgBridge m_instance = null;
	
	private static KanjiGoogleDownloadActivity m_activity = null;
	private static KanjiGLSurfaceView m_view = null;
	/**
	 * Holds a semaphore only while a blocking screen is open and is null otherwise, which is why
	 * every release path checks for null first; volatile because it is set on the waiting thread
	 * and released from notification handlers or resume().
	 */
	private static volatile Semaphore mSemBlock = null;
	
	/**
	 * Changed only by beginAds() and endAds(); the blocking screens read it to decide whether to
	 * stop ads before opening and restart them after closing.
	 */
	private static boolean m_adsRunning = false;
	/**
	 * Set once by setFullVersion() and never cleared in this class.
	 */
	private static volatile boolean m_isFullVersion = false;
	/**
	 * Set by the main-menu notification handler and consumed by needToGoToMainMenu(), which reads
	 * and then clears it.
	 */
	private static volatile boolean m_mainMenuTapped = false;
	
	private static MobileAppTracker m_mobileAppTracker = null;
	
	/**
	 * The fields are assigned before the callback and observer are registered, because both use
	 * m_view and m_instance when they fire.
	 */
	public static void start(KanjiGoogleDownloadActivity activity, KanjiGLSurfaceView view, MobileAppTracker mobileAppTracker) {
		m_activity = activity;
		m_view = view;
		m_mobileAppTracker = mobileAppTracker;
		
		// setup our callback
		m_activity.setDownloadStatusChangeCallback(new Runnable() {
	         public void run() {
	        	 // Runs whenever the download activity reports a status change, forwarding it to
	        	 // the view as a fixed user event code so the view side can re-query the status
	        	 // getters below.
	        	 m_view.onUserEvent(250000);
	         }
		 });
		
		m_instance = new bfgBridge();
		// The second argument matches the name of the onMainMenuTapped handler below, and the
		// observer is the instance created on the previous line.
		NSNotificationCenter.defaultCenter().addObserver(m_instance, "onMainMenuTapped", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
	}

	/**
	 * Empty: the main-menu observer registered in start() stays registered.
	 */
	public static void stop() {
	}
	
	protected static void pause() {
	}

	/**
	 * Releasing any pending semaphore ends a blocking screen's wait when the activity comes back,
	 * even if no close notification arrived; the field is copied to a local so a concurrent reset
	 * to null between the check and the release cannot cause a null dereference.
	 */
	protected static void resume() {
		Semaphore semBlock = mSemBlock;
		if (semBlock != null)
			semBlock.release();
	}
	
	public static void reportEventNoParam(String sEventName) {
    	bfgReporting.sharedInstance().logEvent(sEventName);
    }
    
    /**
     * Builds a one-entry map for the reporting call.
     */
    public static void reportEvent1Param(String sEventName, String sParam1, String sValue1) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put(sParam1, sValue1);
    	bfgReporting.sharedInstance().logEvent(sEventName, params);
    }
    
    /**
     * If sParam1 equals sParam2 the second put replaces the first, so the map holds one entry with
     * sValue2.
     */
    public static void reportEvent2Params(String sEventName, String sParam1, String sValue1, String sParam2, String sValue2) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put(sParam1, sValue1);
    	params.put(sParam2, sValue2);
    	bfgReporting.sharedInstance().logEvent(sEventName, params);
    }
    
    /**
     * Duplicate names collapse the same way: for names "a", "b", "a" the map holds a→sValue3 and
     * b→sValue2.
     */
    public static void reportEvent3Params(String sEventName, String sParam1, String sValue1, String sParam2, String sValue2, String sParam3, String sValue3) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put(sParam1, sValue1);
    	params.put(sParam2, sValue2);
    	params.put(sParam3, sValue3);
    	bfgReporting.sharedInstance().logEvent(sEventName, params);
    }
	
	public static void showSupport() {
		m_instance.showSupportInternal();
	}
	
	/**
	 * Blocks the calling thread until the support screen closes: create semaphore, register the
	 * close observer, open the screen on the UI thread, wait, unregister, clear the semaphore,
	 * then restart ads.
	 */
	private void showSupportInternal() {
		// set up our semaphore - we're going to launch the web view, so we need to pause until it completes
		mSemBlock = new Semaphore(0, true);
		
		NSNotificationCenter.defaultCenter().addObserver(this, "onWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        // launch it on the UI thread
		m_activity.runOnUiThread(new Runnable() {
	         public void run() {
	        	if (m_adsRunning)
	        		bfgManager.stopAds();
	        	// Ads are stopped on the UI thread right before the screen is shown, in the same
	        	// posted task.
	        	bfgManager.sharedInstance().showSupport();
	         }
		 });

		// pause the game and wait for it to complete
		if (bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0) {
			// The wait runs only when internet reachability reports a nonzero status; when it
			// reports zero the method goes straight to cleanup without waiting.
			try {
				boolean bAcquired = false;
				do {
					// The 100 ms timeout lets each pass call processEvents, so GL thread events
					// keep being handled while waiting; a screen open for one second takes about
					// ten passes. An interrupt leaves the loop and falls through to cleanup.
					bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
					m_view.getGLThread().processEvents();
				} while (!bAcquired);
			} catch (java.lang.InterruptedException e) {
			}
		}
		
		 // clean up our close observer and confirm that the web view closed
		NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
		// Clearing the field after the observer is removed means a later resume() or late
		// notification finds nothing to release.
		mSemBlock = null;
		
		// restart the ads if they were previously running
		if (m_adsRunning) {
			// Restarts ads with the same argument beginAds() uses, posted to the UI thread.
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 bfgManager.startAds(2);
		         }
			 });
		}
	}
	
	public static void showPrivacy() {
		m_instance.showPrivacyInternal();
	}
	
	/**
	 * Same blocking sequence as showSupportInternal, opening the privacy page instead.
	 */
	private void showPrivacyInternal() {
		// set up our semaphore - we're going to launch the web view, so we need to pause until it completes
		mSemBlock = new Semaphore(0, true);
		
		NSNotificationCenter.defaultCenter().addObserver(this, "onWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        // launch it on the UI thread
		m_activity.runOnUiThread(new Runnable() {
	         public void run() {
	        	if (m_adsRunning)
	        		bfgManager.stopAds();
	        	bfgManager.sharedInstance().showPrivacy();
	         }
		 });

		// pause the game and wait for it to complete
		if (bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0) {
			try {
				boolean bAcquired = false;
				do {
					bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
					m_view.getGLThread().processEvents();
				} while (!bAcquired);
			} catch (java.lang.InterruptedException e) {
			}
		}
		
		 // clean up our close observer and confirm that the web view closed
		NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
		mSemBlock = null;
		
		// restart the ads if they were previously running
		if (m_adsRunning) {
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 bfgManager.startAds(2);
		         }
			 });
		}
	}
	
	public static void showTerms() {
		m_instance.showTermsInternal();
	}
	
	/**
	 * Same blocking sequence as showSupportInternal, opening the terms page instead.
	 */
	private void showTermsInternal() {
		// set up our semaphore - we're going to launch the web view, so we need to pause until it completes
		mSemBlock = new Semaphore(0, true);
		
		NSNotificationCenter.defaultCenter().addObserver(this, "onWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        // launch it on the UI thread
		m_activity.runOnUiThread(new Runnable() {
	         public void run() {
	        	if (m_adsRunning)
	        		bfgManager.stopAds();
	        	bfgManager.sharedInstance().showTerms();
	         }
		 });

		// pause the game and wait for it to complete
		if (bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0) {
			try {
				boolean bAcquired = false;
				do {
					bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
					m_view.getGLThread().processEvents();
				} while (!bAcquired);
			} catch (java.lang.InterruptedException e) {
			}
		}
		
		 // clean up our close observer and confirm that the web view closed
		NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
		mSemBlock = null;

		// restart the ads if they were previously running
		if (m_adsRunning) {
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 bfgManager.startAds(2);
		         }
			 });
		}
	}
	
	/**
	 * Shared close handler for the support, privacy and terms screens; copying the volatile field
	 * to a local keeps the null check and the release on the same object.
	 */
	public void onWebBrowserClosed(NSNotification notification) {
		Semaphore semBlock = mSemBlock;
		if (semBlock != null)
			semBlock.release();
	}
	
	public static void showFreeGames() {
		m_instance.showFreeGamesInternal();
	}
	
	/**
	 * Same blocking sequence as the web screens, but it listens for the more-games close
	 * notification and waits without any reachability check.
	 */
	private void showFreeGamesInternal() {
		// set up our semaphore - we're going to launch the free games view, so we need to pause until it completes
		mSemBlock = new Semaphore(0, true);
		
		NSNotificationCenter.defaultCenter().addObserver(this, "onFreeGamesClosed", "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null);
        
        // launch it on the UI thread
		m_activity.runOnUiThread(new Runnable() {
	         public void run() {
	        	if (m_adsRunning)
	        		bfgManager.stopAds();
	        	bfgManager.sharedInstance().showMoreGames();
	         }
		 });

		// pause the game and wait for it to complete
		try {
			// This loop always runs, so the caller stays blocked until the more-games close
			// notification or resume() releases the semaphore, or the thread is interrupted.
			boolean bAcquired = false;
			do {
				bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
				m_view.getGLThread().processEvents();
			} while (!bAcquired);
		} catch (java.lang.InterruptedException e) {
		}

		 // clean up our close observer and confirm that the web view closed
		NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null);
		mSemBlock = null;
		
		// restart the ads if they were previously running
		if (m_adsRunning) {
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 bfgManager.startAds(2);
		         }
			 });
		}
	}
	
	/**
	 * Releases the wait in showFreeGamesInternal; reads the field once for the same reason as
	 * onWebBrowserClosed.
	 */
	public void onFreeGamesClosed(NSNotification notification) {
		Semaphore semBlock = mSemBlock;
		if (semBlock != null)
			semBlock.release();
	}
	
	/**
	 * The flag is set on the calling thread right after posting, so a second call before the UI
	 * task runs is ignored rather than starting ads twice.
	 */
	public static void beginAds() {
		if (!m_adsRunning) {
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	 bfgManager.startAds(2);
		         }
			 });
			m_adsRunning = true;
		}
	}
	
	/**
	 * Mirrors beginAds(): the flag is cleared immediately and repeated calls while stopped do
	 * nothing.
	 */
	public static void endAds() {
		if (m_adsRunning) {
			m_activity.runOnUiThread(new Runnable() {
		         public void run() {
		        	bfgManager.stopAds();
		         }
			 });
			m_adsRunning = false;
		}
	}
	
	/**
	 * Returns "1" only when an account with a non-empty name exists and some activity handles
	 * ACTION_SEND for "text/html"; with no accounts or only unnamed ones it returns "0".
	 */
	public static String isEmailAccountConfigured() {
		String sResult = "0";
		
		// iterate through accounts looking for valid / non-null accounts
		AccountManager am = AccountManager.get(m_activity);
		Account[] accounts = am.getAccounts();
		// The decision is made at the first account with a non-empty name; later accounts are
		// never examined.
		for (Account account : accounts) {
			if (!account.name.equals("")) {
				// look to see if the Android system has any mail programs
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The mail-app query does not depend on the account, so it runs once, at the first
				// qualifying account.
				PackageManager pm = m_activity.getPackageManager();
				intent.setType("text/html");
				List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);
				
				if (appsList.size() != 0) {
					Log.v("Kanji","e-mail account and app found");
					sResult = "1";
				}
				else {
					Log.v("Kanji","e-mail account found but no app");
				}
				return sResult;
			}
		}
		
		Log.v("Kanji","no e-mail account found");
		
		return sResult;
	}
	
	public static String canShowNewsletter() {
		// Returns "1" while the newsletter has not been sent yet.
		return (bfgSplash.getNewsletterSent() ? "0" : "1");
	}
	
	static void showNewsletter() {
		// The newsletter is displayed from a UI-thread task; this call returns before it appears.
		m_activity.runOnUiThread(new Runnable() {
	         public void run() {
	        	 bfgSplash.displayNewsletter(m_activity);
	         }
		 });
	}	
	
	public static String isGameRated() {
		// Becomes "1" if either the current version was rated or the user declined; each setting
		// defaults to false when absent.
		String sResult = "0";
		if (bfgSettings.getBoolean("kbfgRatingRatedCurrentVersion", false) || bfgSettings.getBoolean("kbfgRatingDeclinedToRate", false))
			sResult = "1";
		return sResult;
	}
	
	public static void rateGameImmediately() {
		// Posted to the UI thread; returns before the rating prompt is shown.
		m_activity.runOnUiThread(new Runnable() {
	         public void run() {
	        	bfgRating.mainMenuRateApp();
	         }
		 });
	}
	
	public static void userDidSignificantEvent() {
		m_activity.runOnUiThread(new Runnable() {
	         public void run() {
	        	bfgRating.userDidSignificantEvent(true);
	         }
		 });
	}
	
	public static void beginPurchase() {
		// This and the following methods forward directly to devicePurchase, so their availability
		// and sign-in rules apply.
		devicePurchase.beginPurchase();
	}
	
	public static void restorePurchases() {
		devicePurchase.restorePurchases();
	}
	
	public static void presentFullVersion(String sParam) {
		devicePurchase.presentFullVersion(sParam);
	}
	
	static Integer areAchievementsAvailable() {
		return devicePurchase.areAchievementsAvailable();
	}
	
	static void unlockAchievement(String sAchievementIdx) {
		devicePurchase.unlockAchievement(sAchievementIdx);
	}
	
	static void showAchievements() {
		devicePurchase.showAchievements();
	}
	
	static Integer areLeaderboardsAvailable() {
		return devicePurchase.areLeaderboardsAvailable();
	}
	
	static void postScoreToLeaderboards(String sLeaderboardsId, String sScore, String sNumScoreIncrement) {
		devicePurchase.postScoreToLeaderboards(sLeaderboardsId, sScore, sNumScoreIncrement);
	}
	
	static void showLeaderboards() {
		devicePurchase.showLeaderboards();
	}
	
	public static String isNetworkReachable() {
		// Checks the local WiFi reachability, not the internet reachability the blocking screens
		// use, and returns "1" for a nonzero status.
		return (bfgReachability.reachabilityForLocalWiFi().currentReachabilityStatus() != 0 ? "1" : "0");
	}
	
	/**
	 * Returns "1" once the start request is posted under WiFi reachability, before the download
	 * has begun; otherwise nothing is posted and "0" is returned.
	 */
	public static String beginDownload() {
		String sResult = "0";
		if (bfgReachability.reachabilityForLocalWiFi().currentReachabilityStatus() != 0) {
			m_activity.runOnUiThread( new Runnable() {
				public void run() {
					m_activity.beginDownload();
				}
			});
			sResult = "1";
		}
		return sResult;
	}
	
	public static void stopDownload() {
		// Pauses rather than cancels the download, from a UI-thread task.
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				m_activity.pauseDownload();
			}
		});
	}
	
	public static Integer getDownloadStatus() {
		// The download getters call the activity directly on the calling thread instead of posting
		// to the UI thread.
		return m_activity.getDownloadStatus();
	}
	
	public static Integer getDownloadSize() {
		return m_activity.getDownloadCurrentBytes();
	}
	
	public static Integer getDownloadTotalSize() {
		return m_activity.getDownloadTotalBytes();
	}
	
	public static Integer getCurrentDownloadSpeed() {
		return m_activity.getCurrentDownloadSpeed();
	}
	
	public static Integer getDownloadTimeRemaining() {
		return m_activity.getDownloadTimeRemaining();
	}
	
	public static void setFullVersion() {
		m_isFullVersion = true;
	}
	
	public static boolean isFullVersion() {
		return m_isFullVersion;
	}
	
	public static String needToGoToMainMenu() {
		// Read-and-clear: one tap yields "1" on the next call and "0" afterward, and several taps
		// before a poll still yield a single "1".
		boolean bNeedToTransitionToMainMenu = m_mainMenuTapped;
		m_mainMenuTapped = false;
		return (bNeedToTransitionToMainMenu ? "1" : "0");
	}
	
	/**
	 * Notification handler registered in start(); it only sets the flag, leaving the transition to
	 * whoever polls needToGoToMainMenu().
	 */
	public void onMainMenuTapped(NSNotification notification) {
		m_mainMenuTapped = true;
	}
	
	private static void onMainMenuShown() {
		// Each of these reporting helpers posts one bfgGameReporting log call to the UI thread and
		// returns immediately.
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logMainMenuShown();
			}
		});
	}
	
	private static void onPurchaseMainMenuShown() {
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
			}
		});
	}
	
	private static void onRateMainMenuCanceled() {
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
			}
		});
	}
	
	private static void onGameCompleted() {
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logGameCompleted();
			}
		});
	}
	
	private static void onOptionsShown() {
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logOptionsShown();
			}
		});
	}
	
	private static void onPurchaseSuccessful() {
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logPurchaseSuccessful();
			}
		});
	}
	
	private static void onPurchasePayWallShown(String sResolution) {
		// Copied into a final local so the anonymous Runnable can capture it.
		final String sFinalResolution = sResolution;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logPurchasePayWallShown(sFinalResolution);
			}
		});
	}
	
	private static void onIAPButtonTapped(String sButtonIdx) {
		final String sFinalButtonIdx = sButtonIdx;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				// Text that does not parse as an int, including null, logs button 0: "3" logs 3
				// and "abc" logs 0.
				int nButtonIdx = 0;
				try {
					nButtonIdx = Integer.parseInt(sFinalButtonIdx);
				} catch (Exception ignored) {
				}
				bfgGameReporting.sharedInstance().logIAPButtonTapped(nButtonIdx);
			}
		});
	}
	
	private static void onLevelStart(String sLevel) {
		final String sFinalLevel = sLevel;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logLevelStart(sFinalLevel);
			}
		});
	}
	
	private static void onLevelFinished(String sLevel) {
		final String sFinalLevel = sLevel;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logLevelFinished(sFinalLevel);
			}
		});
	}
	
	private static void onMiniGameStart(String sMiniGame) {
		final String sFinalMiniGame = sMiniGame;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logMiniGameStart(sFinalMiniGame);
			}
		});
	}
	
	private static void onMiniGameSkipped(String sMiniGame) {
		final String sFinalMiniGame = sMiniGame;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logMiniGameSkipped(sFinalMiniGame);
			}
		});
	}
	
	private static void onMiniGameFinished(String sMiniGame) {
		final String sFinalMiniGame = sMiniGame;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logMiniGameFinished(sFinalMiniGame);
			}
		});
	}
	
	private static void onAchievementEarned(String sAchievement) {
		final String sFinalAchievement = sAchievement;
		m_activity.runOnUiThread( new Runnable() {
			public void run() {
				bfgGameReporting.sharedInstance().logAchievementEarned(sFinalAchievement);
			}
		});
	}
	
	private static void saveWallpaperAsPhoto(String wallpaperFilePath) {
		// save the image to the camera roll
		if (m_activity != null) {
			try {
				Log.v("Kanji","save image to camera roll: " + wallpaperFilePath);
				// The two constant strings are the title and description given to the inserted
				// image.
				MediaStore.Images.Media.insertImage(m_activity.getContentResolver(), wallpaperFilePath, "Shadow Lake", "Shadow Lake");
			} catch (Exception ex) {
				Log.v("Kanji","exception while saving to the camera roll: " + ex.getMessage());
			}
		}
	}

	public static void reportHasOffersEvent(String eventId) {
		// Reports only when both the activity and the tracker were supplied to start(); the call
		// runs on the calling thread.
		if (m_activity != null) {
			if (m_mobileAppTracker != null) {
                Log.v("Kanji","report HasOffers event ID '" + eventId + "'");
                m_mobileAppTracker.trackAction(eventId);
            }
		}
	}
}
