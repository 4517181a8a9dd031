/*
 * Runs the picture-book screens against the backend in a fresh process per test, with services
 * ended afterwards. openBook drives the opening screen until it either starts the reader or its
 * loading view fails, and the reader test then steps pages by hand and by narration through
 * HuibenPlayService, whose static instance the helpers read. Closing the reader must stop the
 * service and send the study log.
 */
package com.lorvobex.huiben.activity;

import static com.lorvobex.migu.ScreenHelp.field;
import static com.lorvobex.migu.ScreenHelp.runServices;
import static com.lorvobex.migu.ScreenHelp.tap;
import static com.lorvobex.migu.ScreenHelp.texts;
import static com.lorvobex.migu.ScreenHelp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.huiben.playitem.HuibenPlayService;
import com.lorvobex.huiben.ui.HuibenReadingCtrlUI;
import com.lorvobex.huiben.view.ViewPagerModify;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.SNSShareActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The picture-book channel, opening a picture book, reading it with narration, and my picture books. */
public class HuibenTest extends AppTestBase {

	/**
	 * Free book with three pages, used by most tests here.
	 */
	static final String FLOWER = "3925c76918b4162b65cc49e62809ee00";

	@Before
	public void fresh() throws Exception {
		// Each test starts from a new process state, so screens and services from an earlier test
		// do not carry over.
		ScreenHelp.freshProcess();
	}

	@After
	public void end() {
		// Ends services the test left running, such as the narration.
		ScreenHelp.endServices();
	}

	@Test
	public void channelTabsListPictureBooksAndATapOpensOne() throws Exception {
		HuibenMainActivity.startCurActivity(RuntimeEnvironment.getApplication());
		HuibenMainActivity act = start(HuibenMainActivity.class, nextStarted());
		View root = act.getWindow().getDecorView();
		assertTrue(waitFor(8000, () -> texts(root).containsAll(Arrays.asList("全部", "彩虹色的花", "大灰狼不吃人", "数星星"))));
		tap(root, "排行");
		// The ranking tab must show both charts, with this book listed before the other.
		assertTrue(waitFor(8000, () -> texts(root).containsAll(Arrays.asList("热播榜", "新品榜"))
				&& texts(root).indexOf("彩虹色的花") < texts(root).indexOf("大灰狼不吃人")));
		tap(root, "精选");
		// The featured tab replaces the ranking view, so the chart header must be gone.
		assertTrue(waitFor(8000, () -> texts(root).containsAll(Arrays.asList("精选绘本", "数星星")) && !texts(root).contains("热播榜")));
		tap(root, "彩虹色的花");
		Intent open = nextStarted();
		assertEquals(OpenHuibenAct.class.getName(), open.getComponent().getClassName());
		assertEquals(FLOWER, open.getStringExtra(OpenHuibenAct.EXTRA_ORID));
	}

	/** Opens the book as the dispatcher does; returns the reader's intent. */
	static Intent openBook(String orid) throws Exception {
		OpenHuibenAct.open(RuntimeEnvironment.getApplication(), orid);
		OpenHuibenAct act = start(OpenHuibenAct.class, nextStarted());
		Intent[] next = new Intent[1];
		// Stops waiting when either an activity start is recorded or the loading view reports
		// failure; the assignment keeps the intent found.
		waitFor(8000, () -> (next[0] = nextStarted()) != null || ((com.lorvobex.park.ui.LoadingUI) field(act, "loadingUI")).isFailed());
		// On failure returns an intent with no component whose texts extra holds the screen's
		// texts, so callers can assert on the error message.
		return next[0] != null ? next[0] : new Intent().putExtra("texts", texts(act.getWindow().getDecorView()).toString());
	}

	@Test
	public void openingFetchesThePagesOrSaysWhatFailed() throws Exception {
		Intent reader = openBook(FLOWER);
		assertEquals(HuibenReadingActivity.class.getName(), reader.getComponent().getClassName());
		HuibenBean bean = (HuibenBean) reader.getSerializableExtra(HuibenReadingActivity.INTENT_BEAN);
		assertEquals("彩虹色的花", bean.getName());
		assertEquals(3, bean.getImgs().size());
		// Start times in ms of each page in the narration; the reader turns pages when playback
		// passes them.
		assertEquals(Arrays.asList(0, 4000, 8000), bean.getOffsets());
		Intent none = openBook("00000000000000000000000000000000");
		assertTrue(none.getStringExtra("texts"), none.getStringExtra("texts").contains("该资源不存在"));
		// a reader started without a book closes
		ActivityController<HuibenReadingActivity> c = Robolectric.buildActivity(HuibenReadingActivity.class).create();
		assertTrue(c.get().isFinishing());
		assertEquals("资源加载失败，播放窗口已关闭！", ShadowToast.getTextOfLatestToast());
		c.destroy();
	}

