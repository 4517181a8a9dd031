/*
 * Builds the inline audio card inside a bare activity and follows it from loading its track info,
 * through play and pause on the card, to opening the full player. card() adds the view to the
 * LinearLayout with id 1 before init, so the test sets that id on its content view first. Playback
 * goes through queued service intents delivered by runServices, and process state is reset around
 * each test.
 */
package com.lorvobex.ui;

import static com.lorvobex.migu.ScreenHelp.field;
import static com.lorvobex.migu.ScreenHelp.runServices;
import static com.lorvobex.migu.ScreenHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The inline audio card of content pages: load, play/pause in place, enter the player. */
public class InsetAudioCardTest extends AppTestBase {

	@Before
	public void fresh() throws Exception {
		ScreenHelp.freshProcess();
	}

	@After
	public void end() {
		ScreenHelp.endServices();
	}

	/**
	 * Requires the activity's content to hold a LinearLayout with id 1, and attaches the card
	 * before init so it is on screen while it loads.
	 */
	static InsetTingTingView card(Activity act, String orid) {
		XBResourceInfo info = new XBResourceInfo(0x50);
		info.setOrid(orid);
		InsetTingTingView card = new InsetTingTingView(act);
		((LinearLayout) act.findViewById(1)).addView(card);
		card.init(info, 742);
		return card;
	}

	@Test
	public void cardLoadsPlaysPausesAndEntersThePlayer() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout page = new LinearLayout(act);
		page.setId(1);
		act.setContentView(page);
		InsetTingTingView pig = card(act, "7649d95fb4bac2ec04698f576a4c6744");
		assertTrue(waitFor(5000, () -> texts(pig).containsAll(java.util.Arrays.asList("故事听听", "三只小猪", "06:02"))));
		View play = (View) field(pig, "play");
		// The card's private play view toggles: the first click toasts that playback is coming and
		// queues a start, the second click pauses.
		play.performClick();
		assertEquals("即将播放，请稍候···", ShadowToast.getTextOfLatestToast());
		runServices();
		assertTrue(waitFor(5000, () -> MusicService.instance != null && MusicService.instance.getmState() == MusicService.State.Playing
				&& "三只小猪".equals(TingRetriever.getInstance().getCurrentItem().getName())));
		// A track played from a card is grouped under the album name 来自分享, unlike the 单曲 of a
		// resource launch.
		assertEquals("来自分享", TingRetriever.getInstance().getAlbum().getName());
		play.performClick();
		runServices();
		assertEquals(MusicService.State.Paused, MusicService.instance.getmState());
		// "enter" resumes the same track and opens the player
		((View) field(pig, "enter")).performClick();
		assertEquals("com.lorvobex.migu.musicservice.action.PLAY", runServices().getAction());
		assertEquals(TingPlayAct.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(waitFor(5000, () -> MusicService.instance.getmState() == MusicService.State.Playing));
		// a card whose audio the server does not have offers to load again
		InsetTingTingView none = card(act, "00000000000000000000000000000000");
		// Once loading fails the card shows a reload prompt, and enter then toasts that data is
		// loading instead of opening the player.
		assertTrue(waitFor(5000, () -> texts(none).toString().contains("点击重新加载")));
		((View) field(none, "enter")).performClick();
		assertEquals("正在加载数据···", ShadowToast.getTextOfLatestToast());
	}
}
