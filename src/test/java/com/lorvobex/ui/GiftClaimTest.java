/*
 * Drives the gift-pack flow through the page's JavaScript object kf, taken from the WebView's
 * registered interfaces, with HomeActivity.mAdBean as the static state that decides the outcome.
 * In these tests state 0 claims on the server and opens the gift dialog, 1 opens the pack page,
 * and 3 opens the pack page with needBuy set. A claim rewrites the bean's state from the server's
 * reply, so later calls in the same test see the new state.
 */
package com.lorvobex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.widget.Button;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.migu.activity.GiftDialogActivity;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.special.activity.SpecialActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Claiming the gift pack from a page, the gift dialog, and what follows a claim. */
public class GiftClaimTest extends AppTestBase {

	private static final String PACK = "0c7a8b878e5a4210b8c422e0997d02db";

	/**
	 * Calls getGift off the main thread as a page would, waits up to 10 s for it to return, then
	 * lets queued main-thread work run for 200 ms.
	 */
	private static void callFromPage(final XbWebView.KfJsObject kf) throws Exception {
		Thread bridge = new Thread(new Runnable() {
			public void run() {
				kf.getGift("1");
			}
		});
		bridge.start();
		bridge.join(10000);
		settle(200);
	}

	@Test
	public void pageClaimsTheGiftThenOpensThePack() throws Exception {
		long uid = login("13980080001");
		AdBean bean = new AdBean();
		bean.setState("0");
		bean.setTopic_orid(PACK);
		// mAdBean is static, so each test installs its own bean before starting the page.
		HomeActivity.mAdBean = bean;
		WebAct web = start(WebAct.class, new Intent(RuntimeEnvironment.getApplication(), WebAct.class).putExtra("title", "礼包"));
		WebView view = ScreenHelp.view(web.getWindow().getDecorView(), WebView.class);
		XbWebView.KfJsObject kf = (XbWebView.KfJsObject) shadowOf(view).getJavascriptInterface("kf");
		callFromPage(kf);
		Intent dialog = nextStarted();
		assertEquals(GiftDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// isGetgifted is 0 for a first claim here, and 1 further down once the server already
		// holds a claim for this user.
		assertEquals("0", dialog.getStringExtra("isGetgifted"));
		State state = server().state();
		synchronized (state) {
			assertTrue(state.user(uid).giftClaimed > 0);
		}
		// the claim's reply is the user's gift state now: claimed, so the next tap opens the pack
		assertEquals("1", HomeActivity.mAdBean.getState());
		callFromPage(kf);
		Intent pack = nextStarted();
		assertEquals(SpecialActivity.class.getName(), pack.getComponent().getClassName());
		assertEquals(PACK, pack.getStringExtra(SpecialActivity.INTENT_ORID));

		// Started from the captured intent, the dialog's button leads to the same pack and
		// finishes the dialog.
		GiftDialogActivity gift = start(GiftDialogActivity.class, dialog);
		assertTrue(ScreenHelp.shows(gift, "恭喜您已成功领取"));
		ScreenHelp.view(gift.getWindow().getDecorView(), Button.class).performClick();
		Intent view2 = nextStarted();
		assertEquals(SpecialActivity.class.getName(), view2.getComponent().getClassName());
		assertEquals(PACK, view2.getStringExtra(SpecialActivity.INTENT_ORID));
		assertTrue(gift.isFinishing());

		// Forcing the local state back to 0 makes getGift claim again; the server already has the
		// claim, so the dialog now gets isGetgifted 1.
		HomeActivity.mAdBean.setState("0");
		callFromPage(kf);
		Intent again = nextStarted();
		assertEquals("1", again.getStringExtra("isGetgifted"));
	}

	@Test
	public void orderedPackOpensWithoutAnErrorToast() throws Exception {
		login("13980080002");
		AdBean bean = new AdBean();
		bean.setState("3");
		bean.setTopic_orid(PACK);
		HomeActivity.mAdBean = bean;
		WebAct web = start(WebAct.class, new Intent(RuntimeEnvironment.getApplication(), WebAct.class).putExtra("title", "礼包"));
		WebView view = ScreenHelp.view(web.getWindow().getDecorView(), WebView.class);
		final XbWebView.KfJsObject kf = (XbWebView.KfJsObject) shadowOf(view).getJavascriptInterface("kf");
		// the page's calls arrive on the WebView's bridge thread, which has a looper
		HandlerThread bridge = new HandlerThread("JavaBridge");
		// Posting to a handler on this looper thread runs getGift there, unlike the plain Thread
		// used by callFromPage.
		bridge.start();
		new Handler(bridge.getLooper()).post(new Runnable() {
			public void run() {
				kf.getGift("1");
			}
		});
		// State 3 skips the claim and opens the pack with needBuy set to 1.
		Intent pack = started(SpecialActivity.class);
		assertEquals(PACK, pack.getStringExtra(SpecialActivity.INTENT_ORID));
		assertEquals("1", pack.getStringExtra(SpecialActivity.INTENT_NEEDBUY));
		settle(500);
		// The bridge thread is quit only after settling, and then the latest toast must not be the
		// generic error message.
		bridge.quitSafely();
		assertFalse("亲！畅小乐开小差，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
