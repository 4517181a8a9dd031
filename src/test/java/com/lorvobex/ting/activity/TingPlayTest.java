/*
 * Exercises the audio player end to end. Each test starts playback through the album page, a
 * resource launch or the play list, hands the queued service intents to MusicService with
 * runServices, and then polls MusicService.instance and TingRetriever's current item until the
 * expected state is reached. The process is reset before each test and services are ended after
 * it, because both objects are process-wide and outlive a single test. Main-looper time is
 * advanced with idleFor to reach track ends and the sleep timer, and listening time is read from
 * the stub server's study log.
 */
package com.lorvobex.ting.activity;

import static com.lorvobex.audio.activity.AudioAlbumDetailTest.TRACKS;
import static com.lorvobex.migu.ScreenHelp.field;
import static com.lorvobex.migu.ScreenHelp.runServices;
import static com.lorvobex.migu.ScreenHelp.text;
import static com.lorvobex.migu.ScreenHelp.texts;
import static com.lorvobex.migu.ScreenHelp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lorvobex.audio.activity.AudioAlbumDetailActivity;
import com.lorvobex.audio.activity.AudioAlbumDetailTest;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.R;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.ting.fragment.TingPlayContentFragment;
import com.lorvobex.ting.fragment.TingPlayListFragment;
import com.lorvobex.ting.lyric.Lyric;
import com.lorvobex.ting.lyric.LyricView;
import com.lorvobex.ting.lyric.Sentence;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;

import cn.tallenix.yclrc.bean.LrcLine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Playing an album or a single track: controls, play mode, sleep timer, play list, lyrics and the study log. */
public class TingPlayTest extends AppTestBase {

	@Before
	public void fresh() throws Exception {
		ScreenHelp.freshProcess();
	}

	@After
	public void end() {
		ScreenHelp.endServices();
	}

