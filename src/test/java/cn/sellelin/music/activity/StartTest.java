/*
 * Drives the app's screens under Robolectric and checks what each action leads to. Most tests
 * click a button, list row or menu item and then read the intent the activity started next. Others
 * check that Preference reads the values the settings screen writes, and that Local lists, deletes
 * and counts song files. TestBase supplies the HTTP server the screens load from, the bound
 * DownloadService, and waitFor, which lets worker-thread results reach the main looper before the
 * assertions run.
 */
package cn.sellelin.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrero.music.activity.R;
import cn.sellelin.music.model.Song;
import cn.sellelin.music.util.Preference;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestBase {

	@Test
	public void homeButtonsOpenTheirScreens() {
		Home home = open(Home.class, null).get();
		// Paired by index with screens. nextStarted takes each click's intent off the queue, so
		// every click is matched with the start it caused.
		int[] buttons = { R.id.ImageButtonTop, R.id.ImageButtonSearch, R.id.ImageButtonArtist, R.id.ImageButtonDownload };
		Class<?>[] screens = { Top.class, Search.class, Artist.class, Download.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
	}

	@Test
	public void topListsTheChartsAndOpensOne() {
		Top top = open(Top.class, null).get();
		ListView listView = (ListView) top.findViewById(R.id.TopList);
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("热门下载榜", ((TextView) row(listView, 2).findViewById(R.id.Title)).getText().toString());
		// The item click uses position 2 and id 2, the same row whose title was just read.
		listView.performItemClick(row(listView, 2), 2, 2);
		Intent intent = nextStarted(top);
		assertEquals(TopList.class.getName(), intent.getComponent().getClassName());
		assertEquals("热门下载榜", intent.getStringExtra("title"));
		// The q value picks the top-downloads chart, which SellelinSite.chart orders by how often
		// each track was downloaded.
		assertEquals("http://www.sellelin.cn/music/chartlisting?q=top-downloads_cn&output=xml", intent.getStringExtra("url"));
	}

	@Test
	public void artistCategoryOpensItsArtistsWithSections() throws Exception {
		Artist artist = open(Artist.class, null).get();
		ListView categories = (ListView) artist.findViewById(R.id.TopList);
		assertEquals(13, categories.getAdapter().getCount());
		categories.performItemClick(row(categories, 1), 1, 1);
		Intent intent = nextStarted(artist);
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals("华语男歌手", intent.getStringExtra("title"));

		// Opened with the intent the category click produced, so the list loads category "1".
		final ArtistList list = open(ArtistList.class, intent).get();
		// The artists arrive from a worker thread, and the adapter stays null until they are
		// bound.
		waitFor(() -> list.listView.getAdapter() != null);
		// Six rows are one header plus the five category-1 artists of SellelinSite.ARTISTS: two
		// under C, one under L and two under Z.
		assertEquals(6, list.listView.getAdapter().getCount());
		assertEquals("林海", ((TextView) row(list.listView, 3).findViewById(R.id.Title)).getText().toString());
		// The list adapter is a HeaderViewListAdapter, and the indexer is the adapter it wraps.
		// The indexer's positions leave out the header, so L starts at 2 there but at row 3 in the
		// list.
		SectionIndexer indexer = (SectionIndexer) ((android.widget.HeaderViewListAdapter) list.listView.getAdapter()).getWrappedAdapter();
		assertEquals("[C, L, Z]", java.util.Arrays.toString(indexer.getSections()));
		assertEquals(2, indexer.getPositionForSection(1));
		// fast scroll shows the section of the rows in view
		int[] sectionOf = { 0, 0, 1, 2, 2 };
		for (int position = 0; position < sectionOf.length; position++) {
			assertEquals(sectionOf[position], indexer.getSectionForPosition(position));
		}
		list.listView.performItemClick(row(list.listView, 3), 3, 3);
		intent = nextStarted(list);
		assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
		// 103 is the artist id of the clicked row, passed on to the album screen.
		assertEquals("103", intent.getStringExtra("id"));
		assertEquals("林海", intent.getStringExtra("name"));
	}

	@Test
	public void menuOpensSettingsWhoseValuesPreferenceReads() throws Exception {
		Local local = openList(Local.class, null);
		shadowOf(local).clickMenuItem(R.id.MenuLocal);
		assertEquals(Local.class.getName(), nextStarted(local).getComponent().getClassName());
		shadowOf(local).clickMenuItem(R.id.MenuSetting);
		assertEquals(Settings.class.getName(), nextStarted(local).getComponent().getClassName());

		Settings settings = open(Settings.class, null).get();
		// setUpApp cleared the cached Preference, so this reads the default, which is false.
		assertFalse(Preference.instance(app).getUse2G3G());
		((CheckBoxPreference) settings.findPreference("use_2g_3g")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("auto_continue_downloading")).setChecked(false);
		// Read after the checkbox changes, so the getters must see what the settings screen wrote
		// without reopening anything.
		assertTrue(Preference.instance(app).getUse2G3G());
		assertFalse(Preference.instance(app).getAutoContinueDownloading());
		assertTrue(Preference.instance(app).getUseWifi());
		assertEquals("/music/", Preference.instance(app).getDownloadPath());
	}

	@Test
	public void localListsAndRemovesDownloadedSongs() throws Exception {
		// Each call leaves an empty file where Song.getSongPath puts that song.
		File first = putLocal(song("晴天", "林海"));
		File second = putLocal(song("夜曲", "张远"));
		final Local local = openList(Local.class, null);
		// Notice is hidden once downloaded songs are found.
		waitFor(() -> local.findViewById(R.id.Notice).getVisibility() == View.GONE);
		ListView listView = local.listView;
		// Three rows are the header plus the two files.
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("晴天", ((TextView) row(listView, 2).findViewById(R.id.SongName)).getText().toString());

		// Row 0 is the header, which holds the select-all and delete buttons.
		View removeButton = row(listView, 0).findViewById(R.id.CancelALL);
		removeButton.performClick();
		// With nothing selected, delete only shows a toast, and both files stay.
		assertEquals("请先选择要删除的歌曲", toast());

		// row builds a new view each time, so the selection made here must be kept by the adapter
		// for the next click to see it.
		row(listView, 2).findViewById(R.id.SelectItem).performClick();
		removeButton.performClick();
		assertEquals("删除了 1 首", toast());
		assertFalse(first.exists());
		assertTrue(second.exists());
		assertEquals(2, listView.getAdapter().getCount());

		row(listView, 0).findViewById(R.id.SelectAll).performClick();
		// A condition that is already true makes waitFor run the main looper once, so any work
		// posted by select-all runs before delete.
		waitFor(() -> true);
		row(listView, 0).findViewById(R.id.CancelALL).performClick();
		assertFalse(second.exists());
		// A new Local with no files left shows Notice.
		final Local empty = openList(Local.class, null);
		waitFor(() -> empty.findViewById(R.id.Notice).getVisibility() == View.VISIBLE);
	}

	@Test
	public void localBackFromSettingsRemovesAll() throws Exception {
		putLocal(song("晴天", "林海"));
		putLocal(song("夜曲", "张远"));
		ActivityController<Local> controller = ActivityController.of(new Local()).setup();
		final Local local = controller.get();
		waitFor(() -> local.listAdapter != null);
		// A full stop-and-restart cycle, as when coming back from another screen. Select-all and
		// delete must still work on the restarted list.
		controller.pause().stop().restart().start().resume();
		row(local.listView, 0).findViewById(R.id.SelectAll).performClick();
		waitFor(() -> true);
		row(local.listView, 0).findViewById(R.id.CancelALL).performClick();
		assertEquals("删除了 2 首", toast());
		assertEquals(1, local.listView.getAdapter().getCount());
		// Makes the ListView build its rows from the emptied adapter.
		shadowOf(local.listView).populateItems();
		assertEquals(0, Song.getDownloaded(app).size());
	}
}
