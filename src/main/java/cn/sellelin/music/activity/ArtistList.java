/*
 * Lists the artists of one category, loading them on a background thread by the id in the intent
 * while a progress dialog shows. The thread fills artists, the name list and the section tables,
 * then posts to the handler. The handler binds the adapter on the main thread and closes the
 * dialog. Sections are the initials in the order they first appear, and indexer holds the position
 * where each one starts. The adapter exposes them through SectionIndexer for fast scrolling.
 * Tapping an artist opens AlbumActivity with its id and name.
 */
package cn.sellelin.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrero.music.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistList extends ActivityBase {
	List<cn.sellelin.music.model.Artist> artists = new ArrayList<cn.sellelin.music.model.Artist>();
	/**
	 * Filled on the background thread before the message is posted, and the adapter backed by it
	 * is only created after that.
	 */
	List<String> list = new ArrayList<String>();
	List<String> sections;
	List<Integer> indexer;
	String urlString, titleString, id;
	ListView listView;
	ProgressDialog mProgressDialog;

	/**
	 * Every message binds the list, whatever its what value.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindListData();
			mProgressDialog.cancel();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top);

		Intent intent = getIntent();
		urlString = intent.getStringExtra("url");
		titleString = intent.getStringExtra("title");
		id = intent.getStringExtra("id");
		listView = (ListView) findViewById(R.id.TopList);
		TextView titleView = (TextView) getLayoutInflater().inflate(
				R.layout.list_title, null);
		titleView.setText(titleString);
		listView.addHeaderView(titleView, null, false);
		listView.setFastScrollEnabled(true);
		mProgressDialog = ProgressDialog.show(this, null, "数据加载中...");
		Thread mThread = new Thread() {
			public void run() {
				try {
					artists = cn.sellelin.music.model.Artist.getById(id, ArtistList.this);
				} catch (Exception e) {
					e.printStackTrace();
					artists = new ArrayList<cn.sellelin.music.model.Artist>();
				}
				int size;
				indexer = new ArrayList<Integer>();
				size = artists.size();
				String currentIndex = "";
				sections = new ArrayList<String>();
				// Record each new initial as a section and the position where it starts
				for (int i = 0; i < size; i++) {
					list.add(artists.get(i).getName());
					// Initials A, A, B give sections A, B and indexer 0, 2. An initial that comes
					// back later, as in A, B, A, opens a second A section.
					if (!currentIndex.equals(artists.get(i).getInitial())) {
						currentIndex = artists.get(i).getInitial();
						sections.add(currentIndex);
						indexer.add(i);
					}
				}
				mHandler.sendEmptyMessage(0);
			}
		};
		mThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running when the screen goes takes its dialog along.
		mProgressDialog.dismiss();
	}

	public void bindListData() {
		ListAdapter listAdapter = new ListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header takes position 0, so position 1 is artists.get(0).
				cn.sellelin.music.model.Artist artist = artists.get(position - 1);
				Intent intent = new Intent(ArtistList.this, AlbumActivity.class);
				intent.putExtra("name", artist.getName());
				intent.putExtra("id", artist.getId());
				startActivity(intent);
			}
		});
	}

	class ListAdapter extends ArrayAdapter<String> implements SectionIndexer {
		Activity context;

		public ListAdapter(Activity context) {
			super(context, R.id.TopList, list);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				View row = context.getLayoutInflater().inflate(
						R.layout.list_item, null);
				holder.title = (TextView) row.findViewById(R.id.Title);
				convertView = row;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads artists, not list. Both hold the same artists in the same order.
			holder.title.setText(artists.get(position).getName());
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Returns the index of the first artist whose initial opens that section.
			return indexer.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			// The last section whose first artist is at or before the position.
			int section = 0;
			// With indexer 0, 2, 5, position 4 stops at section 1, since 5 is past it. One entry
			// or none returns 0.
			while (section + 1 < indexer.size() && indexer.get(section + 1) <= position) {
				section++;
			}
			return section;
		}

		@Override
		public Object[] getSections() {
			// The fast scroller shows these initials as its labels, in order.
			return sections.toArray();
		}

		class ViewHolder {
			TextView title;
		}
	}
}
