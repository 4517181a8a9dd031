package com.lorvobex.huiben.playitem;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.lorvobex.park.common.ServiceActions;

/**
 * 绘本配音播放服务。由 HuibenReadingActivity 用隐式 action（加 setPackage）启动：
 * <ul>
 * <li>ACTION_PLAYURL：从头播放 extra "url" 的音频，可带 extra "seek"（毫秒）在准备好后跳到该位置；</li>
 * <li>PLAY：继续播放；没有可继续的播放器时，若带 "url" 则按该地址开始播放；</li>
 * <li>PAUSE：暂停；</li>
 * <li>STOP：停止并结束服务。</li>
 * </ul>
 * 每次状态变化都以 {@link #ACTION_STATE_CHANGE} 广播出去，extra {@link #EXTRA_STATE} 为 {@link State} 的名字，
 * 由 HuibenServiceStateReceiver 接收。
 */
public class HuibenPlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "HuibenPlayService";

	/** 播放状态变化广播 */
	public static final String ACTION_STATE_CHANGE = "com.lorvobex.migu.huibenservice.action.STATE_CHANGE";
	/** 广播中的状态名 */
	public static final String EXTRA_STATE = "state";

	public enum State {
		/** 正在准备音频 */
		Preparing,
		/** 正在播放 */
		Playing,
		/** 已暂停 */
		Paused,
		/** 已停止 */
		Stopped,
		/** 播放完毕 */
		Completion
	}

	/**
	 * 当前运行的服务，没有运行时为 null。
	 */
	public static HuibenPlayService instance = null;

	private MediaPlayer mPlayer = null;
	private State mState = State.Stopped;
	/** 当前播放的地址 */
	private String mUrl = null;
	/** 准备好后要跳到的位置，-1 表示不跳 */
	private int mSeekOnPrepared = -1;
	/** 准备过程中收到暂停时，准备好后不开始播放 */
	private boolean mPauseOnPrepared = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ServiceActions.HuibenAudioActions.ACTION_PLAYURL.equals(action)) {
			String url = intent.getStringExtra("url");
			int seek = intent.getIntExtra("seek", -1);
			playUrl(url, seek);
		} else if (ServiceActions.HuibenAudioActions.ACTION_PLAY.equals(action)) {
			play(intent.getStringExtra("url"));
		} else if (ServiceActions.HuibenAudioActions.ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ServiceActions.HuibenAudioActions.ACTION_STOP.equals(action)) {
			stop();
		}
		return START_NOT_STICKY;
	}

	/**
	 * 从头播放一个地址。
	 */
	private void playUrl(String url, int seek) {
		if (url == null || "".equals(url)) {
			return;
		}
		if (mPlayer != null && mState == State.Preparing && url.equals(mUrl)) {
			// 同一地址正在准备：只更新准备好后的位置
			mSeekOnPrepared = seek;
			mPauseOnPrepared = false;
			return;
		}
		releasePlayer();
		mUrl = url;
		mSeekOnPrepared = seek;
		mPauseOnPrepared = false;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build());
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(url);
			changeState(State.Preparing);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "can not play " + url, e);
			releasePlayer();
			changeState(State.Stopped);
		}
	}

	/**
	 * 继续播放。播放器已准备好时直接开始；正在准备时取消之前的暂停请求；
	 * 没有播放器（或已播放完毕）时按给出的地址重新开始。
	 */
	private void play(String url) {
		if (mPlayer != null && (mState == State.Paused || mState == State.Playing)) {
			if (url != null && mUrl != null && !url.equals(mUrl)) {
				playUrl(url, -1);
				return;
			}
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
			changeState(State.Playing);
		} else if (mPlayer != null && mState == State.Preparing) {
			mPauseOnPrepared = false;
		} else if (mPlayer != null && mState == State.Completion
				&& (url == null || url.equals(mUrl))) {
			// After completion start() plays from the beginning, or from where the reader seeked.
			mPlayer.start();
			changeState(State.Playing);
		} else {
			playUrl(url != null ? url : mUrl, -1);
		}
	}

	private void pause() {
		if (mPlayer == null) {
			return;
		}
		if (mState == State.Playing) {
			try {
				mPlayer.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			changeState(State.Paused);
		} else if (mState == State.Preparing) {
			mPauseOnPrepared = true;
		}
	}

	private void stop() {
		releasePlayer();
		changeState(State.Stopped);
		stopSelf();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.reset();
				mPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != mPlayer) {
			return;
		}
		if (mSeekOnPrepared > 0) {
			mp.seekTo(mSeekOnPrepared);
		}
		mSeekOnPrepared = -1;
		if (mPauseOnPrepared) {
			mPauseOnPrepared = false;
			changeState(State.Paused);
		} else {
			mp.start();
			changeState(State.Playing);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != mPlayer) {
			return;
		}
		changeState(State.Completion);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "MediaPlayer error " + what + "," + extra + " on " + mUrl);
		releasePlayer();
		changeState(State.Stopped);
		return true;
	}

	private void changeState(State state) {
		mState = state;
		Intent intent = new Intent(ACTION_STATE_CHANGE);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 已准备好的播放器；正在准备或没有音频时为 null（这时不能取位置或跳转）。
	 */
	public MediaPlayer getmPlayer() {
		return mState == State.Preparing ? null : mPlayer;
	}

	public State getmState() {
		return mState;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
