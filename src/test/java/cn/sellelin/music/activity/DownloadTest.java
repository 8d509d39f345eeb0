/*
 * Robolectric tests that drive the download queue through the chart list, the Download screen and
 * DownloadService together, against a stubbed site whose chunkDelay slows each chunk so a download
 * can be caught halfway. Each test picks a network with wifi() or keeps the default, queues songs,
 * waits on the real worker thread with waitFor, and then checks the files, the queue and what the
 * screens show.
 */
package cn.sellelin.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrero.music.activity.R;
import cn.sellelin.music.model.Song;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.SellelinSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends TestBase {

	TopList chart() throws Exception {
		// Row 0 of this list is its header, so song i sits at row i + 1.
		return openList(TopList.class, new Intent()
				.putExtra("url", "http://www.sellelin.cn/music/chartlisting?q=new-songs_cn&output=xml").putExtra("title", "新歌榜"));
	}

	/**
	 * The final path, not the ".part" file.
	 */
	File file(Song song) {
		return new File(Song.getSongPath(app, song));
	}

	@Test
	public void downloadAllQueuesTheCheckedSongs() throws Exception {
		wifi();
		final TopList list = chart();
		// The download-all button lives in header row 0.
		View downloadAll = row(list.listView, 0).findViewById(R.id.DownloadALL);
		downloadAll.performClick();
		assertEquals("请先选择要下载的歌曲", toast());

		// Rows 1 and 3 check songs 0 and 2.
		row(list.listView, 1).findViewById(R.id.SelectItem).performClick();
		row(list.listView, 3).findViewById(R.id.SelectItem).performClick();
		downloadAll.performClick();
		assertEquals("已加入下载列表", toast());
		final Song first = list.listSongs.get(0), third = list.listSongs.get(2);
		waitFor(() -> downloadService.getDownloadingList().isEmpty());
		// A length equal to the recorded content length shows the whole stream was written and
		// renamed.
		assertEquals(first.getFileSize(), file(first).length());
		assertEquals(third.getFileSize(), file(third).length());
		assertTrue(first.getFileSize() >= 40000);
		View row = row(list.listView, 1);
		// The downloaded song's row now shows Play instead of Download, while unchecked song 1 in
		// row 2 still offers Download.
		assertEquals(View.VISIBLE, row.findViewById(R.id.Play).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.Download).getVisibility());
		assertEquals(View.VISIBLE, row(list.listView, 2).findViewById(R.id.Download).getVisibility());
	}

	@Test
	public void mobileDataWaitsForTheSetting() throws Exception {
		// Without wifi() the network fails the settings check, so the song is queued but not
		// started.
		TopList list = chart();
		Song song = list.listSongs.get(1);
		row(list.listView, 2).findViewById(R.id.Download).performClick();
		assertEquals("\"" + song.getName() + "\"已加入下载列表,当前网络不符合下载设置", toast());
		assertEquals(1, downloadService.getDownloadingList().size());
		assertFalse(downloadService.isDownloading());

		Download screen = open(Download.class, null).get();
		// Play still refuses while the 2G/3G setting is off.
		screen.findViewById(R.id.DownloadPlay).performClick();
		assertEquals("当前网络不符合下载设置", toast());
		assertFalse(downloadService.isDownloading());

		// Allowing 2G/3G lets the next play pass checkPreference.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_2g_3g", true).commit();
		screen.findViewById(R.id.DownloadPlay).performClick();
		waitFor(() -> file(song).exists());
		assertEquals(song.getFileSize(), file(song).length());
	}

	@Test
	public void downloadScreenShowsProgressPausesAndCancels() throws Exception {
		wifi();
		// 100 ms per chunk keeps the first song downloading long enough to sample its progress.
		SellelinSite.chunkDelay = 100;
		TopList list = chart();
		final Song first = list.listSongs.get(0);
		Song second = list.listSongs.get(1);
		downloadService.addToList(first);
		downloadService.addToList(second);
		final Download screen = open(Download.class, null).get();
		ListView listView = (ListView) screen.findViewById(R.id.DownloadList);
		assertEquals(View.VISIBLE, listView.getVisibility());
		// One header and the two queued songs; row 1 is the song being downloaded.
		assertEquals(3, listView.getAdapter().getCount());
		View current = row(listView, 1);
		assertEquals(View.VISIBLE, current.findViewById(R.id.ProgressBar).getVisibility());
		// After more than 8000 bytes, a second of main-looper time lets the screen's refresh
		// compute a speed.
		waitFor(() -> first.getDownloadedSize() > 8000);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String speed = ((TextView) current.findViewById(R.id.Speed)).getText().toString();
		assertTrue(speed, speed.matches("\\d+KB中的\\d+KB \\[\\d+KB/秒\\]"));

		View pause = screen.findViewById(R.id.DownloadPause), play = screen.findViewById(R.id.DownloadPlay);
		pause.performClick();
		assertFalse(downloadService.isDownloading());
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertTrue(downloadService.isDownloading());
		assertEquals(View.VISIBLE, pause.getVisibility());
		// one refresh a second, though the one from before the pause was pending when play posted its own
		int samples = screen.cursor;
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(samples + 1, screen.cursor);

		// Cancelling the current row calls removeFromList: the row goes, the part file is deleted
		// and the second song becomes current.
		row(listView, 1).findViewById(R.id.DownloadCancel).performClick();
		assertEquals(2, listView.getCount());
		assertFalse(new File(file(first).getPath() + ".part").exists());
		assertTrue(downloadService.getCurrentDownloadingSong() == second);
		// Lifting the delay lets the second song finish quickly.
		SellelinSite.chunkDelay = 0;
		waitFor(() -> file(second).exists() && screen.findViewById(R.id.Notice).getVisibility() == View.VISIBLE);
		// The cancelled song never got its final file.
		assertFalse(file(first).exists());
		screen.findViewById(R.id.ButtonMyDownloaded).performClick();
		assertEquals(Local.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void autoContinueOffStopsAfterOneSong() throws Exception {
		wifi();
		// With auto-continue off, onDownloadEnd clears the worker after the first song without
		// starting the second.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("auto_continue_downloading", false).commit();
		SellelinSite.chunkDelay = 100;
		TopList list = chart();
		final Song first = list.listSongs.get(0), second = list.listSongs.get(1);
		downloadService.addToList(first);
		downloadService.addToList(second);
		// Re-adding an equal song is ignored, so the queue stays at two.
		downloadService.addToList(first);
		assertEquals(2, downloadService.getDownloadingList().size());
		ActivityController<Download> controller = open(Download.class, null);
		final Download screen = controller.get();
		ListView listView = (ListView) screen.findViewById(R.id.DownloadList);
		assertEquals(3, listView.getCount());
		// Kept to detect the screen binding a new adapter.
		final Download.ListAdapter before = screen.listAdapter;
		SellelinSite.chunkDelay = 0;
		waitFor(() -> !downloadService.isDownloading());
		assertTrue(file(first).exists());
		assertFalse(file(second).exists());
		assertEquals(1, downloadService.getDownloadingList().size());
		// its next refresh finds no current song and binds the list again
		waitFor(() -> screen.listAdapter != before);
		assertEquals(1, listView.getHeaderViewsCount());
		assertEquals(2, listView.getCount());

		final Download.ListAdapter rebound = screen.listAdapter;
		// A full stop and restart of the screen also binds the list again.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> screen.listAdapter != rebound);
		assertEquals(1, listView.getHeaderViewsCount());
		assertEquals(2, listView.getCount());
		// The play button in header row 0 starts the remaining song.
		row(listView, 0).findViewById(R.id.DownloadPlay).performClick();
		assertTrue(downloadService.isDownloading());
		// the service went away, then the screen closed while a song downloads
		screen.mConnection.onServiceDisconnected(null);
		controller.pause().stop().destroy();
		// Destroying the screen still unbinds its connection and leaves no pending refresh on its
		// handler.
		assertTrue(Shadows.shadowOf(app).getUnboundServiceConnections().contains(screen.mConnection));
		assertFalse(screen.mHandler.hasMessages(0));
		// The download goes on in the service after the screen is gone.
		waitFor(() -> !downloadService.isDownloading());
		assertTrue(file(second).exists());
		// addToList refuses a song whose file already exists.
		downloadService.addToList(second);
		assertTrue(downloadService.getDownloadingList().isEmpty());
	}

	@Test
	public void speedCountsIntervalsAndRestartsAfterPlay() throws Exception {
		wifi();
		SellelinSite.chunkDelay = 200;
		Song song = chart().listSongs.get(0);
		downloadService.addToList(song);
		Download screen = open(Download.class, null).get();
		// Samples 100, 300 and 500 rise by 200 each, so the speed is 200; after initSpeedSample
		// the first sample has nothing before it and gives 0, and the next, 900 after 700, gives
		// 200 again.
		screen.initSpeedSample();
		screen.calSpeed(100);
		screen.calSpeed(300);
		assertEquals(200, screen.calSpeed(500));
		screen.initSpeedSample();
		assertEquals(0, screen.calSpeed(700));
		assertEquals(200, screen.calSpeed(900));
		// Ten more steady samples still give 200 at 3100.
		for (int size = 1100; size < 3000; size += 200) {
			screen.calSpeed(size);
		}
		assertEquals(200, screen.calSpeed(3100));
	}
}
