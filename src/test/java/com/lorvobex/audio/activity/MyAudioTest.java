/*
 * Tests the path from an empty My audio screen into the audio channel, and the management of My
 * audio's download and collection lists. The helpers of AudioAlbumDetailTest open the album and
 * download a track, while the collection is set directly on the server user under its state lock.
 * Each test resets through ScreenHelp before it runs and stops services after.
 */
package com.lorvobex.audio.activity;

import static com.lorvobex.audio.activity.AudioAlbumDetailTest.ALBUM;
import static com.lorvobex.audio.activity.AudioAlbumDetailTest.TRACKS;
import static com.lorvobex.migu.ScreenHelp.field;
import static com.lorvobex.migu.ScreenHelp.runServices;
import static com.lorvobex.migu.ScreenHelp.tap;
import static com.lorvobex.migu.ScreenHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.common.Constant;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The audio channel (from My audio's footer) and My audio: downloads, collections, delete. */
public class MyAudioTest extends AppTestBase {

	@Before
	public void fresh() throws Exception {
		ScreenHelp.freshProcess();
	}

	@After
	public void end() {
		ScreenHelp.endServices();
	}

	static MyAudioActivity mine() {
		// Starts My audio with type 80 and returns the activity built from the captured intent.
		MyAudioActivity.startCurActivity(RuntimeEnvironment.getApplication(), 80);
		return start(MyAudioActivity.class, nextStarted());
	}

	@Test
	public void emptyListLeadsToTheChannelWhereTracksPlay() throws Exception {
		MyAudioActivity mine = mine();
		String more = "没有内容哦,点击进入『故事故事』看看吧~";
		assertTrue(waitFor(5000, () -> texts(mine.getWindow().getDecorView()).contains(more)));
		tap(mine.getWindow().getDecorView(), more);
		Intent channel = nextStarted();
		// With nothing downloaded, the footer prompt opens the audio channel and passes the same
		// type 80 on.
		assertEquals(80, channel.getIntExtra(XingAudioMainActivity.EXTRA_RESTYPE, 0));
		XingAudioMainActivity act = start(XingAudioMainActivity.class, channel);
		View root = act.getWindow().getDecorView();
		// The channel lists the type-80 items but not 两只老虎, which appears only in the channel
		// opened later with type 64.
		assertTrue(waitFor(8000, () -> texts(root).containsAll(Arrays.asList("故事故事", "睡前故事合集", "三只小猪", "龟兔赛跑"))
				&& !texts(root).contains("两只老虎")));
		tap(root, "龟兔赛跑");
		// Services are run by hand so the tap's playback request reaches MusicService; the test
		// waits until it plays the tapped item.
		runServices();
		assertTrue(waitFor(8000, () -> MusicService.instance != null && MusicService.instance.getmState() == MusicService.State.Playing
				&& "龟兔赛跑".equals(TingRetriever.getInstance().getCurrentItem().getName())));
		tap(root, "排行");
		assertTrue(waitFor(8000, () -> texts(root).contains("热播榜")));
		tap(root, "睡前故事合集");
		assertEquals(AudioAlbumDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		// the songs channel
		XingAudioMainActivity.startCurActivity(RuntimeEnvironment.getApplication(), 64);
		XingAudioMainActivity songs = start(XingAudioMainActivity.class, nextStarted());
		assertTrue(waitFor(8000, () -> texts(songs.getWindow().getDecorView()).containsAll(Arrays.asList("故事儿歌", "两只老虎"))));
	}

	@Test
	public void downloadsAndCollectionsListAndManageDeletes() throws Exception {
		AudioAlbumDetailActivity album = AudioAlbumDetailTest.openAlbum();
		((View) field(AudioAlbumDetailTest.row(album, "彩虹桥"), "downLayout")).performClick();
		assertTrue(waitFor(8000, () -> AudioAlbumDetailTest.downloaded(TRACKS[3])));
		// Collects the album directly on the server so the collection tab has something to list.
		synchronized (server().state()) {
			serverUser().collected.put(ALBUM, 0x8050);
		}
		MyAudioActivity mine = mine();
		View root = mine.getWindow().getDecorView();
		// The downloads tab lists only the downloaded track, not the album's other tracks.
		assertTrue(waitFor(5000, () -> texts(root).containsAll(Arrays.asList("我的下载", "彩虹桥")) && !texts(root).contains("月亮船")));
		tap(root, "我的收藏");
		assertTrue(waitFor(8000, () -> texts(root).contains("睡前故事合集") && !texts(root).contains("彩虹桥")));
		tap(root, "我的下载");
		assertTrue(waitFor(5000, () -> texts(root).contains("彩虹桥")));
		((View) field(mine, "optionView")).performClick();
		tap(root, "全选");
		tap(root, "删除");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(5000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !texts(root).contains("彩虹桥")));
		assertFalse(new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + TRACKS[3] + ".mp4").exists());
		assertEquals(-1, Manager.getInstance().getDatabaseHelper().getLocalAudiodownState(TRACKS[3], 0x50));
	}
}
