/*
 * Drives the playback screen of PlayerService. onCreate binds the service, and only after the
 * connection arrives does setupView take the song from the intent or the service, wire the buttons
 * and seek bar and start progress polling. Clicks call the service's process*Request methods, then
 * refresh icons, labels and one toast from the state the service reports afterwards.
 * updatePlayProgress polls every 500 ms through mpHandler, and isUpdateProgress keeps setupView,
 * the play button and the receiver from starting a second chain. The receiver, registered in
 * onResume, follows CHANGE_SONG_ACTION broadcasts to refresh labels and times.
 */
package cn.sellelin.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelin.music.model.Song;
import cn.sellelin.music.service.PlayerService;
import cn.sellelin.music.util.StringUtils;
import cn.melrero.music.activity.R;

public class PlayerActivity extends Activity implements View.OnClickListener{

	/**
	 * Set in onResume; updatePlayProgress ends its polling chain whenever this is false.
	 */
	private boolean isActive = false;
	/**
	 * True while a delayed progress message is pending, false once the chain has stopped.
	 */
	private boolean isUpdateProgress = false;
	private BroadcastReceiver mBroadcastReceiver; 
    private IntentFilter mIntentFilter;  
	/**
	 * Song whose name and artist are on screen; the receiver compares it by reference with the
	 * service's current song.
	 */
	private Song mCurrentSong;
    private static final String TAG = "PlayerActivity";
    private ImageButton mNextImageButton;
	private ImageButton mPlayImageButton;
	private ImageButton mRepeatImageButton;
	private ImageButton mShuffleImageButton;
    private ImageButton mStopImageButton;
    protected PlayerService mPlayerService;
    private SeekBar mSeekBar;
    private ImageButton mPrevImageButton;
    protected Toast mToast;
    private TextView mArtistTextView;
    private TextView mSongTextView;
    private TextView mCurrentTimeTextView;
	private TextView mTotalTimeTextView;  
    
    /**
     * Intent extra key under which a caller may pass the Song to show as a Serializable.
     */
    public static final String KEY_SER = "CURRENT_SONG";
	/**
	 * setupView waits for this callback because it reads the service's song, shuffle, repeat and
	 * player state; a lost connection nulls the field.
	 */
	ServiceConnection mConnection = new ServiceConnection() 
    {
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			mPlayerService = ((PlayerService.LocalBinder)service).getService();
			setupView();
		}

