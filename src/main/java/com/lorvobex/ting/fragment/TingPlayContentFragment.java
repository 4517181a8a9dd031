/*
 * Drives the lyric area from three sources: TingRetriever's current item (read on resume and
 * whenever TingRetrieverReceiver reports a new selection), MusicService's player state (through
 * PlayerStateReceiver, which starts, pauses and stops LyricView's sync), and lyric loading, which
 * parses a local file or a body fetched on the shared thread pool. Loading and parsing results
 * come back on pool threads and reach the views only through LyricHandler on the main looper.
 * lyricOrid is the shared guard: loadLyric sets it, and any message whose tag differs from it is
 * dropped, so a lyric for an item already left behind is never shown.
 */
package com.lorvobex.ting.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallenix.yclrc.bean.LrcLine;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.common.ExtraBytes;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ting.lyric.LrcParseTool;
import com.lorvobex.ting.lyric.Lyric;
import com.lorvobex.ting.lyric.LyricView;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ting.receiver.PlayerStateReceiver;
import com.lorvobex.ting.receiver.TingRetrieverReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Content page of the player: cover, name, album and lyrics of the current audio. Lyrics are
 * gzip-compressed LRC: first the downloaded cd_audio/<orid>.lrc is looked for, otherwise it is fetched
 * from SERVER_URL_STO + "audiocontent/lrc/<orid>.lrc"; LrcParseTool parses it and LyricView scrolls it
 * with the playback progress. Swiping right switches to the play list.
 */
public class TingPlayContentFragment extends TingPlayFlipFragment {

	private static final long serialVersionUID = -2301518870823453146L;

	/** Lyric file suffix (gzip-compressed LRC) */
	public static final String LRC_SUFFIX = ".lrc";
	/** Base address of online lyrics */
	public static final String LRC_URL_BASE = Constant.SERVER_URL_STO + "audiocontent/lrc/";

	private static final int BASE_COVER_SIZE = 400;
	private static final int BASE_MARGIN = 30;
	private static final float BASE_NAME_TEXTSIZE = 36f;
	private static final float BASE_ALBUM_TEXTSIZE = 28f;
	private static final float BASE_HINT_TEXTSIZE = 30f;

	/**
	 * Views and lyric objects are transient; they are created in onCreateView rather than carried
	 * through serialization.
	 */
	private transient ImageView coverView;
	private transient TextView nameView;
	private transient TextView albumView;
	private transient LyricView lyricView;
	private transient TextView hintView;
	private transient Lyric lyric;
	private transient LrcParseTool parseTool;
	/** The audio whose lyrics are shown (or loading) */
	private transient String lyricOrid;

	/**
	 * Made on the first onResume, then registered on every resume and unregistered on every pause.
	 */
	private transient PlayerStateReceiver playerStateReceiver;
	private transient TingRetrieverReceiver retrieverReceiver;
	/**
	 * Created in onCreateView; every load and parse result is posted through it, and nothing is
	 * posted while it is still null.
	 */
	private transient LyricHandler lyricHandler;

	public TingPlayContentFragment() {
	}

