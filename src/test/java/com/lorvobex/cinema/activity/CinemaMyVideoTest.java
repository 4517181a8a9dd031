/*
 * Tests My cinema's collected list, which reloads when the screen comes back. Collections are put
 * directly on the server user under the state lock, and the activity lifecycle is driven through
 * ActivityController to trigger the reload.
 */
package com.lorvobex.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.State;

/** My cinema lists the collected videos and series by category. */
public class CinemaMyVideoTest extends AppTestBase {

	@Test
	public void collectedVideosAreListedAndTheFooterOpensTheChannel() throws Exception {
		ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class).setup();
		MyVideoActivity act = c.get();
		assertTrue(shows(act, "没有内容哦,点击进入『故事影院』看看吧~"));
		State.User user = deviceUser();
		synchronized (server().state()) {
			user.collected.put("a2dcc6af6b331ba2a1a45d58fd567de1", 0x61);
			user.collected.put("409699f7cdd6a38aae2e9f29bad17fde", 0x8062);
		}
		// back on the screen the list is loaded again
		c.pause().stop().restart().start().resume();
		// After the stop and restart cycle, the collected items appear under their category
		// headings.
		assertTrue(shows(act, "收藏的剧集"));
		assertTrue(ScreenHelp.texts(act).contains("收藏的视频"));
		assertTrue(ScreenHelp.texts(act).contains("小蝌蚪找妈妈"));
		// The series tab lists the collected series, and the footer opens the video channel.
		assertTrue(ScreenHelp.tap(act, "收藏的剧集"));
		assertTrue(shows(act, "森林小分队"));
		assertTrue(ScreenHelp.tap(act, "更多精彩，点击进入『故事影院』看看吧~"));
		assertEquals(XingVideoMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aQuickSecondResumeShowsTheCategoriesOnce() throws Exception {
		// syncUserData must succeed before the collections are set on the device user.
		assertTrue(syncUserData());
		State.User user = deviceUser();
		synchronized (server().state()) {
			user.collected.put("a2dcc6af6b331ba2a1a45d58fd567de1", 0x61);
			user.collected.put("409699f7cdd6a38aae2e9f29bad17fde", 0x8062);
		}
		ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class).setup();
		MyVideoActivity act = c.get();
		assertTrue(shows(act, "收藏的剧集"));
		// left and back twice in quick succession: the two loads overlap
		c.pause().resume().pause().resume();
		// Two quick resumes start overlapping loads; after settling, the series heading must
		// appear exactly once, so the second load does not add a duplicate category.
		assertTrue(shows(act, "收藏的剧集"));
		settle(1000);
		assertEquals(1, ScreenHelp.texts(act).stream().filter("收藏的剧集"::equals).count());
	}
}