	@Test
	public void aPricedBookOpensOnlyForItsBuyer() throws Exception {
		String wolf = "e3e50c17d9c7a81700f1bbc6d04f5b6b";
		Intent unpaid = openBook(wolf);
		// No component means the reader never started for a non-buyer.
		assertNull(unpaid.getComponent());
		assertTrue(unpaid.getStringExtra("texts"), unpaid.getStringExtra("texts").contains("该绘本暂时没有内容，轻触屏幕重试！"));
		State.User user = serverUser();
		// The server state is locked while changed, as the server threads read it.
		synchronized (server().state()) {
			user.owned.put(wolf, System.currentTimeMillis());
		}
		assertEquals(2, ((HuibenBean) openBook(wolf).getSerializableExtra(HuibenReadingActivity.INTENT_BEAN)).getImgs().size());
	}

	@Test
	public void readerTurnsPagesWithTheNarrationAndLogsTheReading() throws Exception {
		ActivityController<HuibenReadingActivity> c = Robolectric.buildActivity(HuibenReadingActivity.class, openBook(FLOWER)).setup();
		HuibenReadingActivity act = c.get();
		ViewPagerModify pager = views(act.getWindow().getDecorView(), ViewPagerModify.class).get(0);
		HuibenReadingCtrlUI ctrl = views(act.getWindow().getDecorView(), HuibenReadingCtrlUI.class).get(0);
		assertTrue(texts(ctrl).contains("彩虹色的花"));
		// The pager starts at item 1, the first page.
		assertEquals(1, pager.getCurrentItem());
		// turned before the narration is there: it starts at that page
		((View) field(ctrl, "nextView")).performClick();
		assertEquals("请稍等···", ShadowToast.getTextOfLatestToast());
		runServices();
		assertTrue(waitFor(5000, () -> playing() && pager.getCurrentItem() == 2 && position() >= 4000));
		// The page-2 image must be loaded, found by its tag ending in the book id and page number.
		assertTrue(waitFor(3000, () -> views(pager, android.widget.ImageView.class).stream().anyMatch(v -> v.getDrawable() != null
				&& String.valueOf(v.getTag(com.lorvobex.migu.R.id.huiben_imgview_data_tag)).endsWith(FLOWER + "-2.jpg"))));
		// the narration turns the pages
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertTrue(waitFor(2000, () -> pager.getCurrentItem() == 3));
		((View) field(ctrl, "nextView")).performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		((View) field(ctrl, "prevView")).performClick();
		runServices();
		assertTrue(waitFor(2000, () -> pager.getCurrentItem() == 2 && position() >= 4000 && position() < 8000));
		((View) field(ctrl, "prevView")).performClick();
		((View) field(ctrl, "prevView")).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		((View) field(ctrl, "playView")).performClick();
		runServices();
		// The play button toggles a playing narration to paused.
		assertEquals(HuibenPlayService.State.Paused, HuibenPlayService.instance.getmState());
		((View) field(ctrl, "shareView")).performClick();
		assertEquals(SNSShareActivity.class.getName(), nextStarted().getComponent().getClassName());
		// back stops the narration and sends the reading time
		((View) field(ctrl, "backView")).performClick();
		assertTrue(act.isFinishing());
		c.pause().stop().destroy();
		// After destroy, running the services lets the narration stop and clear its static
		// instance.
		runServices();
		assertNull(HuibenPlayService.instance);
		// The study log must hold this book with not-complete flag 1.
		assertTrue(waitFor(4000, () -> studied(FLOWER, 1)));
	}

	static boolean playing() {
		HuibenPlayService s = HuibenPlayService.instance;
		return s != null && s.getmState() == HuibenPlayService.State.Playing;
	}

	static int position() {
		// Needs a running service; callers check it only after playing() or the pager check in the
		// same condition.
		return HuibenPlayService.instance.getmPlayer().getCurrentPosition();
	}

	@Test
	public void myPictureBooksListsTheCollectedOnes() throws Exception {
		MyHuibenActivity empty = start(MyHuibenActivity.class, null);
		assertTrue(waitFor(8000, () -> texts(empty.getWindow().getDecorView()).contains("没有内容哦,点击进入『故事绘本』看看吧~")));
		State.User user = serverUser();
		synchronized (server().state()) {
			// Collects the book on the server account the device uses, so the next list shows it.
			user.collected.put(FLOWER, 0x70);
		}
		MyHuibenActivity act = start(MyHuibenActivity.class, null);
		View root = act.getWindow().getDecorView();
		// Only the collected book appears, not others of the channel.
		assertTrue(waitFor(8000, () -> texts(root).contains("彩虹色的花") && !texts(root).contains("数星星")));
		tap(root, "更多精彩，点击进入『故事绘本』看看吧~");
		assertEquals(HuibenMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