		public void onServiceDisconnected(ComponentName className) 
		{
			mPlayerService= null;
		}
    };
    
	/**
	 * Each message, whatever its code, runs one progress update, which may queue the next.
	 */
	Handler mpHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{		
			updatePlayProgress();		
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if(mPlayerService == null)
		{
			// BIND_AUTO_CREATE starts the service if needed; the connection above then runs
			// setupView.
			bindService(new Intent(this, PlayerService.class), mConnection, Context.BIND_AUTO_CREATE);	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// drop the receiver of an earlier resume so only one stays registered
		if(mBroadcastReceiver != null)
		{
			unregisterReceiver(mBroadcastReceiver);
		}
		mBroadcastReceiver = new ChangeSongBroadcastReceiver();
		registerReceiver(mBroadcastReceiver, getIntentFilter());
		isActive = true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBroadcastReceiver != null)
		{
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		// Unbinds even when the connection never came or was lost, since the binding stands.
		unbindService(mConnection);	
		// The progress polling ends with the screen.
		mpHandler.removeMessages(0);
	}
	
    void setupView()
	{
		// Prefers the intent's song, falls back to the service's current one, and keeps the
		// previous mCurrentSong if both are null; a failed extra read is swallowed and treated as
		// no song.
		Song song = null;
		try
		{
			song = (Song)getIntent().getSerializableExtra(KEY_SER);
		}catch(Exception e)
		{
	
		}
		if(song==null && mPlayerService != null)
		{
			song = mPlayerService.mCurrentSong;
		}
		if(song != null)
		{
			mCurrentSong = song;
		}
		mArtistTextView = (TextView) findViewById(R.id.ArtistTextView);
		mSongTextView = (TextView) findViewById(R.id.SongTextView);
		mArtistTextView.setText(mCurrentSong.getArtistName());
		mSongTextView.setText(mCurrentSong.getName());
		// A marquee only scrolls while the view is selected, hence setSelected(true) for long
		// titles.
		mSongTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mSongTextView.setHorizontallyScrolling(true);
		mSongTextView.setSelected(true);
		mCurrentTimeTextView = (TextView) findViewById(R.id.CurrentTimeTextView);
		mTotalTimeTextView = (TextView) findViewById(R.id.TotalTimeTextView);
		mSeekBar = (SeekBar) findViewById(R.id.SeekBar);
		
		mPlayImageButton = (ImageButton) findViewById(R.id.PlayImageButton);
		mPlayImageButton.setOnClickListener(this);
		
		mNextImageButton = (ImageButton) findViewById(R.id.NextImageButton);
		mNextImageButton.setOnClickListener(this);
		
		mPrevImageButton = (ImageButton) findViewById(R.id.PrevImageButton);
		mPrevImageButton.setOnClickListener(this);
		
		mShuffleImageButton = (ImageButton) findViewById(R.id.ShuffleImageButton);
		mShuffleImageButton.setOnClickListener(this);
		if(mPlayerService.isShuffle)
		{
			mShuffleImageButton.setImageResource(R.drawable.player_shuffle_light);
		}else
		{
			mShuffleImageButton.setImageResource(R.drawable.player_shuffle_off);
		}
		
		mRepeatImageButton = (ImageButton) findViewById(R.id.RepeatImageButton);
		mRepeatImageButton.setOnClickListener(this);
		// Maps the three repeat modes to icons; any other value keeps the icon from the layout.
		if(mPlayerService.mRepeatMode == PlayerService.REPEAT_NO)
		{
			mRepeatImageButton.setImageResource(R.drawable.player_repeat_all_off);
		}else if(mPlayerService.mRepeatMode == PlayerService.REPEAT_ALL)
		{
			mRepeatImageButton.setImageResource(R.drawable.player_repeat_all);
		}else if(mPlayerService.mRepeatMode == PlayerService.REPEAT_ONE)
		{
			mRepeatImageButton.setImageResource(R.drawable.player_repeat);
		}
		
		
		mSeekBar.setProgress(0);
		// Duration and positions are both in milliseconds, so a 180000 ms track gives a bar of
		// 180000 steps and a progress value is a position as it stands.
		mSeekBar.setMax(mPlayerService.getMediaPlay().getDuration());
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				mPlayerService.setMediaPlay(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}	
		});
		// Starts polling only when no chain is running, as a second chain would double the update
		// rate.
		if(!isUpdateProgress)
		{
			initPlayProgress();
			updatePlayProgress();
		}
	}
	
	@Override
	public void onClick(View target) {
		// Cancelling first lets the toast set below replace a still-visible one at once.
		mToast.cancel();
		if(target == mPlayImageButton)
		{
			mPlayerService.processPlayRequest();
			// Playback may have just started, so a stopped chain is restarted; if nothing plays,
			// the call only shows the play icon.
			if(!isUpdateProgress)
			{
				updatePlayProgress();
			}
		
			// Chosen from the state after the request: a playing player shows the play text,
			// otherwise the pause text.
			mToast.setText((mPlayerService.getMediaPlay().isPlaying())?R.string.play : R.string.pause);
		}else if(target == mNextImageButton)
		{
			mPlayerService.processNextRequest();
			// Labels come from the service's current song after the switch, not from mCurrentSong.
			mArtistTextView.setText(mPlayerService.mCurrentSong.getArtistName());
			mSongTextView.setText(mPlayerService.mCurrentSong.getName());
			mToast.setText(R.string.next);
		}else if(target == mPrevImageButton)
		{
			mPlayerService.processPrevRequest();
			mArtistTextView.setText(mPlayerService.mCurrentSong.getArtistName());
			mSongTextView.setText(mPlayerService.mCurrentSong.getName());
			mToast.setText(R.string.prev);
		}else if(target == mShuffleImageButton)
		{
			mPlayerService.processShuffleRequest();
			if(mPlayerService.isShuffle)
			{
				mToast.setText(R.string.shuffle);
				mShuffleImageButton.setImageResource(R.drawable.player_shuffle_light);
			}else
			{
				mToast.setText(R.string.cancel_shuffle);
				mShuffleImageButton.setImageResource(R.drawable.player_shuffle_off);
			}
		}else if(target == mRepeatImageButton)
		{
			mPlayerService.processRepeatRequest();
			if(mPlayerService.mRepeatMode == PlayerService.REPEAT_NO)
			{
				mToast.setText(R.string.cansel_repeat);
				mRepeatImageButton.setImageResource(R.drawable.player_repeat_all_off);
			}else if(mPlayerService.mRepeatMode == PlayerService.REPEAT_ALL)
			{
				mToast.setText(R.string.repeat);
				mRepeatImageButton.setImageResource(R.drawable.player_repeat_all);
			}else if(mPlayerService.mRepeatMode == PlayerService.REPEAT_ONE)
			{
				mToast.setText(R.string.repeat_one);
				mRepeatImageButton.setImageResource(R.drawable.player_repeat);
			}
		}else if(target == mStopImageButton)
		{
			finish();
			mPlayerService.processStopRequest();
			mToast.setText(R.string.stop);
			Log.d(TAG, "Stop -> finish()");
		}
		
		mToast.show();
	}



	/**
	 * While playing and active, this shows the pause icon and reschedules itself every 500 ms
	 * through mpHandler. Otherwise it shows the play icon and clears the flag, which ends the
	 * chain. For example, a position of 83500 ms shows as 83 seconds.
	 */
	void updatePlayProgress()
	{
		MediaPlayer mp = mPlayerService.getMediaPlay();
		if(mp ==null || !mp.isPlaying() || !isActive)
		{
			mPlayImageButton.setImageResource(R.drawable.player_play_light);
			isUpdateProgress = false;
		}else
		{
			int progress = mp.getCurrentPosition();
			mPlayImageButton.setImageResource(R.drawable.player_pause_light);
			mSeekBar.setProgress(progress);
			mCurrentTimeTextView.setText(StringUtils.secondsToString(progress/1000));
			mpHandler.sendEmptyMessageDelayed(0, 500);
			isUpdateProgress = true;
		}
		
	}
	
	/**
	 * Sets the bar's maximum and the total time from the duration, e.g. 215000 ms shows as 215
	 * seconds, and shows the pause icon; a following updatePlayProgress puts back the play icon
	 * when nothing plays.
	 */
	void initPlayProgress()
	{
		MediaPlayer mp = mPlayerService.getMediaPlay();
		if(mp !=null )
		{
			int duration = mp.getDuration();
			mPlayImageButton.setImageResource(R.drawable.player_pause_light);
			mSeekBar.setMax(duration);
			mTotalTimeTextView.setText(StringUtils.secondsToString(duration/1000));
		}
	}
	
	
	private IntentFilter getIntentFilter()  
    {  
		if(mIntentFilter == null)
		{
			mIntentFilter = new IntentFilter();  
	        mIntentFilter.addAction(PlayerService.CHANGE_SONG_ACTION);  
		}
        return mIntentFilter;  
    }  
    
    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views.
     */
    class ChangeSongBroadcastReceiver extends BroadcastReceiver  
    {  
        @Override  
        public void onReceive(Context context, Intent receiveIntent)  
        {  
            // Before the service connects there is nothing to follow; setupView shows it then.
            if(mPlayerService == null) return;
            // Reference comparison: the labels change only when the service holds a different Song
            // object.
            if(mCurrentSong != mPlayerService.mCurrentSong)
            {
            	mCurrentSong = mPlayerService.mCurrentSong;
            	mArtistTextView.setText(mCurrentSong.getArtistName());
        		mSongTextView.setText(mCurrentSong.getName());
            }
            // The duration is read again since a new song may differ; polling restarts only if it
            // had stopped.
            initPlayProgress();
            if(!isUpdateProgress)
            {
            	updatePlayProgress();
            }
        } 
    }

}
