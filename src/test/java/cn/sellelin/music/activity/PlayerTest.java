/*
 * Robolectric tests of playback across the Local list, PlayerService, its notification and
 * PlayerActivity, on three downloaded songs that ShadowMediaPlayer reports as 180000 ms long.
 * deliver builds the service from an intent a screen started, waits until the service's private
 * mPlayList holds all three songs, then sends the start command, so commands reach a filled list.
 * Tests then work through the player screen's buttons or call the service directly, and check
 * toasts, icons, texts and the service's current song.
 */
package cn.sellelin.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.melrero.music.activity.R;
import cn.sellelin.music.model.Song;
import cn.sellelin.music.service.PlayerService;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends TestBase {
	final String[] names = { "Song A", "Song B", "Song C" };

	@Before
	public void threeDownloadedSongs() throws Exception {
		for (String name : names) {
			Song song = song(name, "Tom Hale");
			putLocal(song);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Song.getSongPath(app, song)),
					new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
	}

	/** Delivers what a song list started, as the system would, once the service has its list. */
	ServiceController<PlayerService> deliver(Intent intent) throws Exception {
		ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, intent).create();
		// The list is read through reflection on the private field.
		final java.lang.reflect.Field list = PlayerService.class.getDeclaredField("mPlayList");
		list.setAccessible(true);
		final PlayerService service = controller.get();
		// The list fills asynchronously after create, so this polls until all three entries are
		// there.
		waitFor(() -> {
			try {
				return ((List<?>) list.get(service)).size() == names.length;
			} catch (IllegalAccessException e) {
				// Rethrown as an AssertionError so the lambda can fail the test.
				throw new AssertionError(e);
			}
		});
		return controller.startCommand(0, 1);
	}

	String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	int icon(ImageButton button) {
		// The resource id a drawable was created from lets icons be compared by resource.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void localTapPlaysWithNotificationAndPlayerScreen() throws Exception {
		Local local = openList(Local.class, null);
		// Row 0 is the header, so row 2 is "Song B".
		local.listView.performItemClick(row(local.listView, 2), 2, 2);
		Intent started = shadowOf(app).getNextStartedService();
		// Skips any other service started earlier until the PlayerService intent turns up.
		while (!started.getComponent().getClassName().equals(PlayerService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals("PLAY", started.getStringExtra(PlayerService.KEY_ACTION));
		PlayerService service = deliver(started).get();
		assertTrue(service.getMediaPlay().isPlaying());
		assertEquals("Song B", service.mCurrentSong.getName());
		ViewGroup marked = (ViewGroup) row(local.listView, 2);
		assertEquals(View.GONE, marked.findViewById(R.id.Play).getVisibility());
		// The playing row hides Play and shows its last child as a marker, while other rows keep
		// Play.
		assertEquals(View.VISIBLE, marked.getChildAt(marked.getChildCount() - 1).getVisibility());
		assertEquals(View.VISIBLE, row(local.listView, 1).findViewById(R.id.Play).getVisibility());

		// 11111 is the id the service posts its notification under.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(11111);
		View content = notification.contentView.apply(app, null);
		assertEquals("Song B", text(content, R.id.NotificationText));
		// 180000 ms is 180 s, which formats as "03:00".
		assertEquals("正在播放    00:00/03:00", text(content, R.id.NotificationCurrentProgress));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();

		// Binding to PlayerService returns this live service's binder, so the screen talks to the
		// same instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				service.onBind(null));
		// Opens the player with the notification's content intent, as tapping the notification
		// would.
		ActivityController<PlayerActivity> screen = open(PlayerActivity.class, open);
		PlayerActivity player = screen.get();
		assertEquals("Song B", text(player.getWindow().getDecorView(), R.id.SongTextView));
		assertEquals("Tom Hale", text(player.getWindow().getDecorView(), R.id.ArtistTextView));
		assertEquals("03:00", text(player.getWindow().getDecorView(), R.id.TotalTimeTextView));

		View play = player.findViewById(R.id.PlayImageButton);
		// The first click pauses and the second resumes, each with its toast.
		play.performClick();
		assertEquals("暂停", toast());
		play.performClick();
		assertEquals("播放", toast());
		player.findViewById(R.id.NextImageButton).performClick();
		// Idling the main looper lets the screen refresh to the next song.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Song C", text(player.getWindow().getDecorView(), R.id.SongTextView));
		assertEquals("Song C", service.mCurrentSong.getName());
		player.findViewById(R.id.PrevImageButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Song B", service.mCurrentSong.getName());
		assertEquals("上一首", toast());

		ImageButton shuffle = (ImageButton) player.findViewById(R.id.ShuffleImageButton);
		// Shuffle toggles on and then off, changing its icon each time.
		shuffle.performClick();
		assertEquals("随机播放", toast());
		assertEquals(R.drawable.player_shuffle_light, icon(shuffle));
		shuffle.performClick();
		assertEquals(R.drawable.player_shuffle_off, icon(shuffle));
		ImageButton repeat = (ImageButton) player.findViewById(R.id.RepeatImageButton);
		String[] toasts = { "全部重复", "单曲重复", "取消重复播放" };
		int[] icons = { R.drawable.player_repeat_all, R.drawable.player_repeat, R.drawable.player_repeat_all_off };
		// Repeat cycles through three modes in a fixed order: all, single, then off, each with its
		// own toast and icon.
		for (int i = 0; i < toasts.length; i++) {
			repeat.performClick();
			assertEquals(toasts[i], toast());
			assertEquals(icons[i], icon(repeat));
		}

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.SeekBar);
		assertEquals(180000, seekBar.getMax());
		// Only onStopTrackingTouch seeks, so the test calls it after moving the bar to 60000 ms.
		seekBar.setProgress(60000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.getMediaPlay().getCurrentPosition() >= 60000);

		// the service went away, then the screen closed while the song played
		player.mConnection.onServiceDisconnected(null);
		screen.pause().stop().destroy();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(player.mConnection));
		// No refresh stays pending on the destroyed screen's handler.
		assertFalse(player.mpHandler.hasMessages(0));
	}

	@Test
	public void completionFollowsRepeatModeAndStopEnds() throws Exception {
		Song second = song("Song B", "Tom Hale");
		Intent intent = new Intent(app, PlayerService.class).putExtra(PlayerService.KEY_ACTION, "PLAY")
				.putExtra(PlayerService.KEY_SER, second);
		ServiceController<PlayerService> controller = deliver(intent);
		PlayerService service = controller.get();
		// One press sets repeat-all; 181 s outlasts the 180 s song, so completion moves on to
		// "Song C".
		service.processRepeatRequest();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertEquals("Song C", service.mCurrentSong.getName());
		// The second press sets single repeat, so completion replays "Song C" and keeps playing.
		service.processRepeatRequest();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertEquals("Song C", service.mCurrentSong.getName());
		assertTrue(service.getMediaPlay().isPlaying());
		// The third press turns repeat off; "Song C" is last, so completion ends playback and
		// releases the player.
		service.processRepeatRequest();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertNull(service.getMediaPlay());

		// A new PLAY command starts playback again on the same service.
		controller.withIntent(intent).startCommand(0, 2);
		assertTrue(service.getMediaPlay().isPlaying());
		// a sticky restart brings no intent, and an intent may come without an action
		service.onStartCommand(null, 0, 3);
		controller.withIntent(new Intent(app, PlayerService.class)).startCommand(0, 4);
		assertTrue(service.getMediaPlay().isPlaying());
		// STOP makes the service stop itself and release the player.
		controller.withIntent(new Intent(intent).putExtra(PlayerService.KEY_ACTION, "STOP")).startCommand(0, 5);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(service.getMediaPlay());
	}

	@Test
	public void emptyPlayListKeepsTheSongAndRepeatAllStops() throws Exception {
		Song second = song("Song B", "Tom Hale");
		// Deleting every local file leaves the play list empty while the intent still carries
		// "Song B".
		for (String name : names) {
			new File(Song.getSongPath(app, song(name, "Tom Hale"))).delete();
		}
		// Built without deliver, whose wait for three entries would never end here.
		PlayerService service = Robolectric.buildService(PlayerService.class, new Intent(app, PlayerService.class)
				.putExtra(PlayerService.KEY_ACTION, "PLAY").putExtra(PlayerService.KEY_SER, second)).create().startCommand(0, 1).get();
		assertTrue(service.getMediaPlay().isPlaying());
		service.processNextRequest();
		service.processPrevRequest();
		service.processShuffleRequest();
		service.processNextRequest();
		service.processPrevRequest();
		// With an empty list, next, prev and shuffle all leave the same song playing.
		assertEquals(second, service.mCurrentSong);
		assertTrue(service.getMediaPlay().isPlaying());
		// Repeat-all with an empty list has nothing to continue with, so completion ends playback.
		service.processRepeatRequest();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertNull(service.getMediaPlay());
	}
}
