/*
 * Tests the audio album detail screen against the test server: listing tracks, downloading one or
 * all of them, collecting, and sharing. The static helpers openAlbum, row and downloaded are
 * reused by MyAudioTest. openAlbum goes through XbResourceType.startResourceActivity, so the
 * routing of the album type is checked as well, and then waits until the track list is on screen.
 * Each test starts with ScreenHelp.freshProcess and ends with ScreenHelp.endServices. Downloads
 * and playback finish off the test thread, so results are polled with waitFor.
 */
package com.lorvobex.audio.activity;

import static com.lorvobex.migu.ScreenHelp.field;
import static com.lorvobex.migu.ScreenHelp.text;
import static com.lorvobex.migu.ScreenHelp.texts;
import static com.lorvobex.migu.ScreenHelp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.R;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.SNSShareActivity;
import com.lorvobex.park.common.Constant;
import com.lorvobex.ting.play.MusicService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.State;

/** The album detail page: collect, download one track, download the album, share. */
public class AudioAlbumDetailTest extends AppTestBase {

	/**
	 * Orids the test server knows. TRACKS follows the on-screen order, so TRACKS[1] is the row 月亮船
	 * and TRACKS[3] is 彩虹桥, as the tests rely on.
	 */
	public static final String ALBUM = "8e685edd8fb17d55eb6979aa817b0346";
	public static final String[] TRACKS = { "916a5eba4592365ed6ea3f990b3de084", "48c6ee1d8a7acae2bc9d14865f4dd81d",
			"1f1cf9704eb55423a581a2292a02476c", "6c6501441a123067a90f67f56a6db4e4", "884e2583bf1b69409670b49bc18247f4" };

	@Before
	public void fresh() throws Exception {
		ScreenHelp.freshProcess();
	}

	@After
	public void end() {
		ScreenHelp.endServices();
	}

	/** Opens the album as the central dispatcher does for a 0x8050 item, and waits for its tracks. */
	public static AudioAlbumDetailActivity openAlbum() throws Exception {
		// Builds the album bean with the same type code and orid that the dispatcher receives for
		// an album item.
		AudioAlbum res = new AudioAlbum(0x8050);
		res.setOrid(ALBUM);
		res.setName("睡前故事合集");
		XbResourceType.startResourceActivity(RuntimeEnvironment.getApplication(), res);
		// The started intent is captured and its target checked, then the activity is started by
		// hand from it.
		Intent next = nextStarted();
		assertEquals(AudioAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
		final AudioAlbumDetailActivity act = start(AudioAlbumDetailActivity.class, next);
		// Waits up to 8 seconds for a track name to appear, which shows that the track list has
		// loaded.
		assertTrue(waitFor(8000, () -> texts(act.getWindow().getDecorView()).contains("小兔乖乖")));
		return act;
	}

	public static View row(AudioAlbumDetailActivity act, String name) throws Exception {
		// Returns the first track row whose texts include the name, and fails the test when no row
		// matches.
		for (BlockAudioItemUI_Normal r : views(act.getWindow().getDecorView(), BlockAudioItemUI_Normal.class)) {
			if (texts(r).contains(name)) {
				return r;
			}
		}
		throw new AssertionError("no row " + name);
	}

	public static boolean downloaded(String id) {
		// A track counts as downloaded only when its database state for the single-track type is 4
		// and its file in the audio folder is exactly 36000 bytes, so a partial file does not
		// pass.
		return Manager.getInstance().getDatabaseHelper().getLocalAudiodownState(id, 0x50) == 4
				&& new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + id + ".mp4").length() == 36000;
	}

	@Test
	public void albumShowsItsTracksAndDownloadsOne() throws Exception {
		final AudioAlbumDetailActivity act = openAlbum();
		View root = act.getWindow().getDecorView();
		assertTrue(texts(root).toString(), texts(root).containsAll(java.util.Arrays.asList("睡前故事合集", "共5首", "下载", "收藏", "播放",
				"小星星的梦", "月亮船", "晚安小熊", "彩虹桥")));
		// the row's download button: the track goes to the shelf and the audio folder
		final View row = row(act, "月亮船");
		((View) field(row, "downLayout")).performClick();
		// Waits for both the stored file and the row's done view, so storage and UI must agree.
		assertTrue(waitFor(8000, () -> downloaded(TRACKS[1]) && ((View) field(row, "doneView")).isShown()));
		// Only the tapped track downloads, and no .tmp file is left in the download path.
		assertFalse(downloaded(TRACKS[0]));
		assertFalse(new File(com.lorvobex.common.Constant.DOWNLOAD_PATH + TRACKS[1] + ".mp4.tmp").exists());
		// a downloaded track plays from its file
		row.performClick();
		// Services started by the tap are run by hand so MusicService comes up; its player must
		// then read the local file.
		ScreenHelp.runServices();
		assertTrue(waitFor(5000, () -> MusicService.instance != null && MusicService.instance.getmPlayer() != null));
		assertEquals(DataSource.toDataSource(Constant.AUDIOFILE.FILE_AUDIO_DIR + TRACKS[1] + ".mp4"),
				shadowOf(MusicService.instance.getmPlayer()).getDataSource());
	}

