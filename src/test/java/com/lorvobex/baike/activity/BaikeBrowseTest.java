/*
 * Opens the encyclopedia list with a cleared filter and taps an entry, then checks that the detail
 * page shows body text and the creator and heat line. It then starts the detail page with an id
 * the server does not know and expects the load-failure message.
 */
package com.lorvobex.baike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.helper.FilterHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The encyclopedia list opens an entry's detail page (the list's filter: FilterChannelTest). */
public class BaikeBrowseTest extends AppTestBase {

	@Test
	public void entryOpensItsDetail() throws Exception {
		// Clears FilterHelper first so a filter left by another test cannot hide the entry.
		FilterHelper.clear();
		XingBaikeMainActivity list = start(XingBaikeMainActivity.class, null);
		assertTrue(shows(list, "恐龙是怎么灭绝的"));
		assertTrue(ScreenHelp.tap(list, "恐龙是怎么灭绝的"));
		Intent intent = nextStarted();
		assertEquals(BaikeDetailActivity.class.getName(), intent.getComponent().getClassName());
		BaikeDetailActivity act = start(BaikeDetailActivity.class, intent);
		assertTrue(shows(act, "科学家认为，一颗小行星撞上了地球"));
		assertTrue(ScreenHelp.texts(act).contains("创建者：故事百科    热度：1900"));
		// an entry the server does not know
		intent = new Intent(RuntimeEnvironment.getApplication(), BaikeDetailActivity.class);
		intent.putExtra(BaikeDetailActivity.INTENT_BAIKEID, "00000000000000000000000000000000");
		assertTrue(shows(start(BaikeDetailActivity.class, intent), "加载失败：该资源不存在，轻触屏幕重试！"));
	}
}
