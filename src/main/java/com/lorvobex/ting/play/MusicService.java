package com.lorvobex.ting.play;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.park.common.ReceiverActions;
import com.lorvobex.park.common.ServiceActions;

/**
 * Audio playback service. Plays the audio selected in TingRetriever's current album: downloaded
 * audio plays its .mp4 file under cd_audio, other audio the resource's stream address
 * (AudioBean.getPlayUrl).
 *
 * Started by implicit actions (plus setPackage) with the prefix
 * com.lorvobex.migu.musicservice.action.: PLAY, PAUSE, STOP, SKIP (next), REWIND (previous),
 * ACTION_SELECTED (extra "index"), ACTION_SHUTDOWN_DELAY (extra "time", ms, 0 cancels the
 * timer).
 *
 * Player states are broadcast as com.lorvobex.ting.play.musicplayer.action.* (PREPARING, PLAYING,
 * PAUSED, STOPPED, COMPLETION, RETRIEVING), service states as musicservice.action.START / PAUSE /
 * STOP. When the service ends it calls TingRetriever.onServiceStop to submit the last study record.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = "MusicService";

	public enum State {
		/** Nothing to play yet */
		Retrieving,
		/** Stopped */
		Stopped,
		/** Preparing the audio */
		Preparing,
		/** Playing */
		Playing,
		/** Paused */
		Paused
	}

	/**
	 * The running service; null when it is not running.
	 */
	public static MusicService instance = null;

	private MediaPlayer mPlayer = null;
	private State mState = State.Retrieving;
	/** The audio being played */
	private AudioBean mPlayingItem = null;
	/** A pause came while preparing: do not start playing once prepared */
	private boolean mPauseOnPrepared = false;
	/** Paused for a short loss of audio focus; resumes when the focus comes back */
	private boolean mPausedByFocusLoss = false;

	/** Delay of the timed stop (ms), 0 for no timer */
	private int shutdownTime = 0;
	private Handler handler;
	private final Runnable shutdownRunnable = new Runnable() {
		@Override
		public void run() {
			shutdownTime = 0;
			pause();
		}
	};

	private AudioManager audioManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		TingRetriever tr = TingRetriever.getInstance(this);
		mState = tr.hasDate() ? State.Stopped : State.Retrieving;
		tr.mState = mState;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ServiceActions.AudioPlayActions.ACTION_PLAY.equals(action)) {
			play();
		} else if (ServiceActions.AudioPlayActions.ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ServiceActions.AudioPlayActions.ACTION_STOP.equals(action)) {
			stop();
		} else if (ServiceActions.AudioPlayActions.ACTION_NEXT.equals(action)) {
			skip();
		} else if (ServiceActions.AudioPlayActions.ACTION_PREV.equals(action)) {
			rewind();
		} else if (ServiceActions.AudioPlayActions.ACTION_SELECTED.equals(action)) {
			select(intent.getIntExtra("index", 0));
		} else if (ServiceActions.AudioPlayActions.ACTION_SHUTDOWN_DELAY.equals(action)) {
			setShutdownDelay(intent.getIntExtra("time", 0));
		}
		return START_NOT_STICKY;
	}

	/**
	 * Resumes playing; with no prepared audio, plays the one currently selected in the album.
	 */
	private void play() {
		TingRetriever tr = TingRetriever.getInstance(this);
		AudioBean current = tr.getCurrentItem();
		if (mPlayer != null && mPlayingItem != null && current != null
				&& sameItem(mPlayingItem, current)) {
			if (mState == State.Paused) {
				if (requestFocus()) {
					mPlayer.start();
					changeState(State.Playing);
				}
				return;
			} else if (mState == State.Playing) {
				// Already playing: send the state once more so a screen just opened catches up
				changeState(State.Playing);
				return;
			} else if (mState == State.Preparing) {
				mPauseOnPrepared = false;
				return;
			}
		}
		if (!tr.hasDate()) {
			changeState(State.Retrieving);
			return;
		}
		int index = tr.getCurrentIndex();
		AudioBean item = tr.getSelectItem(index);
		playItem(item);
	}

	private void pause() {
		mPausedByFocusLoss = false;
		if (mState == State.Playing && mPlayer != null) {
			try {
				mPlayer.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			changeState(State.Paused);
		} else if (mState == State.Preparing) {
			// The player can not be paused before it is prepared: it stays unstarted once ready.
			mPauseOnPrepared = true;
			sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_PLAYER_PAUSED);
			sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_MUSICSERVICE_PAUSE);
		}
	}

	private void stop() {
		handler.removeCallbacks(shutdownRunnable);
		shutdownTime = 0;
		releasePlayer();
		mPlayingItem = null;
		changeState(State.Stopped);
		abandonFocus();
		stopSelf();
	}

	private void skip() {
		TingRetriever tr = TingRetriever.getInstance(this);
		int index = tr.getNextIndex();
		if (index >= 0) {
			playItem(tr.getSelectItem(index));
		}
	}

	private void rewind() {
		TingRetriever tr = TingRetriever.getInstance(this);
		int index = tr.getPrevIndex();
		if (index >= 0) {
			playItem(tr.getSelectItem(index));
		}
	}

	private void select(int index) {
		TingRetriever tr = TingRetriever.getInstance(this);
		AudioBean item = tr.getSelectItem(index);
		if (item != null) {
			playItem(item);
		} else if (!tr.hasDate()) {
			changeState(State.Retrieving);
		}
	}

	private void setShutdownDelay(int time) {
		handler.removeCallbacks(shutdownRunnable);
		shutdownTime = time > 0 ? time : 0;
		if (shutdownTime > 0) {
			handler.postDelayed(shutdownRunnable, shutdownTime);
		}
	}

	private void playItem(AudioBean item) {
		releasePlayer();
		mPlayingItem = item;
		mPauseOnPrepared = false;
		if (item == null) {
			changeState(State.Stopped);
			return;
		}
		if (!requestFocus()) {
			changeState(State.Stopped);
			return;
		}
		String url = item.getPlayUrl();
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
			Toast.makeText(getApplicationContext(), "播放失败：《" + item.getName() + "》", Toast.LENGTH_SHORT).show();
		}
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

	private static boolean sameItem(AudioBean a, AudioBean b) {
		return a == b || (a.getOrid() != null && a.getOrid().equals(b.getOrid()) && a.getOd() == b.getOd());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != mPlayer) {
			return;
		}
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
		sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_PLAYER_COMPLETION);
		TingRetriever tr = TingRetriever.getInstance(this);
		int cycleType = tr.getCycleType();
		int index = tr.getCurrentIndex();
		if (cycleType == TingRetriever.CYCLE_TYPE_SINGLE) {
			playItem(tr.getSelectItem(index));
		} else if (cycleType == TingRetriever.CYCLE_TYPE_LIST) {
			int next = tr.getNextIndex();
			if (next >= 0) {
				playItem(tr.getSelectItem(next));
			} else {
				finishPlayback();
			}
		} else {
			// Plays in order: stops when the last one has finished
			if (index >= 0 && index < tr.getCount() - 1) {
				playItem(tr.getSelectItem(tr.getNextIndex()));
			} else {
				finishPlayback();
			}
		}
	}

	/**
	 * End of the playlist: releases the player and keeps the album, so it can be played again.
	 */
	private void finishPlayback() {
		releasePlayer();
		mPlayingItem = null;
		changeState(State.Stopped);
		abandonFocus();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "MediaPlayer error " + what + "," + extra);
		AudioBean item = mPlayingItem;
		releasePlayer();
		mPlayingItem = null;
		changeState(State.Stopped);
		if (item != null) {
			Toast.makeText(getApplicationContext(), "播放失败：《" + item.getName() + "》", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	private boolean requestFocus() {
		if (audioManager == null) {
			return true;
		}
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	private void abandonFocus() {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			pause();
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			if (mState == State.Playing) {
				pause();
				mPausedByFocusLoss = true;
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (mPausedByFocusLoss && mState == State.Paused && mPlayer != null) {
				mPausedByFocusLoss = false;
				mPlayer.start();
				changeState(State.Playing);
			}
		}
	}

	private void changeState(State state) {
		State old = mState;
		mState = state;
		TingRetriever tr = TingRetriever.getInstance();
		if (tr != null) {
			tr.mState = state;
		}
		switch (state) {
			case Retrieving:
				sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_PLAYER_RETRIEVING);
				break;
			case Preparing:
				sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_PLAYER_PREPARING);
				break;
			case Playing:
				sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_PLAYER_PLAYING);
				sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_MUSICSERVICE_START);
				break;
			case Paused:
				sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_PLAYER_PAUSED);
				if (old != State.Paused) {
					sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_MUSICSERVICE_PAUSE);
				}
				break;
			case Stopped:
				sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_PLAYER_STOPPED);
				sendPlayerBroadcast(ReceiverActions.AudioPlayActions.ACTION_MUSICSERVICE_STOP);
				break;
		}
	}

	private void sendPlayerBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * The prepared player; null while preparing or when there is no audio.
	 */
	public MediaPlayer getmPlayer() {
		return mState == State.Preparing ? null : mPlayer;
	}

	public State getmState() {
		return mState;
	}

	/**
	 * Delay of the timed stop (ms), 0 for no timer.
	 */
	public int getTime() {
		return shutdownTime;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(shutdownRunnable);
		releasePlayer();
		abandonFocus();
		if (mState != State.Stopped) {
			changeState(State.Stopped);
		}
		if (instance == this) {
			instance = null;
		}
		TingRetriever.onServiceStop();
		super.onDestroy();
	}
}
