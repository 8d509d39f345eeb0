/*
 * Robolectric tests of the site-facing screens and the Album and Artist model calls, against a
 * stubbed site. They open chart, search and album lists, wait for background loads, and check
 * rows, toasts and started intents. cutShortLine gives a latch whose countDown lets a site
 * response arrive cut short, which tests both a screen closed mid-load and an artist page that
 * must not be kept.
 */
package cn.sellelin.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrero.music.activity.R;
import cn.sellelin.music.model.Album;
import cn.sellelin.music.model.Song;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SiteTest extends TestBase {

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chartListsItsSongs() throws Exception {
		Intent intent = new Intent().putExtra("url", "http://www.sellelin.cn/music/chartlisting?q=new-songs_cn&output=xml")
				.putExtra("title", "新歌榜");
		TopList list = openList(TopList.class, intent);
		// Ten songs, with the title in header row 0, so song 0 is row 1 and numbered "1".
		assertEquals(10, list.listSongs.size());
		assertEquals("新歌榜", text(row(list.listView, 0), R.id.Title));
		android.view.View first = row(list.listView, 1);
		assertEquals("1", text(first, R.id.Oid));
		assertEquals(list.listSongs.get(0).getName(), text(first, R.id.SongName));
		assertEquals(list.listSongs.get(0).getArtistName(), text(first, R.id.ArtistName));
		// not downloaded: tapping says so
		list.listView.performItemClick(first, 1, 1);
		assertEquals("请先下载这首歌曲", toast());
	}

	@Test
	public void searchListsMatchesAndReturnsOnNone() throws Exception {
		Search search = open(Search.class, null).get();
		EditText keyword = (EditText) search.findViewById(R.id.Keyword);
		// A keyword of only spaces starts nothing.
		keyword.setText("  ");
		search.findViewById(R.id.ImageButtonSearch).performClick();
		assertNull(nextStarted(search));

		keyword.setText("星光");
		search.findViewById(R.id.ImageButtonSearch).performClick();
		// The intent the search screen started opens the result list.
		SearchList list = openList(SearchList.class, nextStarted(search));
		assertEquals("搜索\"星光\"", ((TextView) row(list.listView, 0)).getText().toString());
		assertTrue(list.listSongs.size() > 2);
		for (Song song : list.listSongs) {
			assertEquals("星光", song.getName());
		}

		// A keyword with no results makes the list finish and start Search again, carrying the
		// notice and the keyword back.
		final SearchList none = open(SearchList.class, new Intent().putExtra("keyword", "不存在的歌")).get();
		waitFor(() -> none.isFinishing());
		Intent back = nextStarted(none);
		Search again = open(Search.class, back).get();
		assertEquals("没有找到任何结果，请尝试其他关键词", ((TextView) again.findViewById(R.id.Notice)).getText().toString());
		assertEquals("不存在的歌", ((EditText) again.findViewById(R.id.Keyword)).getText().toString());

		// closed while it searches: its dialog goes with it, and the late result opens nothing
		CountDownLatch cut = cutShortLine();
		ActivityController<SearchList> closed = open(SearchList.class, new Intent().putExtra("keyword", "不存在的歌"));
		SearchList gone = closed.get();
		closed.pause().stop().destroy();
		assertFalse(gone.mProgressDialog.isShowing());
		cut.countDown();
		// Polls for up to 15 s until the late result reaches the handler, then idles the looper so
		// it runs; the closed screen must start nothing.
		for (long end = System.currentTimeMillis() + 15000; !gone.mHandler.hasMessages(0);) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(gone));
	}

	@Test
	public void artistAlbumsWithCoversOpenTheirSongs() throws Exception {
		final AlbumActivity albums = open(AlbumActivity.class, new Intent().putExtra("id", "102").putExtra("name", "程一鸣")).get();
		// Waits for the list and for the second album's cover to load at width 55.
		waitFor(() -> albums.listView != null && albums.albums.get(1).getCover() != null
				&& albums.albums.get(1).getCover().getWidth() == 55);
		ListView listView = albums.listView;
		// One header and two albums.
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("程一鸣", ((TextView) row(listView, 0)).getText().toString());
		assertEquals("流年", text(row(listView, 1), R.id.AlbumName));
		assertEquals("2006年", text(row(listView, 1), R.id.ShortDescription));
		assertEquals(50, albums.albums.get(0).getCover().getHeight());
		// a recycled row shows no cover for an album that has none yet
		View recycled = row(listView, 1);
		albums.albums.get(1).setCover(null);
		// Rebinding the recycled row for an album with no cover clears the image instead of
		// keeping the previous album's one.
		listView.getAdapter().getView(2, recycled, listView);
		assertNull(((ImageView) recycled.findViewById(R.id.AlbumCover)).getDrawable());

		listView.performItemClick(row(listView, 1), 1, 1);
		Intent intent = nextStarted(albums);
		// The album row's intent carries the album URL built from id "10201" and the album name as
		// title, which the song list then loads.
		assertEquals(Album.getAlbumUrl("10201"), intent.getStringExtra("url"));
		assertEquals("流年", intent.getStringExtra("title"));
		TopList songs = openList(TopList.class, intent);
		assertEquals(3, songs.listSongs.size());
		assertEquals("程一鸣", songs.listSongs.get(2).getArtistName());

		// an artist page cut short is not kept: the next call reads it again
		cutShortLine().countDown();
		assertTrue(Album.getByArtist("101").isEmpty());
		// useSite restores normal responses.
		useSite();
		// The second call reads the page again and finds one album, so the cut-short empty result
		// was not cached.
		assertEquals(1, Album.getByArtist("101").size());
	}

	@Test
	public void publicCallsReadTheSite() throws Exception {
		List<Album> latest = Album.getLatest();
		// Six latest albums, each with a cover and at least two songs, ordered so the first
		// release date string sorts no lower than the last.
		assertEquals(6, latest.size());
		for (Album album : latest) {
			assertNotNull(album.getCover());
			assertTrue(album.getSongs().size() >= 2);
		}
		assertTrue(latest.get(0).getReleaseDate().compareTo(latest.get(5).getReleaseDate()) >= 0);

		Album album = Album.getById("10201");
		assertEquals("流年", album.getName());
		assertEquals("2006-06-12", album.getReleaseDate());
		assertEquals("http://www.sellelin.cn/music/cover/10201.png", album.getCoverUrl());
		assertEquals("程一鸣", album.getArtistName());
		assertEquals("雨季", album.getSongs().get(2).getName());

		List<cn.sellelin.music.model.Artist> artists = cn.sellelin.music.model.Artist
				.getByUrl("http://www.sellelin.cn/music/artists?cat=1");
		// Five artists in category 1, each with an id, a name and an initial.
		assertEquals(5, artists.size());
		assertEquals("104", artists.get(3).getId());
		assertEquals("张远", artists.get(3).getName());
		assertEquals("Z", artists.get(3).getInitial());
		assertEquals("L", artists.get(2).getInitial());
	}
}
