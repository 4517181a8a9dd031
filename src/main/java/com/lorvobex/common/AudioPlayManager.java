package com.lorvobex.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.tallenix.xbook.io.MediaInfo;

import com.lorvobex.migu.XbApplication;

import java.io.IOException;

/**
 * Sounds of the book reader: a looping background sound (the open book's back-cover sound, which
 * the reader sets, played while the back cover is in front) and short effect sounds for taps.
 */
public class AudioPlayManager {

	/** Effect of a button or page tap. */
	public static final int EFFECT_CLICK = 0;

	private static AudioPlayManager instance;

	private MediaPlayer bgPlayer;
	private MediaInfo bgSound;

	private AudioPlayManager() {
	}

	public static synchronized AudioPlayManager getInstance() {
		if (instance == null) {
			instance = new AudioPlayManager();
		}
		return instance;
	}

	/**
	 * Sets the background sound of the open book (null: none); the one playing stops and is
	 * released. The new sound starts with the next startBgSound.
	 */
	public synchronized void setBgSound(MediaInfo sound) {
		releaseBgPlayer();
		if (bgSound != null) {
			bgSound.close();
		}
		bgSound = sound;
	}

	/**
	 * Starts or resumes the background sound, looping. Does nothing when no sound is set or the
	 * file cannot be played.
	 */
	public synchronized void startBgSound() {
		if (bgSound == null) {
			return;
		}
		try {
			if (bgPlayer == null) {
				MediaPlayer player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(bgSound.getFd(), bgSound.getOffset(), bgSound.getLength());
				player.setLooping(true);
				player.prepare();
				bgPlayer = player;
			}
			if (!bgPlayer.isPlaying()) {
				bgPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			releaseBgPlayer();
		} catch (RuntimeException e) {
			e.printStackTrace();
			releaseBgPlayer();
		}
	}

	/**
	 * Pauses the background sound; startBgSound goes on from the same place.
	 */
	public synchronized void pauseBgSound() {
		if (bgPlayer != null) {
			try {
				if (bgPlayer.isPlaying()) {
					bgPlayer.pause();
				}
			} catch (RuntimeException e) {
				releaseBgPlayer();
			}
		}
	}

	/**
	 * Plays a short effect. EFFECT_CLICK is the system key click, which follows the user's
	 * touch-sound setting; other ids play nothing.
	 */
	public void playEffectSound(int effectId) {
		if (effectId != EFFECT_CLICK) {
			return;
		}
		Context context = XbApplication.getMainContext();
		if (context == null) {
			return;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			am.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}

	private void releaseBgPlayer() {
		if (bgPlayer != null) {
			try {
				bgPlayer.release();
			} catch (RuntimeException e) {
			}
			bgPlayer = null;
		}
	}
}
