/*
 * Robolectric tests that launch the game from its launcher intent before each test and then call
 * bfgBridge's static methods by name through reflection. This includes private ones, which is how
 * the native engine reaches them. Shared statics are reset first, since the JVM outlives each
 * test. Results are checked through log lines, dialogs shown on the main looper, started
 * activities and return values. The expansion tests start a local HTTP server on the port of
 * expansion_url; it serves a 100000-byte body and honours Range. Helpers poll for conditions while
 * running main-looper tasks, because dialogs and status callbacks run there.
 */
package com.telvator.mcfslgoogfull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.kanji.KanjiGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the launched activity as the native engine does: bfgBridge's statics, private ones by reflection as JNI. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * A non-constant pattern, with a period of 256 bytes, so a body with missing or shifted bytes
	 * fails assertArrayEquals.
	 */
	private static final byte[] EXPANSION = new byte[100000];
	static {
		for (int i = 0; i < EXPANSION.length; i++)
			EXPANSION[i] = (byte) (i * 7);
	}
	/**
	 * Synchronized because the server's handler thread adds entries while the test thread reads
	 * them.
	 */
	private final List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer m_server = null;
	private ActivityController<KanjiGoogleDownloadActivity> m_controller;
	private KanjiGoogleDownloadActivity m_activity;

	@Before
	public void launch() throws Exception {
		// a new process: the statics start over
		setStatic(devicePurchase.class, "m_gmsLoggedIn", false);
		setStatic(devicePurchase.class, "m_gmsAutoLoginAttempted", false);
		setStatic(bfgBridge.class, "m_adsRunning", false);
		// With null name and object, removeObserver drops every registration of the previous
		// bridge instance, so old observers do not receive this test's notifications.
		NSNotificationCenter.defaultCenter().removeObserver(getStatic(bfgBridge.class, "m_instance"), null, null);
		// a new storage each time: Robolectric keeps its files between tests
		ShadowEnvironment.addExternalDir("storage" + System.nanoTime());
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telvator.mcfslgoogfull");
		// setup() drives the activity through create, start and resume, as a real launch does.
		m_controller = Robolectric.buildActivity(KanjiGoogleDownloadActivity.class, launcher).setup();
		m_activity = m_controller.get();
	}

	@After
	public void stopServer() {
		if (m_server != null)
			m_server.stop(0);
	}

	/**
	 * Picks the first declared method with this name and argument count and invokes it with no
	 * receiver, so only static methods work. Overloads that share an argument count are not told
	 * apart.
	 */
	static Object call(String sName, Object... args) throws Exception {
		for (Method method : bfgBridge.class.getDeclaredMethods()) {
			if (method.getName().equals(sName) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(sName);
	}

	static Object getStatic(Class<?> c, String sName) throws Exception {
		Field field = c.getDeclaredField(sName);
		field.setAccessible(true);
		return field.get(null);
	}

	static void setStatic(Class<?> c, String sName, Object value) throws Exception {
		Field field = c.getDeclaredField(sName);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Calls a bridge method on a thread of its own, as the engine's GL thread does when a call blocks. */
	static Thread onEngineThread(String sMethodName) {
		// Checked exceptions are wrapped so that a failing call ends the thread instead of being
		// swallowed. Callers join the thread to learn whether the call returned.
		Thread engine = new Thread(() -> { try { call(sMethodName); } catch (Exception e) { throw new RuntimeException(e); } });
		engine.start();
		return engine;
	}

	static void idle() {
		// Runs the tasks queued on the main looper, where dialog listeners and runOnUiThread
		// callbacks execute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms, running main-looper tasks between checks, and fails after 10 seconds.
		for (long nEnd = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < nEnd);
			idle();
		}
	}

	static List<String> logs(String sTag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sTag))
			messages.add(item.msg);
		return messages;
	}

	void network(int nType) {
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Makes a connected network of the given type the active one, which is what the
		// reachability and download checks read.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, nType, 0, true, NetworkInfo.State.CONNECTED));
	}

	static AlertDialog dialog() throws Exception {
		// The dialog may be opened from another thread through the looper, so this waits until one
		// is showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int nButton) throws Exception {
		dialog().getButton(nButton).performClick();
		// The looper runs once more so that listeners posted by the click, such as dismiss
		// notifications, have run before the caller checks state.
		idle();
	}

	@Test
	public void startLaunchesTheActivityAndSetsUpTheBridge() throws Exception {
		Intent launcher = m_activity.getPackageManager().getLaunchIntentForPackage(m_activity.getPackageName());
		assertEquals(KanjiGoogleDownloadActivity.class.getName(), launcher.getComponent().getClassName());
		assertSame(m_activity, getStatic(bfgBridge.class, "m_activity"));
		assertTrue(getStatic(bfgBridge.class, "m_view") instanceof KanjiGLSurfaceView);
		assertNotNull(getStatic(bfgBridge.class, "m_instance"));
	}

	@Test
	public void eventWithARepeatedKeyReportsTheLaterValue() throws Exception {
		// Key "a" comes twice; the map keeps the later value 3.
		call("reportEvent3Params", "level", "a", "1", "b", "2", "a", "3");
		assertEquals(Arrays.asList("level {a=3, b=2}"), logs("bfgReporting"));
	}

	@Test
	public void helpPageBlocksUntilClosedAndRestartsAds() throws Exception {
		call("beginAds");
		idle();
		Thread engine = onEngineThread("showSupport");
		dialog();
		assertTrue(engine.isAlive());
		// Opening the help page stops the ads that beginAds started, logged as the second line.
		assertEquals("ads stopped", logs("bfgManager").get(1));
		click(AlertDialog.BUTTON_POSITIVE);
		engine.join(10000);
		assertFalse(engine.isAlive());
		idle();
		assertEquals(Arrays.asList("ads started at 2", "ads stopped", "ads started at 2"), logs("bfgManager"));
	}

	@Test
	public void moreGamesMainMenuTapIsReportedOnce() throws Exception {
		// Closing a page without the main-menu button must leave the flag at "0".
		Thread page = onEngineThread("showTerms");
		click(AlertDialog.BUTTON_POSITIVE);
		page.join(10000);
		assertEquals("0", call("needToGoToMainMenu"));
		Thread engine = onEngineThread("showFreeGames");
		click(AlertDialog.BUTTON_NEUTRAL);
		engine.join(10000);
		assertFalse(engine.isAlive());
		// The flag reads "1" once and is cleared by that read.
		assertEquals("1", call("needToGoToMainMenu"));
		assertEquals("0", call("needToGoToMainMenu"));
	}

	@Test
	public void adsBeginAndEndOnlyOnce() throws Exception {
		// The repeated calls are ignored: one start and one stop are logged.
		call("beginAds");
		call("beginAds");
		idle();
		call("endAds");
		call("endAds");
		idle();
		assertEquals(Arrays.asList("ads started at 2", "ads stopped"), logs("bfgManager"));
	}

	@Test
	public void emailNeedsAnAccountAndAnApp() throws Exception {
		// An account alone is not enough; an app that handles ACTION_SEND for text/html is needed
		// as well.
		assertEquals("0", call("isEmailAccountConfigured"));
		shadowOf(AccountManager.get(m_activity)).addAccount(new Account("player@example.com", "com.google"));
		assertEquals("0", call("isEmailAccountConfigured"));
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "Compose";
		shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), mailApp);
		assertEquals("1", call("isEmailAccountConfigured"));
	}

	@Test
	public void newsletterIsShownUntilSignedUp() throws Exception {
		assertEquals("1", call("canShowNewsletter"));
		call("showNewsletter");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", call("canShowNewsletter"));
	}

	@Test
	public void ratedAfterRate() throws Exception {
		assertEquals("0", call("isGameRated"));
		call("rateGameImmediately");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", call("isGameRated"));
	}

	@Test
	public void ratedAfterNoThanks() throws Exception {
		call("userDidSignificantEvent");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", call("isGameRated"));
	}

	@Test
	public void networkReachableOnlyOnWiFi() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals("1", call("isNetworkReachable"));
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("0", call("isNetworkReachable"));
	}

	@Test
	public void funnelEventsAreLogged() throws Exception {
		call("onMainMenuShown");
		call("onIAPButtonTapped", "abc");
		idle();
		// The non-numeric button "abc" is reported as index 0.
		assertEquals(Arrays.asList("mainMenuShown", "IAPButtonTapped {button=0}"), logs("bfgReporting"));
	}

	/** Robolectric's decoder lacks the file call of SDK 31 and later, which MediaStore.insertImage makes. */
	@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
	public static class ShadowFileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long nLength, boolean bPreferAnimation, ImageDecoder.Source source) throws IOException {
			// Reads the descriptor through a stream and hands it to the stream-based decoder with
			// an 8192-byte buffer.
			return nCreate(new FileInputStream(fd), new byte[8192], bPreferAnimation, source);
		}
	}

	@Test
	@Config(shadows = ShadowFileImageDecoder.class)
	public void wallpaperIsSavedToMediaStore() throws Exception {
		File image = new File(m_activity.getCacheDir(), "wallpaper.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		call("saveWallpaperAsPhoto", image.getPath());
		// The first content-resolver insert must target the external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(m_activity.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void hasOffersEventReachesTheTracker() throws Exception {
		call("reportHasOffersEvent", "42");
		assertEquals(Arrays.asList("trackAction 42"), logs("MobileAppTracker"));
	}

	// expansion download

	void serve(int nStatus) throws Exception {
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URI(m_activity.getString(R.string.expansion_url)).getPort()), 0);
		m_server.createContext("/", exchange -> {
			String sRange = exchange.getRequestHeaders().getFirst("Range");
			m_requests.add(exchange.getRequestURI().getPath() + " " + sRange);
			// Keeps only the digits of the Range header, so "bytes=40000-" gives 40000.
			int nFrom = (sRange == null ? 0 : Integer.parseInt(sRange.replaceAll("\\D", "")));
			if (nStatus != 200) {
				// A non-200 status is sent with no body.
				exchange.sendResponseHeaders(nStatus, -1);
			} else {
				// A ranged request gets 206 and the rest of the body from its offset; a plain one
				// gets 200 and all of it.
				exchange.sendResponseHeaders(sRange == null ? 200 : 206, EXPANSION.length - nFrom);
				exchange.getResponseBody().write(EXPANSION, nFrom, EXPANSION.length - nFrom);
			}
			exchange.close();
		});
		m_server.start();
		// WiFi is set because beginDownload refuses to start on other networks.
		network(ConnectivityManager.TYPE_WIFI);
	}

	void download(int nStatus) throws Exception {
		// The bridge returns "1" when a download was started.
		assertEquals("1", call("beginDownload"));
		waitFor(() -> (Integer) call("getDownloadStatus") == nStatus);
	}

	File expansionFile() {
		// The test package has version code 1, as this name shows.
		return new File(m_activity.getObbDir(), "main.1.com.telvator.mcfslgoogfull.obb");
	}

	@Test
	public void downloadFetchesTheExpansionFile() throws Exception {
		serve(200);
		assertEquals(1, call("getDownloadStatus"));
		// 5 is STATE_COMPLETED.
		download(5);
		assertArrayEquals(EXPANSION, Files.readAllBytes(expansionFile().toPath()));
		assertEquals(EXPANSION.length, call("getDownloadSize"));
		assertEquals(EXPANSION.length, call("getDownloadTotalSize"));
		idle();
		((KanjiGLSurfaceView) getStatic(bfgBridge.class, "m_view")).getGLThread().processEvents();
		assertTrue(logs("Kanji").contains("engine event 250000"));
	}

	@Test
	public void downloadContinuesAPartOnDisk() throws Exception {
		serve(200);
		m_activity.getObbDir().mkdirs();
		// 40000 bytes are already on disk, so the one request must ask for the rest and the result
		// must be the whole file.
		Files.write(new File(expansionFile().getPath() + ".part").toPath(), Arrays.copyOf(EXPANSION, 40000));
		download(5);
		assertEquals(Arrays.asList("/" + expansionFile().getName() + " bytes=40000-"), m_requests);
		assertArrayEquals(EXPANSION, Files.readAllBytes(expansionFile().toPath()));
	}

	@Test
	public void downloadFailsOnNotFound() throws Exception {
		serve(404);
		// 19 is STATE_FAILED.
		download(19);
	}

	@Test
	public void downloadNeedsWiFi() throws Exception {
		serve(200);
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("0", call("beginDownload"));
		// Gives a wrongly started thread time to reach the server before checking that no request
		// was made and the status is still IDLE.
		Thread.sleep(200);
		idle();
		assertEquals(1, call("getDownloadStatus"));
		assertTrue(m_requests.isEmpty());
	}

	// Google Play games

	Intent signInRequest() {
		ShadowActivity.IntentForResult request = shadowOf(m_activity).getNextStartedActivityForResult();
		// The next activity started for a result must be the sign-in request.
		assertEquals(GameHelper.RC_SIGN_IN, request.requestCode);
		return request.intent;
	}

	void signIn() {
		shadowOf(m_activity).receiveResult(signInRequest(), Activity.RESULT_OK, new Intent());
	}

	@Test
	public void signInIsAskedForOnceAndSucceedsOnOk() throws Exception {
		Intent request = signInRequest();
		// The launch already asked for sign-in and logged its failure.
		assertTrue(logs("devicePurchase").contains("Google Play sign-in failed"));
		// A stop and start must not ask again.
		m_controller.pause().stop().start();
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
		shadowOf(m_activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertEquals(true, getStatic(devicePurchase.class, "m_gmsLoggedIn"));
	}

	@Test
	public void achievementsAreUnlockedAndShownAfterSignIn() throws Exception {
		assertEquals(1, call("areAchievementsAvailable"));
		signInRequest();
		call("showAchievements");
		idle();
		signIn();
		call("unlockAchievement", "first_level");
		call("showAchievements");
		idle();
		ShadowActivity.IntentForResult screen = shadowOf(m_activity).getNextStartedActivityForResult();
		// After sign-in, the achievements screen opens with request code 20001 and carries the
		// unlocked id.
		assertEquals(20001, screen.requestCode);
		assertEquals(Arrays.asList("first_level"), screen.intent.getStringArrayListExtra("achievements"));
	}

	@Test
	public void scoresArePostedAndLeaderboardsShownAfterSignIn() throws Exception {
		assertEquals(1, call("areLeaderboardsAvailable"));
		signIn();
		call("postScoreToLeaderboards", "board", "1200", "");
		// The non-numeric score "abc" is recorded as 0.
		call("postScoreToLeaderboards", "other", "abc", "");
		call("showLeaderboards");
		idle();
		ShadowActivity.IntentForResult screen = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(20002, screen.requestCode);
		HashMap<String, Integer> expected = new HashMap<String, Integer>();
		expected.put("board", 1200);
		expected.put("other", 0);
		assertEquals(expected, screen.intent.getSerializableExtra("bestScores"));
	}
}
