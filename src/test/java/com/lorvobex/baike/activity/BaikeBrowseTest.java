package com.lorvobex.baike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.FilterActivity;
import com.lorvobex.park.helper.FilterHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** I1, I2: the encyclopedia list with its filter, and an entry's detail page. */
public class BaikeBrowseTest extends AppTestBase {

	private static boolean shows(final Activity act, final String text) throws Exception {
		return waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return ScreenHelp.joined(act).contains(text);
			}
		});
	}

	@Test
	public void filterNarrowsTheList() throws Exception {
		FilterHelper.clear();
		ActivityController<XingBaikeMainActivity> c = Robolectric.buildActivity(XingBaikeMainActivity.class).setup();
		XingBaikeMainActivity act = c.get();
		assertTrue(shows(act, "恐龙是怎么灭绝的"));
		assertTrue(ScreenHelp.tap(act, "筛选"));
		c.pause();
		FilterActivity filter = start(FilterActivity.class, nextStarted());
		assertTrue(ScreenHelp.tap(filter, "0-3岁"));
		filter.finish();
		c.resume();
		assertTrue(shows(act, "春夏秋冬"));
		assertTrue(ScreenHelp.texts(act).contains("为什么要刷牙"));
		assertFalse(ScreenHelp.texts(act).contains("恐龙是怎么灭绝的"));
		FilterHelper.clear();
	}

	@Test
	public void entryOpensItsDetail() throws Exception {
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
