package com.lorvobex.park.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.xingbook.activity.XingBookSeriesActivity;

import org.junit.After;
import org.junit.Test;

/** A7: the daily feed of the home screen; its items and its "more" links open what they show. */
public class TodayFeedTest extends AppTestBase {

	@After
	public void forgetGift() {
		HomeActivity.mAdBean = null;
	}

	private static Intent started(String cls) {
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			if (i.getComponent() != null && cls.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void feedShowsTheBlocksAndOpensAnItemAndMore() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		assertTrue(waitFor(10000, () -> ScreenHelp.texts(home).contains("小熊成长系列")));
		assertTrue(ScreenHelp.texts(home).contains("精选故事书"));
		assertTrue(ScreenHelp.texts(home).contains("好听的故事"));
		assertTrue(ScreenHelp.tap(home, "小熊成长系列"));
		Intent series = started(XingBookSeriesActivity.class.getName());
		assertNotNull(series);
		assertEquals("178fb36e07bbabc0cd426ba51f070eec", series.getStringExtra(XingBookSeriesActivity.INTENT_SERIESID));
		assertTrue(ScreenHelp.tap(home, "更多 >"));
		assertNotNull(started("com.lorvobex.xingbook.activity.XingBookMainActivity"));
	}
}