	@Test
	public void unknownOrMissingAlbumIsReported() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AudioAlbumDetailActivity.class);
		// Created without extras, the page finishes at once and shows the data-error toast.
		AudioAlbumDetailActivity none = org.robolectric.Robolectric.buildActivity(AudioAlbumDetailActivity.class, i).create().get();
		assertTrue(none.isFinishing());
		assertEquals("抱歉，当前页面数据错误，请重新获取！", ShadowToast.getTextOfLatestToast());
		// An orid the server does not have still opens the page, but loading ends in the not-found
		// message.
		AudioAlbumDetailActivity.startAlbumDetailActivity(RuntimeEnvironment.getApplication(), "0000", "x", 0x8050);
		final AudioAlbumDetailActivity act = start(AudioAlbumDetailActivity.class, nextStarted());
		assertTrue(waitFor(8000, () -> texts(act.getWindow().getDecorView()).contains("!-_-加载失败：该专辑不存在,轻触屏幕重试！")));
	}

	@Test
	public void downloadAllKeepsTheAlbumOnTheShelf() throws Exception {
		AudioAlbumDetailActivity act = openAlbum();
		text(act.getWindow().getDecorView(), "下载").performClick();
		// The whole album takes longer than one track, so the wait is 12 seconds for every track.
		assertTrue(waitFor(12000, () -> java.util.Arrays.stream(TRACKS).allMatch(AudioAlbumDetailTest::downloaded)));
		assertNotNull(text(act.getWindow().getDecorView(), "已下载"));
		text(act.getWindow().getDecorView(), "已下载").performClick();
		// Tapping the downloaded button again only shows a toast.
		assertEquals("专辑已下载", ShadowToast.getTextOfLatestToast());
		// opened again, the album comes from the shelf, marked downloaded, each track done
		AudioAlbum local = Manager.getInstance().getDatabaseHelper().getDownAudioAlbum(ALBUM);
		assertNotNull(local);
		assertEquals(5, local.getItems().size());
		act.finish();
		AudioAlbumDetailActivity again = openAlbum();
		assertNotNull(text(again.getWindow().getDecorView(), "已下载"));
	}

	@Test
	public void collectAndUncollectTheAlbum() throws Exception {
		final AudioAlbumDetailActivity act = openAlbum();
		text(act.getWindow().getDecorView(), "收藏").performClick();
		assertTrue(waitFor(8000, () -> text(act.getWindow().getDecorView(), "已收藏") != null && collected()));
		text(act.getWindow().getDecorView(), "已收藏").performClick();
		assertTrue(waitFor(8000, () -> text(act.getWindow().getDecorView(), "收藏") != null && !collected()));
	}

	static boolean collected() {
		State.User u = serverUser();
		// The server user's collections are read under the server state's lock, which the test
		// also holds when it writes them.
		synchronized (server().state()) {
			return u.collected.containsKey(ALBUM);
		}
	}

	@Test
	public void shareOpensTheShareSheetWithTheAlbumPage() throws Exception {
		AudioAlbumDetailActivity act = openAlbum();
		act.findViewById(R.id.titleuioption).performClick();
		Intent share = nextStarted();
		assertEquals(SNSShareActivity.class.getName(), share.getComponent().getClassName());
		String url = share.getStringExtra("com.lorvobex.park.activity.SNSShareActivity.EXTRA_URL");
		// 32848 is 0x8050, the album type the page was opened with; the address also carries the
		// album orid.
		assertTrue(url, url.startsWith(com.lorvobex.park.common.NewConstant.SERVER_PARK_SP_PAGEURL + "?t=32848&i=" + ALBUM));
		assertTrue(share.getStringExtra("com.lorvobex.park.activity.SNSShareActivity.EXTRA_DESCRIPTION").startsWith("睡前故事合集(故事乐园"));
	}
}
