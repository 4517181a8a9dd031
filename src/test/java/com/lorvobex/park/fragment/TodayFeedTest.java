/*
 * Opens HomeActivity against the server and checks that the feed shows three block titles. Tapping
 * a series item must start XingBookSeriesActivity with that series' id, and a "more" link must
 * start XingBookMainActivity.
 */
package com.lorvobex.park.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.xingbook.activity.XingBookMainActivity;
import com.lorvobex.xingbook.activity.XingBookSeriesActivity;

import org.junit.Test;

/** The daily feed of the home screen; its items and its "more" links open what they show. */
public class TodayFeedTest extends AppTestBase {

	@Test
	public void feedShowsTheBlocksAndOpensAnItemAndMore() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		assertTrue(shows(home, "小熊成长系列"));
		assertTrue(ScreenHelp.texts(home).contains("精选故事书"));
		assertTrue(ScreenHelp.texts(home).contains("好听的故事"));
		assertTrue(ScreenHelp.tap(home, "小熊成长系列"));
		// The series id travels as the INTENT_SERIESID extra of the started Intent.
		Intent series = started(XingBookSeriesActivity.class);
		assertEquals("178fb36e07bbabc0cd426ba51f070eec", series.getStringExtra(XingBookSeriesActivity.INTENT_SERIESID));
		assertTrue(ScreenHelp.tap(home, "更多 >"));
		// Only the activity class is checked for the "more" link; its extras are not inspected.
		started(XingBookMainActivity.class);
	}
}
