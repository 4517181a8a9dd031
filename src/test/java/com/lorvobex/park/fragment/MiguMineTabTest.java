/*
 * Exercises the home screen's "mine" tab against the server: SSO login, the account header, the
 * token message, the gift row, orders, the service rows, and cache clearing. openMine builds a
 * HomeActivity through a Robolectric controller and taps the bottom bar to select the tab. It then
 * waits until MiguMineFragment is current and its orders label is present. Tests act on the
 * fragment or its labels, then check the next started Intent, toasts, Manager's identity and the
 * server State, which is locked while read.
 */
package com.lorvobex.park.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.cmcc.migupaysdk.activity.ChargeMiguMoneyActivity;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.order.activity.MyOrderActivity;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.activity.ImAct;
import com.lorvobex.park.activity.StartAct;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.ui.HomeBottomBarView;
import com.lorvobex.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The "mine" tab of the home screen. */
public class MiguMineTabTest extends AppTestBase {

	/**
	 * Set by each openMine call to the controller of the latest HomeActivity.
	 */
	private ActivityController<HomeActivity> controller;

	private HomeActivity openMine(Intent intent) throws Exception {
		// setup() brings the activity through create, start and resume to visible.
		// windowFocusChanged(true) then gives its window focus, as on a real screen.
		controller = Robolectric.buildActivity(HomeActivity.class, intent).setup().windowFocusChanged(true);
		final HomeActivity home = controller.get();
		HomeBottomBarView bar = ScreenHelp.view(home.getWindow().getDecorView(), HomeBottomBarView.class);
		// The tab is picked by position: x = 0.75 × the bar's width, two pixels above its bottom
		// edge. Moving the tabs would make this tap land elsewhere.
		ScreenHelp.tap(bar, bar.getWidth() * 0.75f, bar.getHeight() - 2);
		assertTrue(waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return home.getFragment() instanceof MiguMineFragment && ScreenHelp.label(home, "我的订购") != null;
			}
		}));
		// The short settle after the wait lets work posted by the new tab run before the test acts
		// on it.
		settle(500);
		return home;
	}

	/**
	 * Looks up a server user by phone number while holding the State lock. It returns whatever
	 * userByMdn gives, which the callers check against null.
	 */
	private static State.User user(String mdn) {
		State state = server().state();
		synchronized (state) {
			return state.userByMdn(mdn);
		}
	}

	@Test
	public void loginButtonSignsInThroughMiguSso() throws Exception {
		// Sets the msisdn property to the same number the test later expects to find as a server
		// user.
		System.setProperty("migu.sso.msisdn", "13910010001");
		final HomeActivity home = openMine(null);
		assertTrue(ScreenHelp.texts(home).contains("未登录"));
		ScreenHelp.label(home, "登录/注册").performClick();
		assertTrue(toast("登录成功"));
		State.User u = user("13910010001");
		assertNotNull(u);
		Identify id = Manager.getIdentify();
		assertEquals(u.uid, id.getUid());
		assertEquals(u.passid, id.passid);
		State state = server().state();
		synchronized (state) {
			// The device of the current identity must now be bound to the new user's uid on the
			// server.
			assertEquals(u.uid, state.devices.get(id.getDid()).uid);
		}
		// the header shows the account at once
		assertTrue(shows(home, "139****0001"));
		assertNotNull(ScreenHelp.label(home, "账号信息"));
		ScreenHelp.label(home, "账号信息").performClick();
		// The account row starts FamilyAct, which is matched by its class name string.
		assertEquals("com.lorvobex.park.activity.FamilyAct", nextStarted().getComponent().getClassName());
	}

	@Test
	public void headerShowsTheAccountFromTheServer() throws Exception {
		long uid = login("13910010002");
		State state = server().state();
		// The server record is edited before the tab opens, so the header loads these values.
		synchronized (state) {
			State.User u = state.user(uid);
			u.userName = "豆豆妈";
			u.childGender = 1;
			u.birthday = 20200101;
		}
		HomeActivity home = openMine(null);
		assertTrue(shows(home, "豆豆妈"));
		// childGender 1 shows with the 男宝- prefix; the rest of that label is not checked.
		assertTrue(ScreenHelp.shows(home, "男宝-"));
		assertEquals("豆豆妈", Manager.accountInfo.getUserName());
	}

	@Test
	public void tokenOkOpensMyMigu() throws Exception {
		login("13910010003");
		HomeActivity home = openMine(null);
		MiguMineFragment mine = (MiguMineFragment) home.getFragment();
		// Message 5 is sent straight to the fragment's private uiHandler, which ScreenHelp.field
		// reads by reflection.
		ScreenHelp.<Handler>field(mine, "uiHandler").obtainMessage(5).sendToTarget();
		settle(300);
		Identify id = Manager.getIdentify();
		// The token debug toast must not appear. The message instead opens the charge activity
		// with the passid and entrance_type 1.
		assertFalse(ShadowToast.showedToast("token:" + id.token + ",passid:" + id.passid + ",mdn:13910010003"));
		Intent next = nextStarted();
		assertEquals(ChargeMiguMoneyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id.passid, next.getStringExtra("passId"));
		assertEquals(1, next.getIntExtra("entrance_type", 0));
	}

	@Test
	public void giftRowOpensMyGiftPageWithItsEndDate() throws Exception {
		// the row itself is never shown (AdBean.getIsDisplay() is always "0"): its handler is run
		long uid = login("13910010006");
		State state = server().state();
		synchronized (state) {
			state.user(uid).giftClaimed = System.currentTimeMillis();
		}
		// StartAct starts HomeActivity and finishes. Its Intent is reused so the tab opens as it
		// would after a normal start, with mAdBean's state "1" while the server marks the gift
		// claimed.
		StartAct start = start(StartAct.class, null);
		Intent next = started(HomeActivity.class);
		assertTrue(start.isFinishing());
		HomeActivity home = openMine(next);
		assertEquals("1", HomeActivity.mAdBean.getState());
		View row = new View(home);
		row.setId(21);
		((MiguMineFragment) home.getFragment()).onClick(row);
		Intent web = nextStarted();
		assertEquals(WebAct.class.getName(), web.getComponent().getClassName());
		assertEquals("我的礼包", web.getStringExtra("title"));
		// The date part of the end time comes before the first space, must have the yyyy-MM-dd
		// shape, and is passed as the tiemout parameter.
		String end = HomeActivity.mAdBean.getEnd_time().split(" ")[0];
		assertTrue(end.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(Constant.MYGIFT + "?state=1&tiemout=" + end, web.getStringExtra("url"));
	}

	@Test
	public void myOrdersListsWhatWasBought() throws Exception {
		HomeActivity home = openMine(null);
		// The orders row is tapped while logged out. The login below happens before the captured
		// Intent starts MyOrderActivity, so the list loads for that user.
		ScreenHelp.label(home, "我的订购").performClick();
		Intent next = nextStarted();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		long uid = login("13910010004");
		State state = server().state();
		synchronized (state) {
			// Gives the user one owned item, keyed by orid with the purchase time; the orders page
			// must list it by name.
			state.user(uid).owned.put("c7101b981a3826c95bc04f3de9c2640e", System.currentTimeMillis());
		}
		final MyOrderActivity orders = start(MyOrderActivity.class, next);
		assertTrue(shows(orders, "小熊去上学"));
		assertTrue(ScreenHelp.shows(orders, "单本订购"));
	}

	@Test
	public void hiddenRowsOpenServiceFaqAndRecommendation() throws Exception {
		login("13910010005");
		HomeActivity home = openMine(null);
		MiguMineFragment mine = (MiguMineFragment) home.getFragment();
		View row = new View(home);
		row.setId(13); // 客户服务
		mine.onClick(row);
		Intent im = nextStarted();
		assertEquals(ImAct.class.getName(), im.getComponent().getClassName());
		// The service URL carries the current passid and the logged-in phone number.
		assertEquals(Constant.CS_URL + "?userId=" + Manager.getIdentify().passid + "&mdn=13910010005",
				im.getStringExtra("url"));
		row.setId(14); // 常见问题
		mine.onClick(row);
		Intent faq = nextStarted();
		assertEquals(WebAct.class.getName(), faq.getComponent().getClassName());
		assertEquals("常见问题", faq.getStringExtra("title"));
		row.setId(20); // 应用推荐
		mine.onClick(row);
		Intent rec = nextStarted();
		// Row 20 opens an external VIEW Intent with a fixed address instead of an in-app page.
		assertEquals(Intent.ACTION_VIEW, rec.getAction());
		assertEquals("http://wap.cmread.com/rbc/p/clientDWsrp.jsp?vt=3", rec.getDataString());
	}

	@Test
	public void clearingTheCacheDeletesItsFiles() throws Exception {
		// the feed's pictures are cached as they load
		File images = new File(Constant.CACHE_PATH, "images");
		start(HomeActivity.class, null);
		// Waits until the feed's pictures have filled the images folder, so the cache holds real
		// files before it is cleared.
		assertTrue(waitFor(10000, () -> images.list() != null && images.list().length > 0));
		File page = new File(Constant.CACHE_PATH, "page.cache");
		// An empty page.cache file is created so that its deletion can be checked.
		new FileOutputStream(page).close();
		HomeActivity home = openMine(null);
		// isShow is set to "1" so the clear can be seen resetting it to "0".
		StorageUtils.saveConfig4String(home, "isShow", "1");
		ScreenHelp.label(home, "清除缓存").performClick();
		assertTrue(toast("缓存清除成功！"));
		assertFalse(page.exists());
		assertEquals("0", StorageUtils.getConfig4String(home, "isShow"));
	}
}
