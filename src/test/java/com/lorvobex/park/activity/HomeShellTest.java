/*
 * Checks the home shell under Robolectric: the back-key exit dialog, the playing indicator that
 * follows MusicService, the pop-up offer page, the more-link extra, and how XbResourceType
 * dispatches a resource by its type code. Screens opened by a tap are only queued, so the tests
 * read them through the base class helpers (started, nextStarted) and start them explicitly when
 * they need to go on. Statics in Constant and FirstDialogBean outlive each activity, so they are
 * put back after every test.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lorvobex.baike.activity.BaikeDetailActivity;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.migu.activity.AdDialogActivity;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.migu.bean.FirstDialogBean;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.xingbook.activity.XingBookSeriesActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The home screen's pop-ups, exit dialog, playing indicator and resource dispatcher. */
public class HomeShellTest extends AppTestBase {

	/**
	 * A back-key press shared by every test here and handed straight to onKeyDown.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * Returns the first-dialog statics to their starting values so that one test's pop-up state
	 * does not carry into the next.
	 */
	@After
	public void forgetProcessState() {
		Constant.firstDialogBean = null;
		Constant.firstShowDialog = true;
		FirstDialogBean.instance = null;
	}

	/**
	 * Builds a resource of the given type through the XbResourceType factory and sets the id and
	 * name that the dispatcher reads.
	 */
	private static XbResource res(int type, String orid, String name) {
		XbResource r = XbResourceType.getResourceBean(type, true);
		r.setOrid(orid);
		r.setName(name);
		return r;
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(ScreenHelp.joined(home).contains("真的要跟故事说再见吗？"));
		// With nothing playing, the exit dialog offers no 隐藏 button; the audio test shows that it
		// does offer one while a story plays.
		assertNull(ScreenHelp.text(home, "隐藏"));
		assertTrue(ScreenHelp.tap(home, "取消"));
		// Cancelling closes the dialog, so its confirm button is gone until back is pressed again.
		assertNull(ScreenHelp.text(home, "确定"));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(ScreenHelp.tap(home, "确定"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void playingAudioShowsTheIndicatorAndTheExitDialogOffersToHide() throws Exception {
		// Gives every data source a 362000 ms duration and no preparation delay, so the shadow
		// media player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(362000, 0));
		HomeActivity home = start(HomeActivity.class, null);
		AudioPlayingAniUI playing = ScreenHelp.view(home, AudioPlayingAniUI.class);
		assertEquals(View.GONE, playing.getVisibility());
		// Type 0x50 opens the audio player, TingPlayAct, and also queues a command for the music
		// service.
		XbResourceType.startResourceActivity(home, res(0x50, "7649d95fb4bac2ec04698f576a4c6744", "三只小猪"));
		started(TingPlayAct.class);
		// the system hands the player's command to the music service
		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Skips any other started services until one carries a music-service action.
		while (command.getAction() == null || !command.getAction().startsWith("com.lorvobex.migu.musicservice.")) {
			command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Robolectric does not run started services on its own, so the test builds MusicService
		// from the captured command and delivers it with startCommand, using flags 0 and start id
		// 1.
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, command).create()
				.startCommand(0, 1);
		assertTrue(waitFor(5000, () -> playing.getVisibility() == View.VISIBLE));
		// Tapping the indicator opens the player screen again.
		playing.performClick();
		started(TingPlayAct.class);

		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// While audio plays, the exit dialog offers 隐藏, which leaves home running and the music
		// state still Playing.
		assertTrue(ScreenHelp.tap(home, "隐藏"));
		assertFalse(home.isFinishing());
		assertEquals(MusicService.State.Playing, TingRetriever.getInstance().mState);
		// Destroying the service stops playback, and the indicator hides again.
		service.destroy();
		assertTrue(waitFor(2000, () -> playing.getVisibility() == View.GONE));
	}

	@Test
	public void giftCardShowsTheOfferPage() throws Exception {
		// Home's pop-up flags read "0" in this version (AdBean.getGet_isPopUp), so the card is opened as Home would
		AdBean ad = (AdBean) StartupTest.launch(null).getSerializableExtra("AdBean");
		AdDialogActivity card = start(AdDialogActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdDialogActivity.class).putExtra("AdBean", ad));
		WebView page = ScreenHelp.view(card, WebView.class);
		// The card loads the INDEXPOP page with state=0 appended.
		assertEquals(com.lorvobex.park.common.Constant.INDEXPOP + "?state=0", shadowOf(page).getLastLoadedUrl());
		card.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(card.isFinishing());
	}

	@Test
	public void moreLinkExtraOpensWhatItNames() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		// The link is written as t=type in hex, i=id and n=name; type 0x8030 opens the series page
		// with the i value as its series id.
		start(HomeActivity.class, intent.putExtra(HomeActivity.INTENT_DO_MORE_LINK,
				"t=0x8030&i=178fb36e07bbabc0cd426ba51f070eec&n=小熊成长系列"));
		assertEquals("178fb36e07bbabc0cd426ba51f070eec",
				started(XingBookSeriesActivity.class).getStringExtra(XingBookSeriesActivity.INTENT_SERIESID));
		// The same intent is reused, and putExtra replaces the earlier link; a URL link opens
		// WebAct with that url.
		start(HomeActivity.class, intent.putExtra(HomeActivity.INTENT_DO_MORE_LINK, Constant.SERVER_URL_PREFIX + "cs/index.html"));
		assertEquals(Constant.SERVER_URL_PREFIX + "cs/index.html", started(WebAct.class).getStringExtra("url"));
	}

	@Test
	public void resourcesOpenTheirScreensByType() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		// Drops the activities home started while opening, so each started() call below sees only
		// what the dispatcher opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		XbResourceType.startResourceActivity(home, res(0xE0, "274f96bdeb676a25436fe630efd4e64f", "亲子活动报名"));
		Intent web = started(WebAct.class);
		assertEquals("亲子活动报名", web.getStringExtra("title"));
		// The URL carries the type in decimal, where 0xE0 is 224, together with the id; the tm=
		// value that follows varies, so only the part up to it is matched.
		assertTrue(web.getStringExtra("url").contains("r/xz.do?fs=1&t=224&i=274f96bdeb676a25436fe630efd4e64f&tm="));
		XbResourceType.startResourceActivity(home, res(0xD0, "5380204c4eac79d72f496ba5fa9d82e9", "恐龙是怎么灭绝的"));
		assertEquals("5380204c4eac79d72f496ba5fa9d82e9",
				started(BaikeDetailActivity.class).getStringExtra(BaikeDetailActivity.INTENT_BAIKEID));
		// A bare 0x20 resource with no id or name cannot be opened: the dispatcher shows a toast
		// and starts nothing.
		XbResource picture = new com.lorvobex.bean.XBResourceInfo(0x20);
		XbResourceType.startResourceActivity(home, picture);
		assertEquals("该内容故事无法打开~", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
