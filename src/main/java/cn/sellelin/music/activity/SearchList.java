/*
 * Runs the keyword search from its intent on a worker thread and shows the results under a title
 * with the shortened keyword; an empty or failed search opens Search in edit mode with the
 * keyword.
 */
package cn.sellelin.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import cn.sellelin.music.model.Song;
import cn.sellelin.music.util.StringUtils;
import cn.melrero.music.activity.R;

import java.util.ArrayList;

public class SearchList extends SongList {
	String keywordString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void asnyCreate() {
		// Without a network it stops here, before any layout or dialog.
		if (!isNetworkAvailable) {
			return;
		}
		setContentView(R.layout.search_result);
		keywordString = getIntent().getStringExtra("keyword");
		mProgressDialog = ProgressDialog.show(this, null, "数据加载中...");
		listView = (ListView) findViewById(R.id.LvSearchResult);
		TextView titleView = (TextView) getLayoutInflater().inflate(
				R.layout.list_title, null);
		titleView.setText("搜索\""
				+ StringUtils.subString(keywordString, 5, "...") + "\"");
		listView.addHeaderView(titleView);

		Thread mThread = new Thread() {
			@Override
			public void run() {
				try {
					listSongs = Song
							.getBySearching(keywordString);
				} catch (Exception e) {
					e.printStackTrace();
					listSongs = new ArrayList<Song>();
				}
				mHandler.sendEmptyMessage(0);
			}
		};
		mThread.start();
	}

	/**
	 * Created on the main thread, so list binding and starting activities happen there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A result that comes after the screen is gone is dropped.
			if (destroyed) return;
			if (listSongs.size() == 0) {
				Intent intent = new Intent(SearchList.this, Search.class);
				intent.putExtra("edit", true);
				intent.putExtra("keyword", keywordString);
				SearchList.this.startActivity(intent);
				// Finishing keeps the empty result screen off the back stack.
				SearchList.this.finish();
			} else {
				bindListData();
			}
			// Closes the loading dialog on both paths.
			mProgressDialog.cancel();
		}
	};
}