	@Override
	public String getTongjiPageName() {
		return "音频播放-内容";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity act = getActivity();
		float uiScale = Manager.getUiScale(act);
		int margin = (int) (BASE_MARGIN * uiScale);
		lyricHandler = new LyricHandler(this);

		LinearLayout root = new LinearLayout(act);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(margin, margin, margin, 0);

		coverView = new ImageView(act);
		coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverView.setBackgroundColor(0xffe0e0e0);
		int coverSize = (int) (BASE_COVER_SIZE * uiScale);
		root.addView(coverView, new LinearLayout.LayoutParams(coverSize, coverSize));

		nameView = new TextView(act);
		nameView.setTextColor(0xff333333);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		nameView.setGravity(Gravity.CENTER);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = margin / 2;
		root.addView(nameView, lp);

		albumView = new TextView(act);
		albumView.setTextColor(0xff999999);
		albumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ALBUM_TEXTSIZE * uiScale);
		albumView.setGravity(Gravity.CENTER);
		albumView.setSingleLine();
		albumView.setEllipsize(TextUtils.TruncateAt.END);
		root.addView(albumView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		FrameLayout lyricLayout = new FrameLayout(act);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		lp.topMargin = margin / 2;
		root.addView(lyricLayout, lp);

		lyricView = new LyricView(act);
		// Lines other than the current one are drawn grey, the current line green.
		lyricView.textView.notCurrentPaintColor = 0xff888888;
		lyricView.textView.currentPaintColor = 0xff7bb657;
		lyricLayout.addView(lyricView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		hintView = new TextView(act);
		hintView.setTextColor(0xffaaaaaa);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_HINT_TEXTSIZE * uiScale);
		hintView.setGravity(Gravity.CENTER);
		// The hint lies over the lyric view in the same frame; showHint decides which of the two
		// is visible.
		hintView.setBackgroundColor(Color.TRANSPARENT);
		lyricLayout.addView(hintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// A single Lyric is kept for the view and refilled on each load through clear and init;
		// its listener forwards changes to LyricView.
		lyric = new Lyric(new Lyric.onLyricChangeListener() {
			@Override
			public void onLyricChange() {
				// Lyric.init runs on the UI thread (see LyricHandler), clear() too.
				if (lyricView != null) {
					lyricView.onLyricChange();
				}
			}
		});
		// The parse tool reports through parseCallback, which only posts to lyricHandler.
		parseTool = new LrcParseTool(parseCallback);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers are registered before reading the current item and player state, so the view
		// first catches up with changes made while paused and is then kept current by broadcasts.
		registerReceivers();
		showCurrentItem();
		syncLyricWithPlayer();
	}

	@Override
	public void onPause() {
		if (playerStateReceiver != null) {
			playerStateReceiver.unRegister(getActivity());
		}
		if (retrieverReceiver != null) {
			retrieverReceiver.unRegister(getActivity());
		}
		// Pausing the sync stops lyric highlighting while paused; onResume restarts it through
		// syncLyricWithPlayer when the service is playing.
		stopLyricTick();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (lyricView != null) {
			lyricView.stopSync();
		}
		if (lyricHandler != null) {
			// Drops queued hint and lyric messages; with lyricOrid null, any message that still
			// arrives fails the tag check.
			lyricHandler.removeCallbacksAndMessages(null);
		}
		lyricOrid = null;
		super.onDestroyView();
	}

	private void registerReceivers() {
		// The callbacks are built once; register runs on every resume.
		if (playerStateReceiver == null) {
			playerStateReceiver = new PlayerStateReceiver(new PlayerStateReceiver.CallBack() {
				@Override
				public void onPlaying() {
					// Playing again runs the full readiness check, so sync starts only once a
					// lyric is ready.
					syncLyricWithPlayer();
				}

				@Override
				public void onStopped() {
					// Stop and completion end LyricView's sync entirely, while a pause only pauses
					// it.
					stopLyricTick();
					if (lyricView != null) {
						lyricView.stopSync();
					}
				}

				@Override
				public void onPreparing() {
				}

				@Override
				public void onRetrieving() {
				}

				@Override
				public void onPause() {
					stopLyricTick();
				}

				@Override
				public void onCompletion() {
					stopLyricTick();
					if (lyricView != null) {
						lyricView.stopSync();
					}
				}
			});
		}
		playerStateReceiver.register(getActivity());
		if (retrieverReceiver == null) {
			retrieverReceiver = new TingRetrieverReceiver(new TingRetrieverReceiver.CallBack() {
				@Override
				public void onSelectedChange() {
					// A new selection refreshes names and cover, and the lyric too when the orid
					// is new.
					showCurrentItem();
				}
			});
		}
		retrieverReceiver.register(getActivity());
	}

	/**
	 * Shows cover, names and lyric of the retriever's current item.
	 */
	private void showCurrentItem() {
		Activity act = getActivity();
		// nameView is null before onCreateView, so this also ignores calls that arrive before the
		// views exist.
		if (act == null || nameView == null) {
			return;
		}
		TingRetriever tr = TingRetriever.getInstance(act);
		AudioBean item = tr.getCurrentItem();
		AudioAlbum album = tr.getAlbum();
		// With no current item the album's name and cover are shown, the hint replaces the lyric,
		// and lyricOrid is cleared so the next item reloads whatever its orid.
		if (item == null) {
			nameView.setText(album != null ? album.getName() : "");
			albumView.setText("");
			coverView.setImageDrawable(null);
			if (album != null) {
				ImageHelper.setImageWithCache(album.getThumbUrl(true), coverView, -1, false, true, 0);
			}
			showHint("暂无播放内容");
			lyricOrid = null;
			return;
		}
		nameView.setText(item.getName());
		String albumName = item.getAlbumName();
		// An item with no album name falls back to the album's name.
		if ((albumName == null || "".equals(albumName)) && album != null) {
			albumName = album.getName();
		}
		albumView.setText(albumName == null ? "" : albumName);
		if (act instanceof TingPlayAct) {
			((TingPlayAct) act).setTitle(item.getName(), true, true);
		}
		// Cover and lyric reload only when the orid differs from the one shown, so repeated calls
		// such as each onResume keep the loaded lyric; after onDestroyView clears lyricOrid the
		// next call loads again.
		if (item.getOrid() != null && !item.getOrid().equals(lyricOrid)) {
			coverView.setImageDrawable(null);
			ImageHelper.setImageWithCache(item.getThumbUrl(true), coverView, -1, false, true, 0);
			loadLyric(item.getOrid());
		}
	}

	/** Follows the playing position with the lyric highlight (LyricView's sync) while the service plays. */
	private void syncLyricWithPlayer() {
		MusicService service = MusicService.instance;
		// Sync starts only when all hold: views and lyric exist, the lyric's isSync flag is set
		// and init is done, and the service has a player and is in the Playing state.
		if (lyricView != null && lyric != null && lyric.isSync && lyric.isInitDone() && service != null
				&& service.getmPlayer() != null && service.getmState() == MusicService.State.Playing) {
			lyricView.startSync(service.getmPlayer());
		}
	}

	private void stopLyricTick() {
		if (lyricView != null) {
			lyricView.pauseSync();
		}
	}

	private void showHint(String hint) {
		if (hintView == null) {
			return;
		}
		// null means the lyric is ready: the hint is hidden with GONE and the lyric shown; any
		// text hides the lyric with INVISIBLE.
		if (hint == null) {
			hintView.setVisibility(View.GONE);
			lyricView.setVisibility(View.VISIBLE);
		} else {
			hintView.setText(hint);
			hintView.setVisibility(View.VISIBLE);
			lyricView.setVisibility(View.INVISIBLE);
		}
	}

	private void loadLyric(final String orid) {
		// Set before loading starts, so results tagged with this orid pass the check in
		// onLyricMessage and results of earlier loads fail it.
		lyricOrid = orid;
		// The old lyric's sync is stopped and the lyric cleared before reuse, so no lines of the
		// previous item stay highlighted.
		stopLyricTick();
		lyricView.stopSync();
		lyric.clear();
		showHint("正在加载歌词...");
		// A downloaded lyric is looked for at FILE_AUDIO_DIR + orid + ".lrc"; if that file exists
		// it is parsed and no request is made.
		File local = new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + orid + LRC_SUFFIX);
		if (local.isFile()) {
			parseTool.parseLyric(new ExtraBytes(orid, local, 0, -1));
			return;
		}
		// The loading hint goes through the handler like every other result, even though this call
		// is on the UI thread.
		parseCallback.onLoadingFromNet(orid);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				boolean error = false;
				HttpURLConnection conn = null;
				try {
					// Connect and read timeouts are both 10 seconds.
					conn = HttpClient.getConnection(LRC_URL_BASE + orid + LRC_SUFFIX);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					// 200 reads the whole body into memory in 4 KB chunks; 404 is not an error and
					// leaves data null; any other code, or any exception, reports a load failure.
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						// Reading stops at end of stream, when read returns -1.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						in.close();
						data = out.toByteArray();
					} else if (code != HttpURLConnection.HTTP_NOT_FOUND) {
						error = true;
					}
				} catch (Exception e) {
					error = true;
				} finally {
					// The connection is released whether reading succeeded or failed.
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (error) {
					parseCallback.onLoadFromNetError(orid);
				} else {
					// No data makes LrcParseTool report onNoLrc.
					parseTool.parseLyric(new ExtraBytes(orid, data));
				}
			}
		});
	}

	/**
	 * Runs on pool threads; every result is handed to the UI thread.
	 */
	private transient final LrcParseTool.LrcParseToolCallBack parseCallback = new LrcParseTool.LrcParseToolCallBack() {
		@Override
		public void onLocalFileNotFound(Object tag) {
			postHint(tag, "暂无歌词");
		}

		@Override
		public void onLoadFromNetError(Object tag) {
			postHint(tag, "歌词加载失败");
		}

		@Override
		public void onLoadingFromNet(Object tag) {
			postHint(tag, "正在加载歌词...");
		}

		@Override
		public void onParsing(Object tag) {
		}

		@Override
		public void onParseSuccess(Object tag, ArrayList<LrcLine> lines) {
			// Read into a local once; nothing is sent before onCreateView has created the handler.
			LyricHandler handler = lyricHandler;
			if (handler != null) {
				// Tag and lines travel together in an Object[] so onLyricMessage can compare the
				// tag with lyricOrid on the UI thread.
				handler.obtainMessage(LyricHandler.WHAT_LYRIC, new Object[]{tag, lines}).sendToTarget();
			}
		}

		@Override
		public void onParseFailed(Object tag, String msg) {
			postHint(tag, "暂无歌词");
		}

		@Override
		public void onNoLrc(Object tag) {
			postHint(tag, "暂无歌词");
		}
	};

	private void postHint(Object tag, String hint) {
		LyricHandler handler = lyricHandler;
		if (handler != null) {
			handler.obtainMessage(LyricHandler.WHAT_HINT, new Object[]{tag, hint}).sendToTarget();
		}
	}

	@SuppressWarnings("unchecked")
	private void onLyricMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		// Dropped when the tag is not the current lyricOrid or the views are gone; e.g. a lyric
		// for orid A that arrives after loadLyric(B) set lyricOrid to B is ignored.
		if (data[0] == null || !data[0].equals(lyricOrid) || lyricView == null) {
			// The item changed while the lyric was loading.
			return;
		}
		if (msg.what == LyricHandler.WHAT_HINT) {
			showHint((String) data[1]);
		} else {
			ArrayList<LrcLine> lines = (ArrayList<LrcLine>) data[1];
			// A parse that succeeds with no lines is shown as no lyric.
			if (lines == null || lines.size() == 0) {
				showHint("暂无歌词");
				return;
			}
			// The view takes the lyric's sentence list first; init then fills it and asks the
			// view to size itself for the lines.
			lyricView.setLyric(lyric);
			lyric.init(lines);
			// The hint is hidden only after init, then sync starts if the player is already
			// playing.
			showHint(null);
			syncLyricWithPlayer();
		}
	}

	/**
	 * Static with a weak reference, so queued messages do not keep the fragment reachable; bound
	 * to the main looper so pool threads can post to it.
	 */
	private static class LyricHandler extends Handler {
		static final int WHAT_HINT = 0;
		static final int WHAT_LYRIC = 1;
		private WeakReference<TingPlayContentFragment> ref;

		LyricHandler(TingPlayContentFragment frg) {
			super(Looper.getMainLooper());
			ref = new WeakReference<TingPlayContentFragment>(frg);
		}

		@Override
		public void handleMessage(Message msg) {
			TingPlayContentFragment frg = ref.get();
			// Messages for a fragment that was collected or is no longer attached to an activity
			// are dropped.
			if (frg != null && frg.getActivity() != null) {
				frg.onLyricMessage(msg);
			}
		}
	}

	/**
	 * A left flip reports CHECK_RESULT_NOTHING; only a right flip has a result on this page.
	 */
	@Override
	public int checkLeftFlip() {
		return CHECK_RESULT_NOTHING;
	}

	@Override
	public int checkRightFlip() {
		return CHECK_RESULT_LIST;
	}
}
