/*
 * Hosts the engine's GL view, ties the bridge and purchase layers to the activity lifecycle, and
 * downloads the main expansion file. A run works on its own thread: it streams the HTTP body into
 * a ".part" file beside the target, resumes with a Range request when bytes are already on disk,
 * and renames the part file once the body ends. Status and byte counts sit in volatile fields that
 * the public getters read from other threads. Each status change made by a run posts the
 * registered callback to the UI thread.
 */
package com.telvator.mcfslgoogfull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.telvator.bfglib.bfgManager;
import com.telvator.kanji.KanjiGLSurfaceView;
import com.mobileapptracker.MobileAppTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game's activity: it hosts the engine's view, starts bfgBridge and devicePurchase, and
 * fetches the main expansion file for the engine's download screen.
 */
public class KanjiGoogleDownloadActivity extends Activity {
	// download states, as numbered by Google's APK-expansion downloader (IDownloaderClient.STATE_*)
	static final int STATE_IDLE = 1;
	static final int STATE_CONNECTING = 3;
	static final int STATE_DOWNLOADING = 4;
	static final int STATE_COMPLETED = 5;
	static final int STATE_PAUSED_BY_REQUEST = 7;
	static final int STATE_FAILED = 19;

	/**
	 * The engine's view; it is also handed to bfgBridge and devicePurchase.
	 */
	private KanjiGLSurfaceView m_view = null;
	/**
	 * Set through setDownloadStatusChangeCallback and posted to the UI thread by
	 * setDownloadStatus.
	 */
	private Runnable m_downloadStatusChangeCallback = null;
	private File m_expansionFile = null;
	/**
	 * Holds the bytes fetched so far; its length is where the next run resumes.
	 */
	private File m_partFile = null;
	/**
	 * The thread of the latest run; beginDownload checks it and pauseDownload interrupts it.
	 */
	private Thread m_downloadThread = null;
	/**
	 * Volatile because the download thread writes these fields while getters on other threads read
	 * them.
	 */
	private volatile int m_nDownloadStatus = STATE_IDLE;
	private volatile long m_nCurrentBytes = 0;
	private volatile long m_nTotalBytes = 0;
	/**
	 * Bytes on disk and clock time when the current run started, so speed and time left measure
	 * this run alone.
	 */
	private volatile long m_nRunStartBytes = 0;
	private volatile long m_nRunStartTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bfgManager.initialize(this);
		m_view = new KanjiGLSurfaceView(this);
		setContentView(m_view);
		devicePurchase.create(this);
		bfgBridge.start(this, m_view, new MobileAppTracker(this));

