/*
 * Downloads one URI to a file path for each queued intent on the IntentService worker thread, and
 * reports each stage as a local broadcast: DOWNLOADING, then PROGRESS, then DOWNLOADED, ERROR or
 * CANCELLED. Every broadcast carries the extras of the intent that started it. A CANCEL intent is
 * acted on in onStartCommand, on the main thread, while a download may still be running. It sets
 * the shared cancelled flags on the service and on the current progress listener, and the listener
 * hands its flag back to Downloader from each progress report. broadcastManager is set in
 * onCreate, so no broadcast can be sent before the service is created.
 */
package com.meldatec.hidayah;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Written by onHandleIntent on the worker thread and read by onStartCommand on the main
	 * thread, so these fields are volatile.
	 */
	private volatile String fromUri;
	private volatile long timestamp;
	/**
	 * Set by a matching cancel or by onDestroy, and checked after downloadFile returns to send
	 * CANCELLED instead of DOWNLOADED.
	 */
	private volatile boolean cancelled;
	LocalBroadcastManager broadcastManager;
	/**
	 * The listener for the current download. Cancels set its own flag too, so the running transfer
	 * sees them on its next progress call.
	 */
	DownloadProgressListener progress;

	public FileDownloader() {
		super("FileDownloader");
	}
	
	private void broadcastCancelled(String fromUri, Intent parentIntent) {
		Intent intent = new Intent();
    	intent.setAction("com.meldatec.hidayah.FileDownloader.broadcast.CANCELLED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The parent extras go in first, so the FROM_URI put after them wins over any parent value
    	// with the same key.
    	if (parentIntent != null) {
    		intent.putExtras(parentIntent.getExtras());
    	}
		intent.putExtra("com.meldatec.hidayah.extra.FROM_URI",fromUri);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String message, Intent parentIntent) {
		Intent intent = new Intent();
    	intent.setAction("com.meldatec.hidayah.FileDownloader.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	if (parentIntent != null) {
    		intent.putExtras(parentIntent.getExtras());
    	}
		intent.putExtra("com.meldatec.hidayah.extra.FROM_URI",fromUri);
		intent.putExtra("com.meldatec.hidayah.extra.ERROR_MESSAGE",message);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		if (progress != null) {
			progress.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.meldatec.hidayah.FileDownloader.action.CANCEL")) {
					String fromUri = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
					long timestamp = intent.getLongExtra("com.meldatec.hidayah.extra.TIMESTAMP", 0);
					// A zero on either side always matches. Otherwise the cancel must not be
					// older: a cancel stamped 100 against a running request stamped 150 is
					// ignored.
					boolean timestampOk = (timestamp == 0 || this.timestamp == 0)
							|| timestamp >= this.timestamp;
					// A null FROM_URI cancels whatever is running. An empty string matches
					// nothing. Any other value must equal the URI currently being downloaded.
					if (fromUri == null
							|| (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampOk)) {
						cancelled = true;
						if (progress != null) {
							progress.cancelled = true;
						}
						broadcastCancelled(this.fromUri, intent);
						stopSelf();
					}
				}
			}
		}
		// The cancel intent is still queued by super; onHandleIntent returns early for it.
		return super.onStartCommand(intent, flags, startId);
	}

	final class DownloadProgressListener implements Downloader.ProgressListener {
		boolean cancelled;
		private long totalBytes;
		private String fromUri;
		private Intent intent;

		DownloadProgressListener(String fromUri, Intent intent) {
			this.fromUri = fromUri;
			this.intent = intent;
		}
		
		@Override
		public final int getProgressInterval() {
			// Five percent of the total, but never below 2 MiB. For example, 100,000,000 bytes
			// gives 5,000,000, while 10,000,000 gives 500,000, which is raised to 2,097,152. A
			// total of 0 (not set) also gives 2 MiB.
			return Math.max((int)(totalBytes * 0.05),2 * 1024 * 1024);
		}
		
		@Override
		public final boolean onProgress(long bytes) {
			if (!cancelled) {
				Intent intent = new Intent();
		    	intent.setAction("com.meldatec.hidayah.FileDownloader.broadcast.PROGRESS");
		    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		    	if (this.intent != null) {
		    		intent.putExtras(this.intent.getExtras());
		    	}
				intent.putExtra("com.meldatec.hidayah.extra.FROM_URI",fromUri);
				intent.putExtra("com.meldatec.hidayah.extra.PROGRESS_BYTES",bytes);
				intent.putExtra("com.meldatec.hidayah.extra.TOTAL_BYTES",totalBytes);
				broadcastManager.sendBroadcast(intent);
			}
			// Once cancelled, no more PROGRESS broadcasts are sent, and true is returned to
			// Downloader for every later report.
			return cancelled;
		}

		@Override
		public final void setTotalBytes(long bytes) {
			totalBytes = bytes;
		}
	}

	/**
	 * Returns the target file on success, or when it already exists and overwrite is false.
	 * Returns null on an IOException or a null argument. A directory target whose file name cannot
	 * be guessed throws IllegalArgumentException.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent) {
		if (fromUri != null && toPath != null) {
			File file = new File(toPath);
			if (file.isDirectory()) {
					// For a directory target, the file name is guessed from the source URI and
					// the file goes inside that directory.
					String filename = URLUtil.guessFileName(fromUri, null, null);
					if (filename != null) {
						file = new File(file, filename);
					} else {
						throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
					}
			}
			// With overwrite false and an existing file, nothing is downloaded and the existing
			// file is returned, which onHandleIntent then reports as DOWNLOADED.
			if (overwrite || !file.exists()) {
				WifiManager.WifiLock wifiLock = null;
				try {
					WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL,"Andromo-FileDownloader");
					if (wifiLock != null) {
						// Not reference-counted, so the single release in the finally block frees
						// the lock however many times it was acquired.
						wifiLock.setReferenceCounted(false);
						try {
							wifiLock.acquire();
						} catch (UnsupportedOperationException e) {
							// Go on without the Wi-Fi lock.
							e.printStackTrace();
						}
					}
					String toPathString = file.getAbsolutePath();
					Intent downloadingBroadcast = new Intent();
			    	downloadingBroadcast.setAction("com.meldatec.hidayah.FileDownloader.broadcast.DOWNLOADING");
			    	downloadingBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    	if (intent != null) {
			    		downloadingBroadcast.putExtras(intent.getExtras());
			    	}
					downloadingBroadcast.putExtra("com.meldatec.hidayah.extra.FROM_URI", fromUri);
					downloadingBroadcast.putExtra("com.meldatec.hidayah.extra.TO_PATH", toPathString);
					broadcastManager.sendBroadcast(downloadingBroadcast);
				// Stored in the field before the transfer starts, so a cancel arriving during
				// download reaches this listener. The listener gets its own copy of the intent for
				// its extras.
				progress = new DownloadProgressListener(fromUri, new Intent(intent));
				Downloader.download(fromUri,file,acceptHeader,unacceptableMimeTypes,progress);
				} catch (IOException downloadFailure) {
					downloadFailure.printStackTrace();
					broadcastError(fromUri,downloadFailure.getMessage(), intent);
					// A null result stops onHandleIntent from sending DOWNLOADED after this ERROR.
					file = null;
				} finally {
					// Release the lock if we acquired it.
					if (wifiLock != null && wifiLock.isHeld()) {
						wifiLock.release();
					}
				}
			}
			return file;
		}
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand and has nothing to download.
		if ("com.meldatec.hidayah.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
		fromUri = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
		timestamp = intent.getLongExtra("com.meldatec.hidayah.extra.TIMESTAMP", 0);
		String toPath = intent.getStringExtra("com.meldatec.hidayah.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.meldatec.hidayah.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.meldatec.hidayah.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra("com.meldatec.hidayah.extra.OVERWRITE",true);
		if (fromUri != null && toPath != null) {
			File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
			// Cancellation is checked first because a cancelled download can still return a
			// non-null File.
			if (cancelled) {
				broadcastCancelled(fromUri, intent);
			} else if (file != null) {
				String fromUriString = fromUri;
		    	String toPathString = file.getAbsolutePath();
		    	Intent downloadedBroadcast = new Intent();
		    	downloadedBroadcast.setAction("com.meldatec.hidayah.FileDownloader.broadcast.DOWNLOADED");
		    	downloadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	if (intent != null) {
		    		downloadedBroadcast.putExtras(intent.getExtras());
		    	}
		    	downloadedBroadcast.putExtra("com.meldatec.hidayah.extra.FROM_URI",fromUriString);
		    	downloadedBroadcast.putExtra("com.meldatec.hidayah.extra.TO_PATH",toPathString);
		    	broadcastManager.sendBroadcast(downloadedBroadcast);
			}
		} else {
			// Reached when FROM_URI or TO_PATH is missing.
			broadcastError(fromUri,getString(R.string.error_invalid_parameters), intent);
		}
	}
}
