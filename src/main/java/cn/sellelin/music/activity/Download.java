package cn.sellelin.music.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelin.music.model.Song;
import cn.sellelin.music.service.DownloadService;
import cn.melrero.music.activity.R;

import java.util.List;

/**
 * Shows the DownloadService queue. While a download runs, progress and speed refresh about once a
 * second.
 */
public class Download extends ActivityBase {
	
	static final int DOWNLOAD_START = 0;
    static final int DOWNLOADING = 1;
    static final int DOWNLOAD_COMPLETE = 2;
    static final int DOWNLOAD_ALL_COMPLETE = 3;
	
    Button myDownloadButton,pauseButton,playButton;
    protected DownloadService mDownloadService;
    private ListView listView;
    private TextView title;
    ListAdapter listAdapter;
    private ProgressBar mCurrentProgressBar;
    private Song mCurrentSong;
    private TextView mSpeedTextView;
    protected Toast mToast;
	/**
	 * Every message runs one refresh. updateProgress posts the next one itself while downloading.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateProgress();
		}
	};
	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The list is built only once the service is connected, because its contents come from
			// the service.
			mDownloadService = ((DownloadService.LocalBinder)binder).getService();

			bindListData();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mDownloadService = null;
		}
	};
	
	/**
	 * Ring buffer of downloaded-size samples, one per refresh, used to work out speed. cursor
	 * counts the samples taken.
	 */
	int speedSampleCount = 10;
	int[] speedSample = new int[speedSampleCount];
	int cursor = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		setContentView(R.layout.download);
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// Binds on every resume, so the list is rebuilt from the service's current state.
		bindDownloadService();
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds even when the connection never came or was lost, since the binding stands.
        unbindService(mConnection);
        // The refresh chain ends with the screen.
        mHandler.removeMessages(0);
    }

	protected void bindDownloadService(){
		// Started as well as bound, so the service keeps running after this screen unbinds.
		startService(new Intent(this, DownloadService.class));
    	if (mDownloadService == null) {
    		bindService(new Intent(this, DownloadService.class), 
                    mConnection, Context.BIND_AUTO_CREATE);
    	}else {
    		bindService(new Intent(this, DownloadService.class), 
                    mConnection, Context.BIND_AUTO_CREATE);
    	}
	}
	
	private List<Song> listSongs;
	void bindListData(){
		listSongs = mDownloadService.getDownloadingList();
		listView = (ListView)findViewById(R.id.DownloadList);
		title = (TextView)findViewById(R.id.Title);
		// Pause and play controls appear only when something is queued. Otherwise the notice is
		// shown instead of the list.
		if (listSongs.size()>0){
			// A rebind replaces the bar of the earlier bind, whose root holds its pause button.
			if (pauseButton != null) listView.removeHeaderView((View)pauseButton.getParent());
			RelativeLayout titleView = (RelativeLayout)getLayoutInflater().inflate(R.layout.download_list_title_with_extras, null);
			pauseButton = (Button)titleView.findViewById(R.id.DownloadPause);
			playButton = (Button)titleView.findViewById(R.id.DownloadPlay);
			pauseButton.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDownloadService.pauseDownload();
					pauseButton.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.VISIBLE);
				}
			});
			playButton.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When the network setting check fails, a toast is shown and nothing starts.
					// Buttons and progress are re-synced either way.
					if(!mDownloadService.checkPreference()){
						mToast.cancel();
						mToast.setText(R.string.network_not_fit);
						mToast.show();
					}else{
						mDownloadService.startDownload();
						// Clears old samples so the speed does not span the paused time.
						initSpeedSample();
					}
					bindPlayPauseButton();
					updateProgress();
				}
			});
			bindPlayPauseButton();
			// The earlier bind's adapter goes first, as older releases reject addHeaderView while
			// an adapter is set.
			listView.setAdapter(null);
			listView.addHeaderView(titleView,null,false);
			listAdapter = new ListAdapter(this);
			listView.setAdapter(listAdapter);
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.Notice).setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			updateProgress();
		}else{
			listView.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			findViewById(R.id.Notice).setVisibility(View.VISIBLE);
		}
		myDownloadButton = (Button)findViewById(R.id.ButtonMyDownloaded);
		myDownloadButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Download.this,Local.class);
				startActivity(intent);
			}
		});
	}
	
	void bindPlayPauseButton(){
		if(mDownloadService.isDownloading()){
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.INVISIBLE);
		}else{
			pauseButton.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);
		}
	}
	
	class ListAdapter extends ArrayAdapter<Song>{
		Activity context;
		public ListAdapter(Activity context) {
			super(context,R.id.DownloadList,listSongs);
			this.context = context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                RelativeLayout row = (RelativeLayout)context.getLayoutInflater().inflate(R.layout.download_song_item, null);
                holder.oid = (TextView)row.findViewById(R.id.Oid);
                holder.name = (TextView)row.findViewById(R.id.SongName);
                holder.artist = (TextView)row.findViewById(R.id.ArtistName);
                holder.progressBar = (ProgressBar)row.findViewById(R.id.ProgressBar);
                Resources res = getResources(); //Resource object to get Drawable
                holder.progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar));// set the drawable as progress drawable
                holder.speed = (TextView)row.findViewById(R.id.Speed);
                holder.cancelImageButton = (ImageButton)row.findViewById(R.id.DownloadCancel);
                convertView = row;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Song song = listSongs.get(position);
            holder.oid.setText(Integer.toString(position+1));
			holder.name.setText(song.getName());
			holder.artist.setText(song.getArtistName());
			
			// Compared by identity. The current song's row is remembered so updateProgress can
			// update it without rebinding the list.
			if(song == mDownloadService.getCurrentDownloadingSong()){
				mCurrentSong = song;
				mCurrentProgressBar = holder.progressBar;
				mSpeedTextView = holder.speed;
				mCurrentProgressBar.setVisibility(View.VISIBLE);
				// Percent done is downloaded*100/fileSize. For example, 1,500,000 of 3,000,000
				// bytes gives 50. A fileSize of 0 shows 0% instead of dividing by zero.
				if (song.getFileSize()!=0)
					mCurrentProgressBar.setProgress((song.getDownloadedSize()*100)/(song.getFileSize()));
				else mCurrentProgressBar.setProgress(0);
				holder.artist.setVisibility(View.INVISIBLE);
				holder.speed.setVisibility(View.VISIBLE);
			}
			else{
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.artist.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.INVISIBLE);
			}
			holder.cancelImageButton.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDownloadService.removeFromList(song);
					listAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHolder {
            TextView oid;
            TextView name;
            TextView artist;
            TextView speed;
            ProgressBar progressBar;
            ImageButton cancelImageButton;
        }
	}
	
	void updateProgress(){
		if(mCurrentProgressBar!=null && mCurrentSong!=null){ 
			// A fileSize of 0 shows 0% instead of dividing by zero.
			if (mCurrentSong.getFileSize()!=0)
				mCurrentProgressBar.setProgress((mCurrentSong.getDownloadedSize()*100)/(mCurrentSong.getFileSize()));
			else mCurrentProgressBar.setProgress(0);
			mCurrentProgressBar.invalidate();
			// Reads as total size, downloaded size, then speed per second.
			mSpeedTextView.setText(this.getFormattedFileSize(mCurrentSong.getFileSize()) + "中的" + this.getFormattedFileSize(mCurrentSong.getDownloadedSize()) + " ["+getFormattedSpeed(calSpeed(mCurrentSong.getDownloadedSize()),1000)+"]");
		}
		// The service has moved to another song or finished. The tracked row and samples are
		// dropped, and the list is rebuilt when nothing is downloading, otherwise notified of the
		// shorter queue so the new current row is picked up.
		if (mCurrentSong != mDownloadService.getCurrentDownloadingSong()){
			if ( mCurrentProgressBar!=null)
				mCurrentProgressBar.setProgress(0);
			mCurrentSong = null;
			mCurrentProgressBar = null;
			initSpeedSample();
			if(mDownloadService.getCurrentDownloadingSong() ==null)
				bindListData();
			else listAdapter.notifyDataSetChanged();
		} 
		// Polling goes on only while the network setting check passes and a download is active. In
		// every other case the buttons are re-synced and no refresh is posted.
		if(!mDownloadService.checkPreference()){
			mToast.cancel();
			mToast.setText(R.string.network_not_fit);
			mToast.show();
			this.bindPlayPauseButton();
		}else{
			if(!mDownloadService.isDownloading()){
				this.bindPlayPauseButton();
			}else{
				// Refresh the progress again in one second, in place of any refresh already
				// posted, so rebinds and play taps keep a single chain.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
	/**
	 * Above 1 MiB it shows MB with two decimals, otherwise whole KB rounded down. 1,572,864 gives
	 * "1.50MB" and 1,500 gives "1KB".
	 */
	String getFormattedFileSize(int byteSize){
		if (byteSize > 1024*1024){
			return new StringBuilder().append(String.format("%1$.2f", (float)byteSize/1024/1024)).append("MB").toString();
		} else {
			return new StringBuilder().append(Integer.toString(byteSize / 1024)).append("KB").toString();
		}
	}
	/**
	 * byteSize is bytes per interval in milliseconds, scaled to per second. With interval 1000,
	 * 51,200 gives "50KB/秒".
	 */
	String getFormattedSpeed(int byteSize, int interval){
		if (byteSize > 1024*1024){
			return new StringBuilder().append(String.format("%1$.2f", (float)byteSize * 1000 /1024/1024/interval)).append("MB/秒").toString();
		} else {
			return new StringBuilder().append(Integer.toString(byteSize * 1000/ 1024 / interval)).append("KB/秒").toString();
		}
	}
	// Average growth of the downloaded size over the last samples in the ring buffer
	int calSpeed(int byteSize){
		int speed = 0;
		if(mDownloadService.isDownloading()){
			cursor++;
			int index = cursor % speedSampleCount;
			int averageSpeedSize;
			int speedTimeSpread;
			this.speedSample[index] = byteSize;
			// The first sample has nothing to compare against, so the speed is 0.
			if(cursor==1) {
				averageSpeedSize=0;
				speedTimeSpread=1;
			}
			else if(cursor < speedSampleCount){
				// Before the buffer wraps, the first sample sits in slot 1, because cursor is
				// incremented before use. cursor samples span cursor-1 intervals: samples 100, 300,
				// 500 at cursor 3 give (500-100)/2 = 200.
				averageSpeedSize=speedSample[index] - speedSample[1];
				speedTimeSpread=cursor - 1;
			} else{
				// Once full, the slot after index holds the oldest sample. At cursor 10, index 0
				// is compared with slot 1 and divided by the 9 intervals between them.
				averageSpeedSize=speedSample[index] - speedSample[(index+1)%speedSampleCount];
				speedTimeSpread=speedSampleCount - 1;
			}
			speed = averageSpeedSize / speedTimeSpread;
		}
		
		return speed;
	}
	/**
	 * Zeroes the samples and starts the count again.
	 */
	void initSpeedSample(){
		for(int i=0;i<speedSampleCount;i++){
			speedSample[i] = 0;
		}
		cursor = 0;
	}
}
