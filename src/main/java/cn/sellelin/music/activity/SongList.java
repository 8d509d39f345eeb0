/*
 * Base screen for a list of songs that can be checked, queued for download or played. onCreate
 * checks the network and, if it is up, starts DownloadService; onResume binds to it, and each
 * connection calls the asnyCreate hook, which TopList overrides to build the screen and load
 * listSongs on a worker thread. When that load posts to mHandler, the handler attaches a
 * ListAdapter and closes the dialog. Row checkboxes, the select-all handler and TopList's
 * download-all button all share mCheckedSongList, and mCurrentSong marks the row drawn as playing.
 */
package cn.sellelin.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelin.music.model.Song;
import cn.sellelin.music.service.DownloadService;
import cn.sellelin.music.service.PlayerService;
import cn.sellelin.music.util.Http;
import cn.sellelin.music.view.PlayProgressView;
import cn.melrero.music.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SongList extends Activity {
	ListView listView;
	ListAdapter listAdapter;
	/**
	 * The adapter is given this list object itself, so a loader that assigns a new list only shows
	 * it once bindListData builds a new adapter.
	 */
	List<Song> listSongs = new ArrayList<Song>();
	/**
	 * Membership is tested with indexOf, so it follows Song.equals; row clicks and the
	 * download-aware select-all check before adding, while select-all without that check adds
	 * every song right after clearing.
	 */
	List<Song> mCheckedSongList = new ArrayList<Song>();
	boolean isNetworkAvailable = false;
	/**
	 * While true, downloaded songs cannot be selected: getView disables their checkbox and
	 * select-all skips them.
	 */
	boolean isDownloadAvailable = true;
	/** Set once the screen is destroyed, so a load that ends later leaves it alone. */
	boolean destroyed = false;
	ProgressDialog mProgressDialog;
	protected DownloadService mDownloadService;
	Thread mThread;
	protected Toast mToast;
	/**
	 * Compared with == in getView, so only the very Song object passed to PlayerService is marked
	 * as playing.
	 */
	private Song mCurrentSong;
	/**
	 * Values for msg.what sent to mCheckAllHandler.
	 */
	public final static int CHECK_ALL_SELECT = 0;
	public final static int CHECK_ALL_CANCEL = 1;
	
	/**
	 * Created on the main thread with the activity, so the loader thread can post here to touch
	 * views; message contents are ignored, and the adapter is set before the dialog closes.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			bindListData();
			mProgressDialog.cancel();
		}
	};
	
	/**
	 * Rebuilds the selection on the main thread. Example: 5 songs, 2 already downloaded, downloads
	 * available: 3 are selected and the toast reports 3, then invalidateViews redraws every row so
	 * the checkboxes match the list.
	 */
	Handler mCheckAllHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case CHECK_ALL_SELECT:
					mCheckedSongList.clear();
					for(Song song : listSongs){
						if(isDownloadAvailable){
							boolean isDownloaded = song.isDownloaded(SongList.this);
							if(!isDownloaded){
								if(mCheckedSongList.indexOf(song) < 0){
									mCheckedSongList.add(song);
								}
							}
						}else{
							mCheckedSongList.add(song);
						}
					}
					break;
				case CHECK_ALL_CANCEL:
					mCheckedSongList.clear();
					break;
			}
			// One Toast is reused; cancelling first hides the old text before the new count is
			// shown.
			mToast.cancel();
			mToast.setText(getText(R.string.selected) + " " + mCheckedSongList.size() + " " + getText(R.string.item));
			mToast.show();
			listView.invalidateViews();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mToast = Toast.makeText(SongList.this, "", Toast.LENGTH_SHORT);
		// Checked only once here; when false the service is not started and TopList's asnyCreate
		// builds nothing.
		isNetworkAvailable = Http.isAvailable(SongList.this);

		if(isNetworkAvailable){
			startService(new Intent(SongList.this, DownloadService.class));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Binds each time the screen comes back, but only while no service is connected.
		bindDownloadService();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// A service also started with startService keeps running after this unbind.
		unbindService(mConnection);
		// A load still running when the screen goes takes its dialog along.
		if(mProgressDialog != null) mProgressDialog.dismiss();
		destroyed = true;
	}
	
	protected void bindDownloadService(){
		if(mDownloadService==null){
			Intent intent = new Intent(SongList.this, DownloadService.class);
			// BIND_AUTO_CREATE creates the service when needed, so binding works even when
			// onCreate did not start it.
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	ServiceConnection mConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName className, IBinder service) {
			mDownloadService = ((DownloadService.LocalBinder)service).getService();
			// Runs on every connection, so subclass setup waits until mDownloadService is set and
			// the download buttons can use it.
			asnyCreate();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mDownloadService = null;
		}
	};
	
	/**
	 * Hook called once the download service connects; empty here, subclasses put their screen
	 * setup in it.
	 */
	public void asnyCreate(){
		
	}
	
	/**
	 * A fresh adapter each time picks up whatever list listSongs refers to now.
	 */
	void bindListData(){
		listAdapter = new ListAdapter(SongList.this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ListView positions count the header row TopList adds, so position 1 is listSongs
			// index 0.
			Song song = listSongs.get(position - 1);
			if(song.isDownloaded(SongList.this)){
				Intent intent = new Intent();
				intent.setClass(SongList.this, PlayerService.class);
				Bundle bundle = new Bundle();
				// PlayerService receives the song as a Serializable under KEY_SER, together with the
				// action ACTION_PLAY.
				bundle.putSerializable(PlayerService.KEY_SER, song);
				intent.putExtras(bundle);
				intent.putExtra(PlayerService.KEY_ACTION, PlayerService.ACTION_PLAY);
				startService(intent);
				// Remembers the song, then invalidateViews redraws rows so the play marker moves
				// to it.
				mCurrentSong = song;
			}else{
				mToast.cancel();
				mToast.setText(R.string.must_be_download);
				mToast.show();
			}
			listView.invalidateViews();
		}
		
	};
	
	/**
	 * Queues one song on the connected service; the toast adds a second note when checkPreference
	 * returns false.
	 */
	private void Download(Song song){
		mDownloadService.addToList(song);
		mToast.cancel();
		String toastTextString = "\"" + song.getName() + "\"" + getText(R.string.add_to_download_list_complete);
		if(!mDownloadService.checkPreference()){
			toastTextString += "," + getText(R.string.network_not_fit);
		}
		mToast.setText(toastTextString);
		mToast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * MenuSetting opens Settings and MenuLocal opens Local; the item is always reported as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.MenuSetting:
			intent = new Intent(SongList.this, Settings.class);
			break;
		case R.id.MenuLocal:
			intent = new Intent(SongList.this, Local.class);
			break;
		}

		startActivity(intent);

		return true;
	}
	
	/**
	 * Backed directly by listSongs; getView builds every row itself.
	 */
	class ListAdapter extends ArrayAdapter<Song>{
		Activity context = null;
		
		public ListAdapter(Activity _context) {
			super(_context, R.id.TopList, listSongs);
			context = _context;
		}
		
		/**
		 * Row's child views, stored in the row's tag so recycled rows skip the lookups.
		 */
		class ViewHolder{
			CheckBox checkbox;
			int row;
			TextView artist;
			TextView name;
			TextView no;
			TextView play;
			Button downloadButton;
			PlayProgressView playProgressView;
			ProgressBar progressBar;
			void copy(ViewHolder holder){
				checkbox = holder.checkbox;
				row = holder.row;
				artist = holder.artist;
				name = holder.name;
				no = holder.no;
				play = holder.play;
				downloadButton = holder.downloadButton;
				playProgressView = holder.playProgressView;
				progressBar = holder.progressBar;
			}
		};
		
		/**
		 * Positions here leave out the header, so listSongs is read without the offset used in
		 * onItemClick. A recycled row keeps the previous song's state, so every checkbox state,
		 * listener and visibility is set again below.
		 */
		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder holder = new ViewHolder();
			// convertView == null 时，是访问新的列表项
			if(convertView == null){
				RelativeLayout row = (RelativeLayout)context.getLayoutInflater().inflate(R.layout.list_song_item, null);
				holder.checkbox = (CheckBox)row.findViewById(R.id.SelectItem);
				holder.name = (TextView)row.findViewById(R.id.SongName);
				holder.artist = (TextView)row.findViewById(R.id.ArtistName);
				holder.no = (TextView)row.findViewById(R.id.Oid);
				holder.play = (TextView)row.findViewById(R.id.Play);
				holder.downloadButton = (Button)row.findViewById(R.id.Download);
				holder.progressBar = (ProgressBar)row.findViewById(R.id.ProgressBar);
				// The playing marker is created in code, 32 by 32 and pinned to the right edge,
				// and starts hidden.
				holder.playProgressView = new PlayProgressView(SongList.this);
				holder.playProgressView.setMinimumHeight(32);
				holder.playProgressView.setMinimumWidth(32);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(32, 32);
				lp.setMargins(0, 10, 10, 10);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				holder.playProgressView.setLayoutParams(lp);
				holder.playProgressView.setVisibility(View.INVISIBLE);
				row.addView(holder.playProgressView);
				convertView = row;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.row = position;
			
			final Song song = listSongs.get(position);
			final boolean isDownloaded = song.isDownloaded(SongList.this);
			// Reset first because the view may have held another song.
			holder.checkbox.setEnabled(true); // default enabled
			holder.checkbox.setChecked(false);
			
			// Already downloaded songs cannot be selected while downloading is available
			if(isDownloadAvailable && isDownloaded){
				holder.checkbox.setEnabled(false);
			}else{
				if(mCheckedSongList.indexOf(song) > -1){
					holder.checkbox.setChecked(true);
				}else{
					holder.checkbox.setChecked(false);
				}
			}
			
			// A new listener per bind replaces the old one on a recycled checkbox and captures
			// this row's song; view is the checkbox itself, which findViewById returns for its own
			// id.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox checkbox = (CheckBox)view.findViewById(R.id.SelectItem);
					if(checkbox.isChecked()){
						if(mCheckedSongList.indexOf(song) < 0){
							mCheckedSongList.add(song);
							Log.v("+++++", mCheckedSongList.size() + " " + song.getName());
						}
					}else{
						int index = mCheckedSongList.indexOf(song);
						if(index > -1){
							mCheckedSongList.remove(index);
							Log.v("-----", mCheckedSongList.size() + " " + song.getName());
						}
					}
				}
				
			});
			
			// Captures this row's song, so a recycled button queues the song now shown.
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                	Download(song);
                }
            });
			holder.name.setText(song.getName());
			// Rank is 1-based: position 0 shows "1".
			holder.no.setText(Integer.toString(position + 1));
			holder.artist.setText(song.getArtistName());
			// Hidden by default; shown only for a downloaded song that is not the current one.
			holder.play.setVisibility(View.GONE);
			if(isDownloaded){
				holder.downloadButton.setVisibility(View.GONE);
				if(mCurrentSong != song){
					holder.play.setVisibility(View.VISIBLE);
				}else{
					holder.play.setVisibility(View.GONE);
				}
			}else{
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.playProgressView.setVisibility(View.GONE);
			}
			// Runs last, so it decides the marker's visibility for every row, replacing the GONE
			// set just above.
			if(mCurrentSong == song){
				holder.playProgressView.setVisibility(View.VISIBLE);
			}else{
				holder.playProgressView.setVisibility(View.INVISIBLE);
			}
			Log.d("xxxxx", listSongs.size() + "/" + position + "/" + mCheckedSongList.size());
			
			return convertView;
		}
	}

}
