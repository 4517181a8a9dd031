/*
 * Checks that a filter chosen on the filter page narrows the encyclopedia channel's list as well
 * as its own. The test drives both screens under Robolectric and reads their adapters by
 * reflection through the lists helper. The chosen filter is kept outside both activities, because
 * the channel still sees it after the filter page has finished. For that reason FilterHelper.clear
 * runs both before and after the test, so that no other test starts with a filter already set.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvobex.baike.activity.XingBaikeMainActivity;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.common.ui.FilterItemUI;
import com.lorvobex.park.common.ui.FilterShowLineUI;
import com.lorvobex.park.helper.FilterHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A channel's filter line (the encyclopedia's here) opens the filter page; a choice there filters the list. */
public class FilterChannelTest extends AppTestBase {

	/**
	 * Polls through waitFor, with an 8000 limit, until the adapter held in the named field lists
	 * exactly the given names. Both sides are turned into sets, so the order of the items and any
	 * repeated names do not matter. The field is read again on each poll, so an adapter that the
	 * screen swaps in after a reload is still seen.
	 */
	private static boolean lists(final Object act, String adapterField, String... names) throws Exception {
		final HashSet<String> want = new HashSet<String>(Arrays.asList(names));
		// The parameter is copied into a final local so that the anonymous Callable may use it.
		final String field = adapterField;
		return waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				BaseAllAdapter a = ScreenHelp.field(act, field);
				return new HashSet<String>(ScreenHelp.names(a.getData())).equals(want);
			}
		});
	}

	@Test
	public void choiceOnFilterPageFiltersTheChannel() throws Exception {
		FilterHelper.clear();
		ActivityController<XingBaikeMainActivity> ctl = Robolectric.buildActivity(XingBaikeMainActivity.class).setup();
		XingBaikeMainActivity baike = ctl.get();
		assertTrue(lists(baike, "allAdapter", "恐龙是怎么灭绝的", "长颈鹿的脖子为什么这么长", "彩虹是怎么来的", "春夏秋冬",
				"为什么要刷牙"));
		final FilterShowLineUI line = ScreenHelp.view(baike.getWindow().getDecorView(), FilterShowLineUI.class);
		assertEquals(View.VISIBLE, line.getVisibility());
		assertTrue(ScreenHelp.texts(line).toString(), ScreenHelp.texts(line).contains("年龄/主题"));

		line.performClick();
		// The click only queues the start intent, so the test checks its target and then starts
		// FilterActivity from that same intent.
		Intent next = nextStarted();
		assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
		FilterActivity filter = start(FilterActivity.class, next);
		assertTrue(lists(filter, "adapter", "恐龙是怎么灭绝的", "长颈鹿的脖子为什么这么长", "彩虹是怎么来的", "春夏秋冬", "为什么要刷牙"));
		TextView age = null;
		// Searches every FilterItemUI for the label reading 0-3岁; if more than one matches, the
		// last one found is kept.
		for (FilterItemUI item : ScreenHelp.views(filter.getWindow().getDecorView(), FilterItemUI.class)) {
			for (TextView tv : ScreenHelp.views(item, TextView.class)) {
				if ("0-3岁".equals(tv.getText().toString())) {
					age = tv;
				}
			}
		}
		age.performClick();
		assertTrue(age.isSelected());
		// With the 0-3岁 choice, only two of the five unfiltered items remain.
		assertTrue(lists(filter, "adapter", "春夏秋冬", "为什么要刷牙"));

		// back on the channel, the changed filter reloads its list
		filter.finish();
		// Finishing the filter page does not resume the channel by itself, so the test pauses and
		// resumes the channel to make it reload with the changed filter.
		ctl.pause().resume();
		assertTrue(lists(baike, "allAdapter", "春夏秋冬", "为什么要刷牙"));
		// The line's text changes from 年龄/主题 to name the chosen age.
		assertTrue(ScreenHelp.texts(line).toString(), ScreenHelp.texts(line).contains("0-3岁/主题"));
		FilterHelper.clear();
	}
}