	/**
	 * Polls for up to 8000 ms until the service exists, is Playing and the retriever's current
	 * item has the given name; a missing retriever or item counts as not yet playing instead of
	 * throwing.
	 */
	static void awaitPlaying(final String name) throws Exception {
		assertTrue("not playing " + name, waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				MusicService s = MusicService.instance;
				AudioBean cur = TingRetriever.getInstance() == null ? null : TingRetriever.getInstance().getCurrentItem();
				return s != null && s.getmState() == MusicService.State.Playing && cur != null && name.equals(cur.getName());
			}
		}));
	}

	/** The album page's "play all", then the player opened from the now-playing icon. */
	static TingPlayAct playerOnAlbum(int track) throws Exception {
		// Any non-zero track taps the 小兔乖乖 row, because the value is never used as an index, so
		// playerOnAlbum(4) behaves like playerOnAlbum(1).
		AudioAlbumDetailActivity album = AudioAlbumDetailTest.openAlbum();
		if (track == 0) {
			text(album.getWindow().getDecorView(), "播放").performClick();
		} else {
			AudioAlbumDetailTest.row(album, "小兔乖乖").performClick();
		}
		// Tapping only queues a service intent; runServices delivers it and returns it, which is
		// how its action can be checked.
		assertEquals("com.lorvobex.migu.musicservice.action.ACTION_SELECTED", runServices().getAction());
		awaitPlaying(track == 0 ? "小星星的梦" : "小兔乖乖");
		// The album page's now-playing icon starts the player, and that intent is then used to
		// create TingPlayAct itself.
		views(album.getWindow().getDecorView(), AudioPlayingAniUI.class).get(0).performClick();
		return start(TingPlayAct.class, nextStarted());
	}

	static void tap(TingPlayAct act, int id) throws Exception {
		act.findViewById(id).performClick();
		runServices();
	}

	@Test
	public void playAllShowsNowPlayingAndARowTapSwitches() throws Exception {
		final AudioAlbumDetailActivity album = AudioAlbumDetailTest.openAlbum();
		text(album.getWindow().getDecorView(), "播放").performClick();
		Intent sent = runServices();
		// Play all sends index 0, the row 小星星的梦; tapping 晚安小熊 below sends index 2.
		assertEquals(0, sent.getIntExtra("index", -1));
		awaitPlaying("小星星的梦");
		// The now-playing icon and the row's private playingView update asynchronously, so both
		// are polled rather than checked once.
		assertTrue(waitFor(2000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return views(album.getWindow().getDecorView(), AudioPlayingAniUI.class).get(0).isShown()
						&& ((View) field(AudioAlbumDetailTest.row(album, "小星星的梦"), "playingView")).isShown();
			}
		}));
		AudioAlbumDetailTest.row(album, "晚安小熊").performClick();
		assertEquals(2, runServices().getIntExtra("index", -1));
		awaitPlaying("晚安小熊");
		// Switching tracks must also hide the marker on the row that was playing before.
		assertTrue(waitFor(2000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !((View) field(AudioAlbumDetailTest.row(album, "小星星的梦"), "playingView")).isShown();
			}
		}));
	}

	@Test
	public void singleTrackOpensThePlayerAndResumesWhenOpenedAgain() throws Exception {
		AudioBean pig = new AudioBean(0x50, "7649d95fb4bac2ec04698f576a4c6744", "三只小猪", null, 362000);
		XbResourceType.startResourceActivity(RuntimeEnvironment.getApplication(), pig);
		// A lone track launched as a resource both starts the player activity and queues a service
		// intent, so nextStarted and runServices each take one of them.
		Intent player = nextStarted();
		assertEquals(TingPlayAct.class.getName(), player.getComponent().getClassName());
		runServices();
		awaitPlaying("三只小猪");
		TingPlayAct act = start(TingPlayAct.class, player);
		// The title bar is filled asynchronously, hence the poll.
		assertTrue(waitFor(2000, () -> "三只小猪".equals(act.titleBar.title)));
		tap(act, R.id.ting_fragment_play_bottom_img_playctrl);
		assertEquals(MusicService.State.Paused, MusicService.instance.getmState());
		// Launching the same paused track again sends PLAY instead of ACTION_SELECTED, resuming
		// it, and it stays under an album named 单曲.
		XbResourceType.startResourceActivity(RuntimeEnvironment.getApplication(), pig);
		assertEquals("com.lorvobex.migu.musicservice.action.PLAY", runServices().getAction());
		awaitPlaying("三只小猪");
		assertEquals("单曲", TingRetriever.getInstance().getAlbum().getName());
	}

	@Test
	public void aTrackThatCannotBePlayedIsReported() throws Exception {
		XbResourceType.startResourceActivity(RuntimeEnvironment.getApplication(),
				new AudioBean(0x50, "00000000000000000000000000000000", "不存在", null, 1000));
		runServices();
		// A track the server cannot provide ends with a 播放失败 toast naming it and the service in
		// Stopped, not Paused.
		assertEquals("播放失败：《不存在》", ShadowToast.getTextOfLatestToast());
		assertEquals(MusicService.State.Stopped, MusicService.instance.getmState());
	}

	@Test
	public void controlsSkipRewindPauseSeekAndBack() throws Exception {
		TingPlayAct act = playerOnAlbum(0);
		tap(act, R.id.ting_fragment_play_bottom_img_next);
		awaitPlaying("月亮船");
		tap(act, R.id.ting_fragment_play_bottom_img_prev);
		awaitPlaying("小星星的梦");
		tap(act, R.id.ting_fragment_play_bottom_img_playctrl);
		assertEquals(MusicService.State.Paused, MusicService.instance.getmState());
		tap(act, R.id.ting_fragment_play_bottom_img_playctrl);
		awaitPlaying("小星星的梦");
		SeekBar bar = (SeekBar) act.findViewById(R.id.ting_fragment_play_bottom_sb_seekbar);
		// The seek bar's max is the track length in milliseconds, 60000 for this 60 s track, and
		// it is set only once the duration is known.
		assertTrue(waitFor(3000, () -> bar.getMax() == 60000));
		// setProgress alone does not call onStopTrackingTouch, so the listener is taken from the
		// private mOnSeekBarChangeListener field and called directly; the seek to 30000 ms is then
		// confirmed from the player position.
		bar.setProgress(30000);
		((SeekBar.OnSeekBarChangeListener) field(bar, "mOnSeekBarChangeListener")).onStopTrackingTouch(bar);
		assertTrue(waitFor(2000, () -> MusicService.instance.getmPlayer().getCurrentPosition() >= 30000));
		// Back while playing leaves the music on; back while paused stops the service
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		// Leaving while playing queues no service intent at all, which runServices reports as
		// null.
		assertNull(runServices());
		// Started with no intent, the player attaches to the track still playing; pausing it first
		// is what makes the next back send STOP, after which the service clears its instance.
		TingPlayAct again = start(TingPlayAct.class, null);
		tap(again, R.id.ting_fragment_play_bottom_img_playctrl);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.lorvobex.migu.musicservice.action.STOP", runServices().getAction());
		assertNull(MusicService.instance);
	}

	@Test
	public void playModeDecidesWhatFollows() throws Exception {
		// Starts on 小兔乖乖, the last track, so sequential mode has nothing after it.
		TingPlayAct act = playerOnAlbum(4);
		// Each tap on the cycle button moves to the next mode and toasts its name: 顺序播放, then
		// 单曲循环, then 列表循环.
		tap(act, R.id.ting_fragment_play_bottom_img_cycle);
		assertEquals("顺序播放", ShadowToast.getTextOfLatestToast());
		tap(act, R.id.ting_fragment_play_bottom_img_next);
		// In sequential mode, next on the last track only toasts and keeps the same track playing.
		assertEquals("已经是最后一首", ShadowToast.getTextOfLatestToast());
		awaitPlaying("小兔乖乖");
		tap(act, R.id.ting_fragment_play_bottom_img_cycle);
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		// Advancing the main looper by 61 s lets the track reach its end; single loop restarts it,
		// so the position is back under 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		awaitPlaying("小兔乖乖");
		assertTrue(MusicService.instance.getmPlayer().getCurrentPosition() < 5000);
		tap(act, R.id.ting_fragment_play_bottom_img_cycle);
		assertEquals("列表循环", ShadowToast.getTextOfLatestToast());
		// In list loop the end of the last track wraps around to the first, 小星星的梦.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		awaitPlaying("小星星的梦");
	}

	@Test
	public void sleepTimerPausesAfterFifteenMinutes() throws Exception {
		TingPlayAct act = playerOnAlbum(0);
		tap(act, R.id.ting_fragment_play_bottom_img_timer);
		assertEquals("15分钟后停止播放", ShadowToast.getTextOfLatestToast());
		// The first tap sets 15 × 60 × 1000 = 900000 ms; further taps go to 30 minutes (1800000
		// ms) and then to off (0).
		assertEquals(15 * 60 * 1000, MusicService.instance.getTime());
		// Fifteen minutes of looper time fire the timer, which pauses playback but keeps the
		// service, as the later taps still reach MusicService.instance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertTrue(waitFor(3000, () -> MusicService.instance.getmState() == MusicService.State.Paused));
		tap(act, R.id.ting_fragment_play_bottom_img_timer);
		assertEquals("30分钟后停止播放", ShadowToast.getTextOfLatestToast());
		assertEquals(30 * 60 * 1000, MusicService.instance.getTime());
		tap(act, R.id.ting_fragment_play_bottom_img_timer);
		assertEquals("取消定时停止", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MusicService.instance.getTime());
	}

	@Test
	public void swipeToTheListAndPickATrack() throws Exception {
		TingPlayAct act = playerOnAlbum(0);
		// The fling moves right from x 10 to 10 + w, with w taken from
		// DisplayHelper.TOUCH_RULE_LANDSCAPE[6], and it swaps the play list into the container
		// that held the content fragment.
		float w = DisplayHelper.TOUCH_RULE_LANDSCAPE[6];
		long t = SystemClock.uptimeMillis();
		act.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + w, 50, 0), 2000, 0);
		// settle lets the fragment transaction finish before the container is looked up.
		settle(300);
		TingPlayListFragment list = (TingPlayListFragment) act.getSupportFragmentManager()
				.findFragmentById(R.id.ting_play_detail_FrameLayout);
		ListView lv = (ListView) list.getView().findViewById(R.id.ting_fragment_play_list_lv_tings);
		assertTrue(texts(lv).containsAll(java.util.Arrays.asList("小星星的梦", "月亮船", "晚安小熊", "彩虹桥")));
		// Clicking position 2 picks 晚安小熊 and queues a service intent; the playing marker must then
		// move from row 0 to row 2.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		runServices();
		awaitPlaying("晚安小熊");
		assertTrue(waitFor(2000, () -> lv.getChildAt(2).findViewById(R.id.ting_item_play_list_img_playing).isShown()
				&& !lv.getChildAt(0).findViewById(R.id.ting_item_play_list_img_playing).isShown()));
	}

	@Test
	public void lyricsFollowTheSongAndATrackWithoutShowsAHint() throws Exception {
		AudioBean tiger = new AudioBean(0x41, "da56b79ebde7d8f68f4432393a98b6a8", "两只老虎", null, 62000);
		XbResourceType.startResourceActivity(RuntimeEnvironment.getApplication(), tiger);
		TingPlayAct act = start(TingPlayAct.class, nextStarted());
		runServices();
		awaitPlaying("两只老虎");
		TingPlayContentFragment content = (TingPlayContentFragment) act.getSupportFragmentManager()
				.findFragmentById(R.id.ting_play_detail_FrameLayout);
		LyricView lyric = views(content.getView(), LyricView.class).get(0);
		assertTrue(waitFor(4000, () -> lyric.isShown() && lyric.textView.index >= 0));
		assertTrue(texts(content.getView()).containsAll(java.util.Arrays.asList("两只老虎", "单曲")));
		// The parsed lyric is read from the fragment's private lyric field, and this song yields 8
		// sentences.
		List<?> lines = ((com.lorvobex.ting.lyric.Lyric) field(content, "lyric")).list;
		assertEquals(8, lines.size());
		// 6500 ms into the song the highlighted sentence index is expected to have reached 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		assertTrue(waitFor(2000, () -> lyric.textView.index == 2));
		XbResourceType.startResourceActivity(RuntimeEnvironment.getApplication(),
				new AudioBean(0x50, "7649d95fb4bac2ec04698f576a4c6744", "三只小猪", null, 362000));
		TingPlayAct pig = start(TingPlayAct.class, nextStarted());
		runServices();
		awaitPlaying("三只小猪");
		// A track without lyrics shows the 暂无歌词 hint in place of the lyric lines.
		assertTrue(waitFor(4000, () -> text(pig.getWindow().getDecorView(), "暂无歌词") != null));
	}

	@Test
	public void aBilingualLyricWithARepeatedChorusKeepsEachTranslationUnderItsLine() throws Exception {
		// every line is followed by its translation at the same time; the chorus is sung twice
		ArrayList<LrcLine> lines = new ArrayList<LrcLine>();
		// expected holds "time content" strings in the order the Lyric should list its sentences.
		ArrayList<String> expected = new ArrayList<String>();
		// Verses sit at 1000 to 7000 ms, the chorus at 8000 to 10000 ms and again at 18000 to
		// 20000 ms, and the bridge at 11000 to 17000 ms, so the repeated chorus lands after the
		// bridge.
		for (int i = 0; i < 7; i++) {
			lrc(lines, expected, "verse " + i, "主歌 " + i, 1000 + 1000 * i);
		}
		for (int i = 0; i < 3; i++) {
			lrc(lines, expected, "chorus " + i, "副歌 " + i, 8000 + 1000 * i, 18000 + 1000 * i);
		}
		for (int i = 0; i < 7; i++) {
			lrc(lines, expected, "bridge " + i, "桥段 " + i, 11000 + 1000 * i);
		}
		// The lambda given to Lyric is a no-op callback, and init is expected to give each time of
		// an LrcLine its own Sentence.
		Lyric lyric = new Lyric(() -> {
		});
		lyric.init(lines);
		ArrayList<String> shown = new ArrayList<String>();
		for (Sentence s : lyric.list) {
			shown.add(s.getFromTime() + " " + s.getContent());
		}
		// The sort looks only at the leading time and is stable, so each line keeps its
		// translation right after it: "17000 桥段 6" is followed by "18000 chorus 0" and "18000 副歌
		// 0", 40 entries in all.
		java.util.Collections.sort(expected, (a, b) -> Integer.parseInt(a.split(" ")[0]) - Integer.parseInt(b.split(" ")[0]));
		assertEquals(expected, shown);
	}

	/**
	 * Adds the text and its translation as two LrcLines that share every given time, and appends
	 * to expected the pair for each time, text before translation.
	 */
	static void lrc(List<LrcLine> lines, List<String> expected, String text, String translation, int... times) {
		for (String content : new String[] { text, translation }) {
			LrcLine line = new LrcLine(content);
			for (int time : times) {
				line.addLineFromTime(time);
			}
			lines.add(line);
		}
		for (int time : times) {
			expected.add(time + " " + text);
			expected.add(time + " " + translation);
		}
	}

	@Test
	public void listeningTimeIsLoggedForEachTrack() throws Exception {
		TingPlayAct act = playerOnAlbum(0);
		// Half a second of playback on the first track leaves some listening time to log.
		settle(500);
		tap(act, R.id.ting_fragment_play_bottom_img_next);
		awaitPlaying("月亮船");
		final State.User user = serverUser();
		// The first track's entry is expected once playback has moved on to 月亮船.
		assertTrue(waitFor(4000, () -> logged(user, TRACKS[0])));
		tap(act, R.id.ting_fragment_play_bottom_img_playctrl);
		// Pausing and then leaving stops the service, which is when the second track gets logged;
		// the third was never played, so it has no entry.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runServices();
		assertTrue(waitFor(4000, () -> logged(user, TRACKS[1])));
		assertFalse(logged(user, TRACKS[2]));
	}

	/**
	 * Scans a copy of the user's studyLog under the server state lock for an entry whose element 1
	 * is the id, element 0 is 0x50 and element 3 is positive.
	 */
	static boolean logged(State.User user, String id) {
		synchronized (server().state()) {
			for (Object[] e : new java.util.ArrayList<Object[]>(user.studyLog)) {
				if (id.equals(e[1]) && (Integer) e[0] == 0x50 && (Integer) e[3] > 0) {
					return true;
				}
			}
			return false;
		}
	}
}
