package cn.sellelin.music.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.sellelin.music.activity.PlayerActivity;
import cn.sellelin.music.model.Song;
import cn.sellelin.music.util.StringUtils;
import cn.melrero.music.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerService extends Service {

	public static final String CHANGE_SONG_ACTION = "PlayerService.change.song";

	private static final String TAG = "PlayerService";

	/**
	 * 播放列表
	 */
	private List<Song> mPlayList = new ArrayList<Song>();

	/**
	 * 服务端与客户端交互的Binder实现类，提供播放等方法
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Returns the service instance itself, so bound clients call its methods directly.
	 */
	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	/**
	 * 播放器
	 */
	MediaPlayer mPlayer = null;
	/**
	 * wifi锁
	 */
	WifiManager.WifiLock mWifiLock;
	/**
	 * 通知管理
	 */
	NotificationManager mNotificationManager;
	/**
	 * 通知栏的通知id
	 */
	final int NOTIFICATION_ID = 11111;
	/**
	 * 通知
	 */
	Notification mNotification = null;
	/**
	 * 播放状态 Stopped：停止了 Playing播放中 Paused：暂停了
	 */
	enum State {
		Stopped, Preparing, Playing, Paused
	};

	/**
	 * 播放状态，初始为停止状态
	 */
	State mState = State.Stopped;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// ---------------------------------------
	// 发送到服务端的操作命令的KEY
	public static final String KEY_ACTION = "CURRENT_ACTION";

	// 客户端返回播放的当前对象
	public static final String KEY_SER = "CURRENT_SONG";

	/**
	 * 当前播放歌曲
	 */
	public Song mCurrentSong;

	/**
	 * 下一个播放歌曲
	 */
	public Song mNextSong;

	/**
	 * 是否以随机模式播放
	 */
	public boolean isShuffle = false;

	public final static String REPEAT_NO = "REPEAT_NO"; // 不重复
	public final static String REPEAT_ALL = "REPEAT_ALL"; // 全部重复
	public final static String REPEAT_ONE = "REPEAT_ONE"; // 单曲重复

	/**
	 * 当前的重复播放的模式
	 */
	public String mRepeatMode = REPEAT_NO;

	public final static String ACTION_PLAY = "PLAY";
	public final static String ACTION_NEXT = "SKIP";
	public final static String ACTION_STOP = "STOP";
	public final static String ACTION_PREV = "REWIND";

	public final static String ACTION_SHUFFLE = "SHUFFLE";
	public final static String ACTION_REPEAT = "REPEAT";

	/**
	 * Creates the wifi lock and the player, and loads the play list in the
	 * background.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Create the Wifi lock (this does not acquire the lock, this just
		// creates it)
		mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		initMediaPlay();

		// The list is loaded off the main thread. Until it finishes, and after a failure,
		// mPlayList stays the empty list.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					mPlayList = Song.getDownloaded(PlayerService.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	void initMediaPlay() {
		mPlayer = new MediaPlayer();

		mPlayer.setOnPreparedListener(mOnPreparedListener);
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		mPlayer.setOnErrorListener(mOnErrorListener);
	}

	/** 对外提供获取MediaPlay对象，用于时间拖动条循环事件中获取当前播放位置 */
	public MediaPlayer getMediaPlay() {
		return mPlayer;
	}

	/** 对外提供提供设置播放进度 */
	public void setMediaPlay(int msec) {
		if (mPlayer == null)
			playNextSong();
		mPlayer.seekTo(msec);
	}

	/**
	 * Called when we receive an Intent. When we receive an intent sent to us
	 * via startService(), this is the method that gets called. So here we react
	 * appropriately depending on the Intent's action, which specifies what is
	 * being requested of us.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A sticky restart brings no intent, and an intent without an action asks for nothing.
		if (intent == null || intent.getStringExtra(KEY_ACTION) == null)
			return;
		// 接收客户端发送过来的命令码
		String action = intent.getStringExtra(KEY_ACTION);
		// mNextSong is overwritten on every command, so a song from an earlier intent never
		// carries over. Any failure to read the extra is treated as no song.
		try {
			mNextSong = (Song) intent.getSerializableExtra(KEY_SER);
		} catch (Exception ex) {
			mNextSong = null;
		}
		// 根据不同命名执行不同的方法
		if (action.equals(ACTION_PLAY)) {
			processPlayRequest();
		} else if (action.equals(ACTION_NEXT)) {
			processNextRequest();
		} else if (action.equals(ACTION_STOP)) {
			processStopRequest();
		} else if (action.equals(ACTION_PREV)) {
			processPrevRequest();
		} else if (action.equals(ACTION_SHUFFLE)) {
			processShuffleRequest();
		} else if (action.equals(ACTION_REPEAT)) {
			processRepeatRequest();
		}
	}

	@Override
	public void onDestroy() {

		// Service is being killed, so make sure we release our resources
		mState = State.Stopped;
		relaxResources(true);
		Log.d(TAG, "onDestroy()");
	}

	/**
	 * 随机模式
	 */
	public void processShuffleRequest() {
		isShuffle = !isShuffle;
	}

	/**
	 * 循环模式
	 */
	public void processRepeatRequest() {
		// Compares by reference, which holds only while mRepeatMode is assigned from these three
		// constants.
		if (mRepeatMode == REPEAT_NO) {
			mRepeatMode = REPEAT_ALL;
		} else if (mRepeatMode == REPEAT_ALL) {
			mRepeatMode = REPEAT_ONE;
		} else if (mRepeatMode == REPEAT_ONE) {
			mRepeatMode = REPEAT_NO;
		}
	}

	/**
	 * 播放或者暂停播放
	 */
	public void processPlayRequest() {

		// if we're playing, tapping PLAY again will pause
		if (mState != State.Stopped && mNextSong == null) {
			if (mState == State.Paused) { // 播放暂停的时候
				mState = State.Playing;
				updateNotification(mCurrentSong.getName(), true);

				if (!mPlayer.isPlaying())
					mPlayer.start();
				updatePlayProgress();
			} else if (mState == State.Playing) { // 播放的时候为暂停
				mState = State.Paused;
				mPlayer.pause();
				// Passing false keeps the MediaPlayer and its position, so a later PLAY can resume
				// with start().
				relaxResources(false); // while we're paused, we don't need
				// the wifi lock
			}
		} else { // 播放
			playNextSong();
		}
	}

	/**
	 * 播放上一首
	 */
	public void processPrevRequest() {
		if (mState != State.Playing && mState != State.Paused)
			return;
		// With the play list empty or still loading there is no song to move to.
		if (mPlayList.isEmpty())
			return;

		if (isShuffle) { // 如果是随机播放状态
			Random rand = new Random();
			mNextSong = mPlayList.get(Math.abs(rand.nextInt()) % mPlayList.size()); // 获取随机数
		} else {
			// 获取上一首数据，如果是第一个，则获取最后一条数据
			int index = mPlayList.indexOf(mCurrentSong);
			if (index > 0) {
				index--;
			} else {
				index = mPlayList.size() - 1;
			}
			mNextSong = mPlayList.get(index);
		}
		playNextSong();
	}

	/**
	 * 播放下一首
	 */
	public void processNextRequest() {
		if (mState != State.Playing && mState != State.Paused)
			return;
		// With the play list empty or still loading there is no song to move to.
		if (mPlayList.isEmpty())
			return;

		if (isShuffle) { // 当前状态为随机播放
			Random rand = new Random();
			mNextSong = mPlayList.get(Math.abs(rand.nextInt()) % mPlayList.size()); // 获取随机数
		} else {
			// 获取下一首数据，如果是最后一个，则获取第一条数据
			int index = mPlayList.indexOf(mCurrentSong);
			if (index < mPlayList.size() - 1) {
				index++;
			} else {
				index = 0;
			}
			mNextSong = mPlayList.get(index);
		}
		playNextSong();
	}

	/**
	 * 停止播放
	 */
	public void processStopRequest() {
		// Stop is ignored in the Stopped and Preparing states.
		if (mState == State.Playing || mState == State.Paused) {
			mState = State.Stopped;

			// Let go of all resources...
			relaxResources(true);

			// stop the service
			stopSelf();
		}
	}

	/**
	 * 播放新歌曲
	 */
	void playNextSong() {
		// The state stays Stopped until onPrepared sets Playing. If any step below throws, the
		// exception is only logged and the state stays Stopped.
		mState = State.Stopped;
		try {
			// 下一首为空，则使用当前歌曲
			if (mNextSong != null) {
				mCurrentSong = mNextSong;
				mNextSong = null;
			}
			// 获取播放地址
			String streamUrl = Song.getSongPath(this, mCurrentSong);
			if (mPlayer == null) {
				initMediaPlay();
			}
			// setDataSource is only accepted from the MediaPlayer idle state, so the player is
			// reset first even if it was already playing.
			mPlayer.reset();
			mPlayer.setDataSource(streamUrl);
			// Called with false so a fresh Notification object exists. Progress updates with true
			// reuse it and would fail on a null mNotification.
			updateNotification(mCurrentSong.getName(), false);
			mPlayer.prepare();
		} catch (Exception ex) {
			Log.v(TAG, "->playNextSong(Exception e)" + ex.getMessage());
		}
	}

	final Handler mpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updatePlayProgress(); // 自定义的更新状态
		};
	};

	/**
	 * 更新播放状态
	 */
	void updatePlayProgress() {
		if (mPlayer != null && mPlayer.isPlaying()) { // 正在播放状态
			// 更新通知栏中的进度条
			updateNotification(mCurrentSong.getName(), true);
			// 循环执行更新状态
			mpHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * 设置Notification
	 * 
	 * @param text
	 * @param progress
	 *            = true 更新进度
	 */
	void updateNotification(String text, boolean progress) {
		int istate = 0;
		String strProgress = "";
		if (progress) {
			int c = mPlayer.getCurrentPosition();
			int m = mPlayer.getDuration();
			// Percent for a 100-step bar, e.g. position 90000 ms of 180000 ms gives 50. The times
			// are shown in whole seconds, 90 and 180.
			istate = c * 100 / m;
			strProgress = StringUtils.secondsToString(c / 1000) + "/" + StringUtils.secondsToString(m / 1000);
		} else {
			// 初始化Notification对象(滚动的图标)，提示信息和时间
			mNotification = new Notification(R.drawable.icon_32, text, System.currentTimeMillis());
		}
		
		// 自定义视图
		RemoteViews contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notification);
		contentView.setProgressBar(R.id.NotificationProgress, 100, istate, false);
		contentView.setTextViewText(R.id.NotificationText, text);
		String left = "正在播放" + "    " + strProgress;
		contentView.setTextViewText(R.id.NotificationCurrentProgress, left);
		mNotification.contentView = contentView;
		mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 设置 无法通过滑动删除通知
		// 通知的点击事件(进入PlayerActivity)
		Intent notificationIntent = new Intent(this, PlayerActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Releases resources used by the service for playback. This includes the
	 * notification, the wifi lock and possibly the MediaPlayer.
	 * 
	 * @param releaseMediaPlayer
	 *            Indicates whether the Media Player should also be released
	 */
	void relaxResources(boolean releaseMediaPlayer) {
		stopSelfResult(0);

		mNotificationManager.cancel(NOTIFICATION_ID);
		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		// we can also release the Wifi lock, if we're holding it
		if (mWifiLock.isHeld())
			mWifiLock.release();
	}

	/**
	 * 设置监听
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mediaplayer) {
			mState = State.Playing;
			if (!mPlayer.isPlaying())
				mPlayer.start();
			updatePlayProgress();
			Intent i = new Intent();
			i.setAction(CHANGE_SONG_ACTION);
			sendBroadcast(i);
		}
	};

	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Repeating all of an empty or still loading play list has nothing to play.
			if (mRepeatMode == REPEAT_ALL && !mPlayList.isEmpty()) { // 全部重复
				if (isShuffle) { // 随机方式
					Random rand = new Random();
					mNextSong = mPlayList.get(Math.abs(rand.nextInt()) % mPlayList.size()); // 获取随机数
				} else {
					// 获取下一首数据，如果是最后一个，则获取第一条数据
					int index = mPlayList.indexOf(mCurrentSong);
					if (index < mPlayList.size() - 1) {
						index++;
					} else {
						index = 0;
					}
					mNextSong = mPlayList.get(index);
				}
				playNextSong();
			} else if (mRepeatMode == REPEAT_ONE) { // 单曲循环
				// mNextSong is null here, so playNextSong reloads the same song.
				playNextSong();
			} else {
				// there is nothing to play
				// 停止方法
				mState = State.Stopped;

				// Let go of all resources...
				relaxResources(true);
			}
		}
	};
}
