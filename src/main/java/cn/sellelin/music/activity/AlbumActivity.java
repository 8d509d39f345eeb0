/*
 * Shows the albums of one artist, whose id and name come in the launching intent. onCreate opens a
 * progress dialog and loads the albums on a background thread. That thread posts INIT_LIST, so the
 * list is bound on the main thread through the handler. bindListData then starts a second thread
 * that fills in covers and posts INIT_ALBUM_COVER, which redraws the rows so the covers appear.
 * The albums field is written by the loader thread and read by the adapter and the click listener.
 * Tapping an album opens TopList with that album's url and title.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sellelin.music.model.Album;
import cn.melrero.music.activity.R;

import java.util.List;

public class AlbumActivity extends ActivityBase {
	private static final int INIT_ALBUM_COVER = 0;
	private static final int INIT_LIST = 1;
	String id, artistName;
	ListView listView;
	List<Album> albums;
	private ProgressDialog mProgressDialog;

	/**
	 * Runs on the main thread, so view work for results from either background thread happens
	 * here. INIT_ALBUM_COVER always comes after INIT_LIST, because only bindListData starts the
	 * cover thread, so listView is already set when bindAlbumCover uses it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_ALBUM_COVER:
				bindAlbumCover();
				break;
			case INIT_LIST:
				bindListData();
				mProgressDialog.cancel();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		artistName = intent.getStringExtra("name");
		mProgressDialog = ProgressDialog.show(this, null, "数据加载中...");
		mProgressDialog.setCancelable(true);
		Thread mThread = new Thread() {
			public void run() {
				// albums is assigned before the message is sent, so the handler sees the loaded
				// list.
				albums = Album.getByArtist(id);
				mHandler.sendEmptyMessage(INIT_LIST);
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

	private void bindAlbumCover() {
		// Redraws every visible row, so getView reads the covers that getCoverFilled has filled in
		// since the last draw.
		listView.invalidateViews();

	}

	private void bindListData() {
		TextView titleView = (TextView) getLayoutInflater().inflate(
				R.layout.list_title, null);
		titleView.setText(artistName);
		listView = (ListView) findViewById(R.id.AlbumList);
		// The header takes list position 0 and can't be selected, so each row's position is one
		// past its album's index.
		listView.addHeaderView(titleView, null, false);
		ListAdapter listAdapter = new ListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AlbumActivity.this, TopList.class);
				// Position 1, the first album row, maps to albums.get(0).
				int position_cliked = position - 1;
				intent.putExtra("url", Album.getAlbumUrl(albums.get(
						position_cliked).getId()));
				intent.putExtra("title", albums.get(position_cliked).getName());
				startActivity(intent);
			}
		});
		Thread mThread = new Thread() {
			public void run() {
				// This thread starts only after the adapter is set, so the redraw it triggers
				// finds listView assigned.
				Album.getCoverFilled(albums, AlbumActivity.this);
				mHandler.sendEmptyMessage(INIT_ALBUM_COVER);
			}
		};
		mThread.start();
	}

	class ListAdapter extends ArrayAdapter<Album> {
		Activity context;

		public ListAdapter(Activity context) {
			super(context, R.id.DownloadList, albums);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row swaps this new holder for the one stored in its tag. Only a freshly
			// inflated row fills the new holder.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				RelativeLayout row = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.list_album, null);
				holder.albumCover = (ImageView) row.findViewById(R.id.AlbumCover);
				holder.name = (TextView) row.findViewById(R.id.AlbumName);
				holder.shortDescription = (TextView) row.findViewById(R.id.ShortDescription);
				convertView = row;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Album album = albums.get(position);
			// A cover stays null until getCoverFilled has reached this album, and a recycled row
			// then shows none rather than the cover of its earlier album.
			if (album.getCover() != null)
				holder.albumCover.setImageBitmap(album.getCover());
			else holder.albumCover.setImageDrawable(null);
			holder.name.setText(album.getName());
			holder.shortDescription.setText(album.getShortDescription());
			return convertView;
		}

		class ViewHolder {
			ImageView albumCover;
			TextView name;
			TextView shortDescription;
		}
	}

}
