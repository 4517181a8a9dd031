/*
 * Tests the video channel's three tabs, the starting tab chosen by EXTRA_PAGE, and how a series
 * opens.
 */
package com.lorvobex.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The cinema channel with its ranking, picks and all tabs. */
public class CinemaChannelTest extends AppTestBase {

	@Test
	public void tabsListVideosAndASeriesOpensItsPage() throws Exception {
		// Started without an intent, so the channel opens on the all tab.
		XingVideoMainActivity act = start(XingVideoMainActivity.class, null);
		// opens on "全部": every video of the catalogue
		assertTrue(shows(act, "小蝌蚪找妈妈"));
		assertTrue(ScreenHelp.texts(act).contains("洗手小课堂"));
		assertTrue(ScreenHelp.tap(act, "排行"));
		assertTrue(shows(act, "热播榜"));
		assertTrue(ScreenHelp.tap(act, "精选"));
		assertTrue(shows(act, "精选动画剧集"));
		assertTrue(ScreenHelp.tap(act, "森林小分队"));
		Intent next = nextStarted();
		assertEquals(XingVideoSeriesDetailActivity.class.getName(), next.getComponent().getClassName());
		// A series tapped on the picks tab opens the series page with that series' id.
		assertEquals("409699f7cdd6a38aae2e9f29bad17fde", next.getStringExtra(XingVideoSeriesDetailActivity.INTENT_ID));
	}

	@Test
	public void pageExtraPicksTheFirstTabAndMoreShowsAll() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XingVideoMainActivity.class);
		// Page 1 opens the picks tab, so the ranking title is not shown.
		intent.putExtra(XingVideoMainActivity.EXTRA_PAGE, 1);
		XingVideoMainActivity act = start(XingVideoMainActivity.class, intent);
		assertTrue(shows(act, "精选动画视频"));
		assertFalse(ScreenHelp.texts(act).contains("热播榜"));
		// "更多" of a picks block switches to the whole catalogue
		assertTrue(ScreenHelp.tap(act, "更多 >"));
		assertTrue(shows(act, "☆ 互动童书馆  教出好孩子 ☆"));
		assertFalse(ScreenHelp.texts(act).contains("精选动画视频"));
	}
}
