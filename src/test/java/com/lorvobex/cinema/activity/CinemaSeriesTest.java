/*
 * Drives the series page against the backend: each test opens a series as the resource dispatcher
 * would, waits for the screen to fill, then taps texts and checks what the app started or stored.
 * Playing an episode must stop the music service and start the stream player, collecting must
 * change the device account on the server, and the brief link leads to a brief screen.
 */
package com.lorvobex.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.VideoPlayStreamActivity;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.ui.TitleBarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A video series page, collecting it, and its brief page. */
public class CinemaSeriesTest extends AppTestBase {

	/**
	 * Series the server knows; the episode, collect and brief checks all expect its data.
	 */
	private static final String SERIES = "409699f7cdd6a38aae2e9f29bad17fde";

	/** Opens the series page as the resource dispatcher does. */
	private static XingVideoSeriesDetailActivity open(String orid) {
		// startCurActivity only asks the application to start the page; the recorded intent is
		// then replayed, so the page gets exactly the extras the app set.
		XingVideoSeriesDetailActivity.startCurActivity(RuntimeEnvironment.getApplication(),
				XbResourceType.getSeriesType(0x62), orid, "森林小分队");
		return start(XingVideoSeriesDetailActivity.class, nextStarted());
	}

	@Test
	public void seriesListsEpisodesAndPlaysOneInTheStreamPlayer() throws Exception {
		XingVideoSeriesDetailActivity act = open(SERIES);
		assertTrue(shows(act, "©示例动画"));
		// the user scrolls down to the episodes
		ScreenHelp.view(act, ListView.class).setSelection(1);
		assertTrue(shows(act, "森林小分队 第3集"));
		assertTrue(ScreenHelp.tap(act, "森林小分队 第1集"));
		// the music player is stopped before the video plays
		Intent service;
		boolean stopped = false;
		// Drains every service start recorded so far; a STOP anywhere among them counts, so its
		// order against other service starts is not checked.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			stopped |= "com.lorvobex.migu.musicservice.action.STOP".equals(service.getAction());
		}
		assertTrue(stopped);
		Intent next = nextStarted();
		assertEquals(VideoPlayStreamActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SERIES, next.getStringExtra("com.lorvobex.park.activity.VideoPlayStreamActivity.INTENT_SERIESID"));
		assertEquals("39141da3d2cc3c2b4a42453cc5c200a1",
				next.getStringExtra("com.lorvobex.park.activity.VideoPlayStreamActivity.INTENT_ID"));
	}

	@Test
	public void unknownSeriesShowsTheServerMessage() throws Exception {
		// An id the server has no series for: the server's message must show and the collect
		// button must not.
		XingVideoSeriesDetailActivity act = open("00000000000000000000000000000000");
		assertTrue(shows(act, "该专辑不存在"));
		assertFalse(ScreenHelp.joined(act).contains("收藏专辑"));
	}

	@Test
	public void collectTogglesOnTheServer() throws Exception {
		// Empties the local collection so the button starts as collect rather than cancel.
		CollectedRes.clear();
		XingVideoSeriesDetailActivity act = open(SERIES);
		assertTrue(shows(act, "收藏专辑"));
		assertTrue(ScreenHelp.tap(act, "收藏专辑"));
		assertTrue(shows(act, "取消收藏"));
		// With no login, deviceUser is this device's anonymous account, so the server record is
		// checked as well as the label.
		assertTrue(deviceUser().collected.containsKey(SERIES));
		assertTrue(ScreenHelp.tap(act, "取消收藏"));
		assertTrue(shows(act, "收藏专辑"));
		assertFalse(deviceUser().collected.containsKey(SERIES));
	}

	@Test
	public void briefOpensTheBriefPage() throws Exception {
		XingVideoSeriesDetailActivity act = open(SERIES);
		assertTrue(shows(act, "『点击查看详情』"));
		// The tap matches the whole text of the brief view, so the brief and its suffix sit in one
		// view.
		assertTrue(ScreenHelp.tap(act, "森林里的小动物们组成了小分队，每集解决一个难题。『点击查看详情』"));
		XingVideoBriefAct brief = start(XingVideoBriefAct.class, nextStarted());
		assertEquals("『森林小分队』简介", ScreenHelp.view(brief, TitleBarView.class).title);
		assertTrue(ScreenHelp.texts(brief).contains("一部关于合作与友谊的动画连续剧。"));
		// a brief in HTML is shown as text
		Intent html = new Intent(RuntimeEnvironment.getApplication(), XingVideoBriefAct.class);
		html.putExtra(XingVideoBriefAct.INTENT_NAME, "森林小分队");
		html.putExtra(XingVideoBriefAct.INTENT_BRIEF, "<p>第<b>一</b>季</p>");
		assertTrue(ScreenHelp.joined(start(XingVideoBriefAct.class, html)).contains("第一季"));
	}
}
