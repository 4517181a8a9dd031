/*
 * Plays one page item's audio through a MediaPlayer fed from a file region (descriptor, offset,
 * length) that the reader's MediaInfo supplies. Page lifecycle calls drive it: beforeEnter creates
 * and prepares the player, afterEnter posts a delayed auto-play message to the page's handler,
 * beforeLeave stops it and cancels timers, afterLeave releases it, and unload closes the
 * MediaInfo. mediaState records prepared, playing, paused or stopped and decides whether play must
 * prepare the source again. Timed item events fire from a chain of Timer tasks that post messages
 * back to the page, and play, pause and stop report codes 5, 6 and 7 through performEvent.
 */
package com.lorvobex.ui.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.util.SparseArray;

import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.util.ItemEvent;

import com.lorvobex.common.DisplayHelper;
import com.lorvobex.reader.BookReader;
import com.lorvobex.reader.ReadingController;
import com.lorvobex.ui.page.BasePageView;
import com.lorvobex.ui.page.MusicPageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class AudioItemView extends BaseItemView implements
		PlayableItemInterface, MediaPlayer.OnCompletionListener {
	private AudioItem audioItem;
	// 音频对象
	private MediaPlayer player;

	// 媒体播放状态：-1 未准备，0 播放，1 暂停，2 停止
	private int mediaState = -1;

	private boolean silent = false;

	/**
	 * At most one live timer; every new schedule cancels and replaces the previous one.
	 */
	private Timer timer = null;

	private int itemId;

	/**
	 * Null unless asMainReading is called; it switches both the auto-play decision and the
	 * completion handling.
	 */
	private ReadingController readingController;

	private MediaInfo mediaInfo;

	public AudioItemView(Context context, BasePageView basePageView,
			BaseItem baseItem, DisplayHelper displayHelper, BookReader reader) {
		super(context, basePageView, baseItem, displayHelper);
		audioItem = (AudioItem) baseItem;
		mediaInfo = reader.getMediaInfo(audioItem.getAudioIndex());
		itemId = audioItem.getItemId();
	}

	public void asMainReading(ReadingController readingController) {
		this.readingController = readingController;

	}

	@Override
	public void itemMediaPlay(boolean performEvent) {
		basePageView.mutexOperation(baseItem.getGroup(),
				baseItem.getItemId(), BasePageView.MUTEX_PLAY);

		if (player != null) {
			boolean isPlaying = false;
			try {
				// isPlaying throws in the player's error state, which is treated as not playing.
				isPlaying = player.isPlaying();
			} catch (IllegalStateException e) {
			}
			if (!isPlaying) {
				// 取消前一次的定时器
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				// 设定播放数据源
				if (mediaState == -1 || mediaState == 2) {
					try {
						player.reset();
						player.setDataSource(mediaInfo.getFd(),
								mediaInfo.getOffset(), mediaInfo.getLength());
						player.prepare();
						// 判断是否循环
						if (audioItem.getItemOption().isLoop()) {
							player.setLooping(true);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}

				// 获得开始位置
				int startPosition = player.getCurrentPosition();

				// 触发音频播放事件
				if (performEvent && startPosition < 10) {
					basePageView.performEvent(itemId, 5);
				}

				// 计算差值
				SparseArray<Integer> delta_ts = getDelta_ts(startPosition);

				player.start();

				// 检查是否有监听事件
				if (delta_ts.size() > 0)
					listenTimeEvent(delta_ts);
			}
		}
		mediaState = 0;
	}

	@Override
	public void itemMediaPause(boolean performEvent) {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				mediaState = 1;

				if (performEvent)
					basePageView.performEvent(itemId, 6);
			}
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void itemMediaResume() {
		if (mediaState == 1) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			try {
				if (player != null) {
					SparseArray<Integer> delta_ts = getDelta_ts(player
							.getCurrentPosition());
					player.start();

					// 检查是否有监听事件
					if (delta_ts.size() > 0)
						listenTimeEvent(delta_ts);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void itemMediaStop(boolean performEvent) {
		if (player != null) {
			boolean isPlaying = false;
			try {
				isPlaying = player.isPlaying();
			} catch (IllegalStateException e) {
			}
			if (isPlaying || mediaState == 1) {
				player.stop();

				if (performEvent)
					basePageView.performEvent(itemId, 7);

				mediaState = 2;
			}
		}

	}

	@Override
	public void itemMediaPlayPause() {
		if (player != null) {
			boolean isPlaying = false;
			try {
				isPlaying = player.isPlaying();
			} catch (IllegalStateException e) {
				isPlaying = false;
			}
			if (isPlaying) {
				itemMediaPause(true);
			} else {
				itemMediaPlay(true);
			}

		}
	}

	@Override
	public void beforeEnter() {
		super.beforeEnter();

		// 创建 播放
		player = new MediaPlayer();
		try {
			player.setDataSource(mediaInfo.getFd(), mediaInfo.getOffset(),
					mediaInfo.getLength());

			player.setOnCompletionListener(this);
			player.prepare();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// 判断是否循环
		if (audioItem.getItemOption().isLoop()) {
			player.setLooping(true);
		}
	}

	@Override
	public void afterEnter() {
		if (readingController == null) {
			if (audioItem.getItemOption().isAutoplay()) {
				Message msg = new Message();
				msg.what = BasePageView.WHAT_AUTO_PLAY;
				msg.arg1 = getmBaseItem().getItemId();
				msg.arg2 = 1;

				basePageView.delayHandler
						.sendMessageDelayed(msg,
								((AudioItem) getmBaseItem()).getAudioDelay());
			}
		} else {
			if (readingController.getSetting().isVoiceOpen()) {
				Message msg = new Message();
				msg.what = BasePageView.WHAT_AUTO_PLAY;
				msg.arg1 = getmBaseItem().getItemId();
				msg.arg2 = 1;

				basePageView.delayHandler
						.sendMessageDelayed(msg,
								((AudioItem) getmBaseItem()).getAudioDelay());
			}
		}
		super.afterEnter();
	}

	@Override
	public void beforeLeave() {
		try {
			if (player != null && player.isPlaying()) {
				player.setOnCompletionListener(null);
				player.stop();
			}
		} catch (IllegalStateException e) {
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mediaState = -1;
		super.beforeLeave();
	}

	@Override
	public void afterLeave() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.afterLeave();
	}

	@Override
	public void unload() {
		super.unload();
		if (mediaInfo != null) {
			mediaInfo.close();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaState = 2;
		try {
			player.stop();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// 继续后续步骤
		if (readingController != null && basePageView instanceof MusicPageView) {
			((MusicPageView) basePageView).onCompletion();
			readingController.onPageCompleted();
		}

		// 触发结束播放事件
		basePageView.performEvent(itemId, 7);
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Prepares the source when it is unprepared or stopped so a duration can be read; mediaState
	 * is left as is, so the next play prepares again. Returns 0 without a player.
	 */
	public int getDuration() {
		if (player != null) {
			if (mediaState == -1 || mediaState == 2) {
				try {
					player.reset();
					player.setDataSource(mediaInfo.getFd(),
							mediaInfo.getOffset(), mediaInfo.getLength());
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return player.getDuration();
		} else {
			return 0;
		}

	}

	/**
	 * 监听定时事件，时间单位为毫秒
	 * 
	 * @param delta_ts 时间点到延时间隔的映射
	 */
	private void listenTimeEvent(final SparseArray<Integer> delta_ts) {

		if (delta_ts.size() > 0) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				@SuppressLint("NewApi")
				public void run() {
					if (mediaState == 0) {
						// 触发事件
						Message.obtain(
								basePageView.delayHandler,
								BasePageView.WHAT_TIME_EVENT, itemId,
								delta_ts.keyAt(0)).sendToTarget();

						// 移除已触发的时间点
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// removeAt(0) and remove(keyAt(0)) drop the same first entry; the
							// split is only by API level.
							delta_ts.removeAt(0);
						} else {
							delta_ts.remove(delta_ts.keyAt(0));
						}

						if (delta_ts.size() > 0) {
							listenTimeEvent(delta_ts);
						}
					}
				}
			}, delta_ts.valueAt(0));
		}
	}

	/**
	 * 计算延时的时间间隔
	 * 
	 * @param startPosition
	 * @return 时间点到延时间隔的映射
	 */
	private SparseArray<Integer> getDelta_ts(int startPosition) {
		SparseArray<Integer> delta_ts = new SparseArray<Integer>();
		int temp_ts = startPosition;
		for (ItemEvent itemEvent : baseItem.getItemEvents()) {
			int t = itemEvent.getTimePoint();

			if (delta_ts.size() == 0) {
				if (t >= temp_ts) {
					delta_ts.put(t, t - temp_ts);
					temp_ts = t;
				}
			} else if (t > temp_ts) {
				delta_ts.put(t, t - temp_ts);
				temp_ts = t;
			}
		}

		return delta_ts;
	}
}
