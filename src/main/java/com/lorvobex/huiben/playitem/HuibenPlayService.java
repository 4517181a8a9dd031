package com.lorvobex.huiben.playitem;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.lorvobex.park.common.ServiceActions;

/**
 * Playback service for picture book narration. Started by HuibenReadingActivity with implicit actions (plus
 * setPackage):
 * - ACTION_PLAYURL: plays the audio of extra "url" from the start; an optional extra "seek" (ms) jumps to that
 *   position once prepared;
 * - PLAY: resumes; if there is no player to resume and "url" is given, starts playing that address;
 * - PAUSE: pauses;
 * - STOP: stops and ends the service.
 * Every state change is broadcast as ACTION_STATE_CHANGE with extra EXTRA_STATE set to the State's name, and is
 * received by HuibenServiceStateReceiver.
 */
public class HuibenPlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "HuibenPlayService";

	/** Broadcast of a playback state change */
	public static final String ACTION_STATE_CHANGE = "com.lorvobex.migu.huibenservice.action.STATE_CHANGE";
	/** State name in the broadcast */
	public static final String EXTRA_STATE = "state";

	public enum State {
		/** Preparing the audio */
		Preparing,
		/** Playing */
		Playing,
		/** Paused */
		Paused,
		/** Stopped */
		Stopped,
		/** Finished playing */
		Completion
	}

	/**
	 * The running service, null when not running.
	 */
	public static HuibenPlayService instance = null;

	private MediaPlayer mPlayer = null;
	private State mState = State.Stopped;
	/** Address being played */
	private String mUrl = null;
	/** Position to jump to once prepared, -1 for none */
	private int mSeekOnPrepared = -1;
	/** Set when a pause arrives during preparing: do not start playing once prepared */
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
	 * Plays an address from the start.
	 */
	private void playUrl(String url, int seek) {
		if (url == null || "".equals(url)) {
			return;
		}
		if (mPlayer != null && mState == State.Preparing && url.equals(mUrl)) {
			// Same address is being prepared: only update the position for when it is prepared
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
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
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
	 * Resumes playing. Starts directly if the player is prepared; while preparing, cancels an earlier pause
	 * request; with no player (or after playback finished) starts again from the given address.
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
	 * The prepared player; null while preparing or when there is no audio (position and seeking are not
	 * available then).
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
