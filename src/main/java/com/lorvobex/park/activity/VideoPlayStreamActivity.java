/*
 * Runs one video full screen in landscape, with every view built in code, and can step through the
 * episodes of a series. onCreate reads the source from the intent, wires the player listeners and
 * calls play(). showResource switches the current resource and restarts study-log timing, and
 * play() hands its address to the VideoView. loadSeries fetches the episode list on a pool thread,
 * and UIHandler copies it into seriesItems on the main thread, where getNextEpisode reads it at
 * completion. resumePosition is shared by onPause, onResume and onPrepared, and a non-null
 * studyResId marks a study log still to be sent.
 */
package com.lorvobex.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.bean.XbResource;
import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.helper.MultIntelStudyLogHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.RightRCDUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Full-screen stream player. It plays either a web page's video address (extra WEB_FULLVIDEO, from
 * the H5 bridge) or a video resource (startCurActivity: its play address r/xz.do?fs=1...). For a
 * resource the side panel (RightRCDUI) offers recommend and collect; when the video belongs to a
 * series, the series list is loaded and the next episode follows at the end. The watched time is
 * reported as a study log (multiple intelligences) when the screen closes.
 */
public class VideoPlayStreamActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * startCurActivity fills the other five keys; WEB_FULLVIDEO is only read here, in onCreate.
	 */
	private static final String WEB_FULLVIDEO = "com.lorvobex.park.activity.VideoPlayStreamActivity.WEB_FULLVIDEO";
	private static final String INTENT_RESTYPE = "com.lorvobex.park.activity.VideoPlayStreamActivity.INTENT_RESTYPE";
	private static final String INTENT_ID = "com.lorvobex.park.activity.VideoPlayStreamActivity.INTENT_ID";
	private static final String INTENT_NAME = "com.lorvobex.park.activity.VideoPlayStreamActivity.INTENT_NAME";
	private static final String INTENT_SERIESTYPE = "com.lorvobex.park.activity.VideoPlayStreamActivity.INTENT_SERIESTYPE";
	private static final String INTENT_SERIESID = "com.lorvobex.park.activity.VideoPlayStreamActivity.INTENT_SERIESID";

	/**
	 * Upper bound on series pages in loadSeries, so one load makes at most 10 requests.
	 */
	private static final int MAX_SERIES_PAGES = 10;
	/**
	 * Message codes for UIHandler: the series list is ready, and the bars should be hidden.
	 */
	private static final int WHAT_SERIES_LOADED = 1;
	private static final int WHAT_HIDE_BAR = 2;

	private VideoView videoView;
	private RelativeLayout topBar;
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView messageView;
	private RightRCDUI rightUI;

	private XbResource resource;
	private String playUrl;
	/**
	 * -1 means no series; loadSeries runs only when this is positive and a series type.
	 */
	private int seriesType = -1;
	private String seriesId;
	/**
	 * Written only on the main thread by UIHandler. It stays empty until the load finishes, so a
	 * video that ends before then finishes the activity.
	 */
	private final ArrayList<XbResource> seriesItems = new ArrayList<XbResource>();

	/**
	 * Milliseconds to restore after a pause; 0 means nothing to restore, and each consumer resets
	 * it to 0.
	 */
	private int resumePosition = 0;
	/**
	 * Sent with the study log; it becomes true only in the completion listener.
	 */
	private boolean completed = false;

	/**
	 * A non-null value means a log is pending; submitStudyLog clears it so each resource is
	 * reported once.
	 */
	private String studyResId;
	private int studyResType = -1;
	private long studyStartTime = 0;

	/**
	 * Holds the activity weakly, so delayed hide messages and the series result cannot keep a
	 * closed screen alive.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Plays a video resource.
	 *
	 * @param seriesType type of the series the video belongs to (-1/0 for none)
	 * @param seriesId orid of that series, or null
	 */
	public static void startCurActivity(Context context, int resType, String orid, String name, int seriesType,
			String seriesId) {
		Intent intent = new Intent(context, VideoPlayStreamActivity.class);
		intent.putExtra(INTENT_RESTYPE, resType);
		intent.putExtra(INTENT_ID, orid);
		intent.putExtra(INTENT_NAME, name);
		intent.putExtra(INTENT_SERIESTYPE, seriesType);
		intent.putExtra(INTENT_SERIESID, seriesId);
		ActivityHelper.start(context, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// Sizes below are design pixels times this scale, e.g. the 100-pixel top bar is 50 px at
		// scale 0.5.
		float uiScale = Manager.getUiScale(this);

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(0xff000000);

		videoView = new VideoView(this);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(videoView, videoParams);
		videoView.setMediaController(new MediaController(this));

		progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(progressBar, barParams);

		messageView = new TextView(this);
		messageView.setTextColor(0xffffffff);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * uiScale);
		messageView.setGravity(Gravity.CENTER);
		messageView.setVisibility(View.GONE);
		// Tapping the error text retries through onClick, which calls play() again.
		messageView.setOnClickListener(this);
		RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		msgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(messageView, msgParams);

		// Top bar: back and title.
		topBar = new RelativeLayout(this);
		topBar.setBackgroundColor(0x80000000);
		int barHeight = (int) (100 * uiScale);
		root.addView(topBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight));
		ImageView back = new ImageView(this);
		back.setId(View.generateViewId());
		back.setImageResource(R.drawable.park_title_back);
		back.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int pad = (int) (26 * uiScale);
		back.setPadding(pad, pad, pad, pad);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.addView(back, new RelativeLayout.LayoutParams(barHeight, barHeight));
		titleView = new TextView(this);
		titleView.setTextColor(0xffffffff);
		titleView.setSingleLine();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * uiScale);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, back.getId());
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(titleView, titleParams);

		setContentView(root);

		Intent intent = getIntent();
		String webUrl = intent.getStringExtra(WEB_FULLVIDEO);
		// A web address wins: no resource, side panel or series is set up, rightUI stays null, and
		// since showResource is never called no study log is sent.
		if (webUrl != null && webUrl.length() > 0) {
			playUrl = webUrl;
			titleView.setText("");
		} else {
			int resType = intent.getIntExtra(INTENT_RESTYPE, -1);
			// Unknown types fall back to a plain XBResourceInfo so the orid and name still have a
			// holder.
			XbResource res = XbResourceType.getResourceBean(resType, true);
			if (res == null) {
				res = new XBResourceInfo(resType);
			}
			res.setOrid(intent.getStringExtra(INTENT_ID));
			res.setName(intent.getStringExtra(INTENT_NAME));
			resource = res;
			seriesType = intent.getIntExtra(INTENT_SERIESTYPE, -1);
			seriesId = intent.getStringExtra(INTENT_SERIESID);

			rightUI = RightRCDUI.setup(this, root, uiScale, null);
			rightUI.show(resource, true, true, false);
			// Also sets playUrl and starts the study timer; nothing is logged yet because
			// studyResId is still null.
			showResource(resource);
			if (seriesId != null && seriesId.length() > 0 && seriesType > 0 && XbResourceType.isSeriesType(seriesType)) {
				loadSeries();
			}
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				messageView.setVisibility(View.GONE);
				// A re-prepared player, e.g. after coming back, seeks to the saved position once,
				// then clears it.
				if (resumePosition > 0) {
					videoView.seekTo(resumePosition);
					resumePosition = 0;
				}
				videoView.start();
				// The bars hide 4 s after playback starts unless the screen is touched.
				hideBarLater();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Set before submitting so this report counts the video as finished.
				completed = true;
				submitStudyLog();
				// Null when the list is not loaded, this is the last episode, or the next item is
				// not a plain video.
				XbResource next = getNextEpisode();
				if (next != null) {
					// showResource finds the log already sent, so its own submit does nothing, and
					// it resets completed for the new episode.
					showResource(next);
					play();
				} else {
					finish();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressBar.setVisibility(View.GONE);
				messageView.setText("视频加载失败，轻触屏幕重试");
				messageView.setVisibility(View.VISIBLE);
				showBar();
				// Returning true marks the error as handled, so the VideoView shows no dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
		play();
	}

	/**
	 * Makes res the playing resource: title, side panel, play address and a new study log.
	 */
	private void showResource(XbResource res) {
		// The previous resource is reported first; otherwise overwriting studyResId would drop its
		// log.
		submitStudyLog();
		resource = res;
		titleView.setText(res.getName() == null ? "" : res.getName());
		if (rightUI != null) {
			rightUI.show(res, true, true, false);
		}
		playUrl = res.getPlayUrl();
		completed = false;
		studyResId = res.getOrid();
		studyResType = res.getResType();
		studyStartTime = System.currentTimeMillis();
	}

	private void play() {
		messageView.setVisibility(View.GONE);
		// With no address, retrying by tap repeats this same check and shows the same message.
		if (playUrl == null || playUrl.length() == 0) {
			progressBar.setVisibility(View.GONE);
			messageView.setText("您正在访问错误的内容");
			messageView.setVisibility(View.VISIBLE);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// Preparation runs asynchronously; onPrepared or onError follows.
		videoView.setVideoURI(Uri.parse(playUrl));
	}

	private void loadSeries() {
		// Copied into finals so the worker uses the values from the moment of the call.
		final int type = seriesType;
		final String id = seriesId;
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<XbResource> items = new ArrayList<XbResource>();
				// Stops at the first failed reply, non-series object or page with no resources.
				// For example, a series of 3 full pages costs 4 requests, the fourth coming back
				// empty.
				for (int page = 1; page <= MAX_SERIES_PAGES; page++) {
					ResponseMessage rm = ResourceService.xlData(type, id, null, page);
					int analyze = HttpClient.analyzeResponseResult(rm);
					if ((analyze != ResponseMessage.ANALYZE_RESULT_OK && analyze != ResponseMessage.ANALYZE_RESULT_CACHE_OK)
							|| !(rm.getObj() instanceof XbResourceSeries)) {
						break;
					}
					ArrayList<Object> pageItems = ((XbResourceSeries) rm.getObj()).getItems();
					if (pageItems == null || pageItems.size() == 0) {
						break;
					}
					int before = items.size();
					for (Object o : pageItems) {
						if (o instanceof XbResource) {
							items.add((XbResource) o);
						}
					}
					// Also ends the loop when a page holds only non-resource objects.
					if (items.size() == before) {
						break;
					}
				}
				// Sent even when the list is partial or empty, e.g. when page 1 fails.
				uiHandler.obtainMessage(WHAT_SERIES_LOADED, items).sendToTarget();
			}
		});
	}

	/**
	 * The episode after the playing one in its series, or null.
	 */
	private XbResource getNextEpisode() {
		if (resource == null || resource.getOrid() == null) {
			return null;
		}
		// Stops before the last item, which has no successor. The first matching orid decides, and
		// an unplayable successor ends the search rather than being skipped.
		for (int i = 0; i < seriesItems.size() - 1; i++) {
			if (resource.getOrid().equals(seriesItems.get(i).getOrid())) {
				XbResource next = seriesItems.get(i + 1);
				if (XbResourceType.getBaseType(next.getResType()) == XbResourceType.XBRESTYPE_VIDEO
						&& next.getVideoPlayType() == XbResource.VIDEO_PLAYTYPE_NORMAL) {
					return next;
				}
				return null;
			}
		}
		return null;
	}

	private static class UIHandler extends Handler {
		private WeakReference<VideoPlayStreamActivity> ref;

		UIHandler(VideoPlayStreamActivity act) {
			ref = new WeakReference<VideoPlayStreamActivity>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			VideoPlayStreamActivity act = ref.get();
			// Messages that arrive after the activity is gone or closing are dropped.
			if (act == null || act.isFinishing()) {
				return;
			}
			if (msg.what == WHAT_SERIES_LOADED) {
				// Replaces rather than merges, so a second load would not duplicate episodes.
				act.seriesItems.clear();
				act.seriesItems.addAll((ArrayList<XbResource>) msg.obj);
			} else if (msg.what == WHAT_HIDE_BAR) {
				act.topBar.setVisibility(View.GONE);
				if (act.rightUI != null) {
					act.rightUI.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showBar() {
		// Cancels a pending hide so the bar does not vanish just after being shown.
		uiHandler.removeMessages(WHAT_HIDE_BAR);
		topBar.setVisibility(View.VISIBLE);
		if (rightUI != null && resource != null) {
			rightUI.show(resource, true, true, false);
		}
	}

	private void hideBarLater() {
		uiHandler.removeMessages(WHAT_HIDE_BAR);
		uiHandler.sendEmptyMessageDelayed(WHAT_HIDE_BAR, 4000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every finger release shows the bars and restarts the 4 s hide timer.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			showBar();
			hideBarLater();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v == messageView) {
			play();
		}
	}

	@Override
	protected void onPause() {
		// The position is kept only while playing; a video paused by the user stays paused on
		// return.
		if (videoView.isPlaying()) {
			resumePosition = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the player is still prepared it resumes here, and the cleared value keeps
		// onPrepared from seeking a second time.
		if (resumePosition > 0 && !videoView.isPlaying()) {
			videoView.seekTo(resumePosition);
			videoView.start();
			resumePosition = 0;
		}
	}

	@Override
	protected void onDestroy() {
		// A pending hide must not reach the views after destruction.
		uiHandler.removeMessages(WHAT_HIDE_BAR);
		videoView.stopPlayback();
		// Final report for the current resource; completed stays false unless playback reached the
		// end.
		submitStudyLog();
		super.onDestroy();
	}

	/**
	 * Reports the time spent on the playing resource (once per resource).
	 */
	private void submitStudyLog() {
		if (studyResId != null) {
			// Duration in milliseconds, e.g. 90 s of watching gives 90000.
			MultIntelStudyLogHelper.submitLog(studyResType, studyResId,
					(int) (System.currentTimeMillis() - studyStartTime), completed);
			studyResId = null;
			studyStartTime = 0;
			studyResType = -1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTongjiPageName() {
		return "故事影院-视频播放";
	}
}