		// Stays 0 if the package lookup fails, and the file name is then built with 0.
		int nVersionCode = 0;
		try {
			nVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// With version code 1 this gives "main.1.com.telvator.mcfslgoogfull.obb" in the OBB
		// directory.
		m_expansionFile = new File(getObbDir(), "main." + nVersionCode + "." + getPackageName() + ".obb");
		m_partFile = new File(m_expansionFile.getPath() + ".part");
		// A finished file means nothing is left to fetch. Otherwise the part length (0 when there
		// is no part file) seeds the progress, and the total stays 0 until a run reads the
		// response length.
		if (m_expansionFile.exists()) {
			m_nDownloadStatus = STATE_COMPLETED;
			m_nCurrentBytes = m_nTotalBytes = m_expansionFile.length();
		} else {
			m_nCurrentBytes = m_partFile.length();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		devicePurchase.start(this, m_view);
	}

	@Override
	protected void onStop() {
		devicePurchase.stop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		bfgBridge.pause();
		devicePurchase.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bfgBridge.resume();
		devicePurchase.resume();
	}

	@Override
	protected void onDestroy() {
		devicePurchase.destroy();
		bfgBridge.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// devicePurchase sees each result first; only results it does not claim go to the
		// superclass.
		if (!devicePurchase.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	public void setDownloadStatusChangeCallback(Runnable callback) {
		m_downloadStatusChangeCallback = callback;
	}

	/**
	 * The status is stored before the callback is posted, so the callback reads the new value.
	 */
	private void setDownloadStatus(int nStatus) {
		m_nDownloadStatus = nStatus;
		runOnUiThread(m_downloadStatusChangeCallback);
	}

	/**
	 * Only one run at a time: a live thread makes this a no-op, while a finished or paused one is
	 * replaced.
	 */
	public void beginDownload() {
		if (m_downloadThread != null && m_downloadThread.isAlive())
			return;
		m_downloadThread = new Thread(new Runnable() {
			public void run() {
				download();
			}
		});
		m_downloadThread.start();
	}

	/**
	 * Interruption is checked only between reads, so a pause takes effect once the current read
	 * returns.
	 */
	public void pauseDownload() {
		if (m_downloadThread != null)
			m_downloadThread.interrupt();
	}

	private void download() {
		setDownloadStatus(STATE_CONNECTING);
		// A resumed run starts from the part file's length, which is 0 when no part exists.
		m_nRunStartBytes = m_partFile.length();
		m_nRunStartTime = SystemClock.elapsedRealtime();
		HttpURLConnection connection = null;
		try {
			// The file name is appended to the expansion_url string, so that string must end where
			// the file name begins.
			connection = (HttpURLConnection) new URL(getString(R.string.expansion_url) + m_expansionFile.getName()).openConnection();
			// With 40000 bytes on disk, the header is "bytes=40000-".
			if (m_nRunStartBytes > 0)
				connection.setRequestProperty("Range", "bytes=" + m_nRunStartBytes + "-");
			int nResponseCode = connection.getResponseCode();
			// Any other code, such as 404, becomes an IOException and ends in STATE_FAILED.
			if (nResponseCode != HttpURLConnection.HTTP_OK && nResponseCode != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + nResponseCode);
			// a server that ignores the range sends the whole file again
			if (nResponseCode == HttpURLConnection.HTTP_OK)
				m_nRunStartBytes = 0;
			m_nCurrentBytes = m_nRunStartBytes;
			// Example: 40000 bytes on disk plus a 60000-byte partial body gives a total of 100000.
			m_nTotalBytes = m_nRunStartBytes + connection.getContentLengthLong();
			setDownloadStatus(STATE_DOWNLOADING);

			InputStream in = connection.getInputStream();
			// Appends only when resuming; after a 200 the start is 0, so the part file is
			// overwritten from the beginning.
			FileOutputStream out = new FileOutputStream(m_partFile, m_nRunStartBytes > 0);
			try {
				byte[] buffer = new byte[8192];
				int nRead;
				while (!Thread.currentThread().isInterrupted() && (nRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, nRead);
					m_nCurrentBytes += nRead;
				}
			} finally {
				out.close();
				in.close();
			}
			// A paused run keeps its part file; only a body read to its end is renamed into place.
			if (Thread.currentThread().isInterrupted()) {
				setDownloadStatus(STATE_PAUSED_BY_REQUEST);
			} else if (m_partFile.renameTo(m_expansionFile)) {
				setDownloadStatus(STATE_COMPLETED);
			} else {
				throw new IOException("cannot rename " + m_partFile);
			}
		} catch (IOException e) {
			Log.v("Kanji", "expansion download failed: " + e);
			setDownloadStatus(STATE_FAILED);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public int getDownloadStatus() {
		return m_nDownloadStatus;
	}

	public int getDownloadCurrentBytes() {
		// Narrowed to int, so sizes above 2^31-1 bytes do not fit.
		return (int) m_nCurrentBytes;
	}

	public int getDownloadTotalBytes() {
		return (int) m_nTotalBytes;
	}

	/** KB/s of this run so far. */
	public int getCurrentDownloadSpeed() {
		long nElapsed = SystemClock.elapsedRealtime() - m_nRunStartTime;
		if (m_nDownloadStatus != STATE_DOWNLOADING || nElapsed <= 0)
			return 0;
		// Bytes of this run divided by 1024 per KB over the elapsed milliseconds; for example,
		// 512000 bytes in 2000 ms gives 512000*1000/1024/2000 = 250.
		return (int) ((m_nCurrentBytes - m_nRunStartBytes) * 1000 / 1024 / nElapsed);
	}

	/** Milliseconds left at this run's speed; 0 when done or unknown. */
	public int getDownloadTimeRemaining() {
		long nRunBytes = m_nCurrentBytes - m_nRunStartBytes;
		if (m_nDownloadStatus != STATE_DOWNLOADING || nRunBytes <= 0 || m_nTotalBytes <= 0)
			return 0;
		// Bytes left multiplied by the elapsed time, divided by this run's bytes; for example,
		// total 100000, current 60000 and run start 40000 after 1000 ms gives 40000*1000/20000 =
		// 2000 ms.
		return (int) ((m_nTotalBytes - m_nCurrentBytes) * (SystemClock.elapsedRealtime() - m_nRunStartTime) / nRunBytes);
	}
}
