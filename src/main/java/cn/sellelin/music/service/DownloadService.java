/*
 * Runs a one-worker download queue for in-process clients, which get the service object itself
 * through LocalBinder and call it on the main thread. mThread is both the handle and the stop
 * signal: clearing or replacing it makes the running DownloadThread leave its copy loop at the
 * next chunk. Every worker reports back through mHandler to onDownloadEnd, which removes a
 * finished song but lets only the current worker clear mThread or start the next. Bytes go to a
 * ".part" file that is renamed to the final path only when the whole stream was read while the
 * worker was still current.
 */
package cn.sellelin.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import cn.sellelin.music.model.Song;
import cn.sellelin.music.util.Preference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the queued songs one at a time into the download folder. The queue is changed only
 * on the main thread, where the screens read it; the worker thread only reports back to it.
 */
public class DownloadService extends Service {

	/**
	 * Returns the service instance itself, so bound clients call its methods directly.
	 */
	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Created with the service, on the main thread, so runnables posted from the worker run there.
	 */
	private final Handler mHandler = new Handler();
	private final List<Song> mDownloadingList = new ArrayList<Song>();
	/**
	 * The head of the queue while it downloads or is paused halfway; null when nothing is begun.
	 */
	private Song mCurrentSong;
	/**
	 * The running worker; null while paused or idle. A worker that is no longer this one stops.
	 */
	private volatile DownloadThread mThread;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public List<Song> getDownloadingList() {
		return mDownloadingList;
	}

	public Song getCurrentDownloadingSong() {
		return mCurrentSong;
	}

	public boolean isDownloading() {
		// A paused song stays in mCurrentSong while this returns false.
		return mThread != null;
	}

	/**
	 * Queues a song that is neither queued nor downloaded, and starts it when nothing runs and
	 * the network fits the settings.
	 */
	public void addToList(Song song) {
		// contains uses Song.equals, so a second object with the same name and artist is ignored.
		if (mDownloadingList.contains(song) || song.isDownloaded(this)) {
			return;
		}
		mDownloadingList.add(song);
		// With a worker already running, the new song just waits its turn; with a failing network
		// check it stays queued until startDownload is called.
		if (mThread == null && checkPreference()) {
			startDownload();
		}
	}

	/**
	 * Takes a song out of the queue. The one downloading stops, loses its partial file, and the
	 * next starts.
	 */
	public void removeFromList(Song song) {
		mDownloadingList.remove(song);
		// Compared by identity, so only the very object being downloaded stops the worker; a
		// paused current song is cleared without starting the next.
		if (song == mCurrentSong) {
			boolean wasDownloading = mThread != null;
			mThread = null;
			mCurrentSong = null;
			new File(Song.getSongPath(this, song) + ".part").delete();
			if (wasDownloading) {
				startDownload();
			}
		}
	}

	/**
	 * Starts the head of the queue from its beginning.
	 */
	public void startDownload() {
		if (mThread == null && mDownloadingList.size() > 0) {
			// Always the head, and the worker rewrites the ".part" file, so play after a pause
			// restarts that song from byte zero.
			mCurrentSong = mDownloadingList.get(0);
			mThread = new DownloadThread(mCurrentSong);
			mThread.start();
		}
	}

	public void pauseDownload() {
		// The worker sees this at its next chunk, deletes its part file and reports failure;
		// mCurrentSong keeps the song so the screens still show it as current.
		mThread = null;
	}

	/**
	 * Wi-Fi passes when the settings allow Wi-Fi, any other network when they allow 2G/3G, and no
	 * network fails.
	 */
	public boolean checkPreference() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		Preference preference = Preference.instance(this);
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			// Example: on Wi-Fi with Wi-Fi downloads off this returns false, even if 2G/3G is
			// allowed.
			return preference.getUseWifi();
		}
		return preference.getUse2G3G();
	}

	/**
	 * Runs on the main thread when a worker has ended. A whole song leaves the queue, and the next
	 * starts when auto-continue is on; a failed one stays queued, stopped.
	 */
	void onDownloadEnd(DownloadThread thread, boolean complete) {
		if (complete) {
			mDownloadingList.remove(thread.song);
			if (mCurrentSong == thread.song) {
				mCurrentSong = null;
			}
		}
		// A stale worker (paused, cancelled or replaced) must not clear the worker that replaced
		// it or start another one.
		if (mThread == thread) {
			mThread = null;
			if (complete && Preference.instance(this).getAutoContinueDownloading() && checkPreference()) {
				startDownload();
			}
		}
	}

	class DownloadThread extends Thread {
		final Song song;

		DownloadThread(Song song) {
			this.song = song;
		}

		@Override
		public void run() {
			File file = new File(Song.getSongPath(DownloadService.this, song));
			File part = new File(file.getPath() + ".part");
			boolean complete = false;
			try {
				URLConnection connection = new URL("http://www.sellelin.cn/music/download?id=" + song.getId()).openConnection();
				// Progress is reset on the queued Song object itself, which is what the screens
				// read, so each attempt counts from zero.
				song.setDownloadedSize(0);
				song.setFileSize(connection.getContentLength());
				// Creates the download folder on the first download.
				file.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[4096];
					int n;
					// Checked before every read; mThread is volatile so a change made on the main
					// thread is seen here. read returns -1 at end of stream, which ends the loop.
					while (mThread == this && (n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						song.setDownloadedSize(song.getDownloadedSize() + n);
					}
				} finally {
					out.close();
					in.close();
				}
				// Renames only if this worker is still current; a failed rename also leaves
				// complete false.
				complete = mThread == this && part.renameTo(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!complete) {
				// Pause, cancel, network errors and failed renames all drop the partial file.
				part.delete();
			}
			final boolean result = complete;
			// Posted so onDownloadEnd and its queue changes run on the main thread, like every
			// other queue change.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onDownloadEnd(DownloadThread.this, result);
				}
			});
		}
	}
}
