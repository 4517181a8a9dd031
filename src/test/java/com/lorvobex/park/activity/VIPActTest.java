/*
 * Drives VIPAct through five cases: buying a month of membership with coins, a payment that ends
 * unpaid, a paid one, the login detour for a logged-out user, and activating cards. Buttons are
 * found by fixed view ids 1 to 5 and by their labels. Each test seeds the test server's State
 * while holding its lock. After the action it checks both the server's user record and the local
 * Manager identity.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;

import cn.tallenix.xbook.util.StringUtil;

import com.alipay.sdk.app.PayTask;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** The Alipay stand-in's unpaid answer in VIPAct, and buying, exchanging and activating membership. */
public class VIPActTest extends AppTestBase {

	/**
	 * Taps 10 px in from the right end of the title bar at mid-height; in the coin test this tap
	 * reloads the page so the balance appears.
	 */
	private static void refresh(VIPAct vip) {
		TitleBarView bar = ScreenHelp.view(vip.getWindow().getDecorView(), TitleBarView.class);
		ScreenHelp.tap(bar, bar.getWidth() - 10, bar.getHeight() / 2f);
	}

	@Test
	public void coinsBuyOneMonthOfMembership() throws Exception {
		long uid = login("13940040001");
		giveCoins(uid, 1000);
		VIPAct vip = start(VIPAct.class, null);
		XbLabelView month = (XbLabelView) vip.findViewById(4);
		XbLabelView year = (XbLabelView) vip.findViewById(3);
		// Before the refresh both options read as short of coins. After it the 1000 coins make
		// only the month exchangeable, and the year stays short.
		assertEquals("星币不足", month.text);
		assertTrue(ScreenHelp.texts(vip).contains("我还不是会员"));
		refresh(vip);
		assertTrue(shows(vip, "可用星币： 1000"));
		assertEquals("立即兑换", month.text);
		assertEquals("星币不足", year.text);
		month.performClick();
		assertTrue(shows(vip, "星币兑换会员成功，您的会员有效期至"));
		State state = server().state();
		synchronized (state) {
			// The month took the whole 1000-coin balance, leaving 0, which is also why the month
			// label goes back to the short-of-coins text.
			assertEquals(0, state.user(uid).balance);
			assertTrue(state.user(uid).isMember());
		}
		assertTrue(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
		assertEquals("星币不足", month.text);
		// The expiry line is formatted from Manager.accountInfo.memberOverdue with
		// StringUtil.toDateString.
		assertTrue(ScreenHelp.shows(vip, "有效期至" + StringUtil.toDateString(Manager.accountInfo.memberOverdue)));
	}

	@Test
	public void alipayPurchaseEndsUnpaid() throws Exception {
		long uid = login("13940040002");
		VIPAct vip = start(VIPAct.class, null);
		// Button id 1 starts a payment whose answer is cancelled, so neither the server record nor
		// the local identity becomes a member.
		vip.findViewById(1).performClick();
		assertTrue(shows(vip, "支付已取消（用户取消）"));
		assertTrue(ScreenHelp.shows(vip, "支付失败"));
		State state = server().state();
		synchronized (state) {
			assertFalse(state.user(uid).isMember());
		}
		assertFalse(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
	}

	@Test
	public void paidAlipayPurchaseSaysSoAndReloads() throws Exception {
		login("13940040003");
		VIPAct vip = start(VIPAct.class, null);
		// The static flag is on only for this click and is reset in finally, so a failing
		// assertion cannot leave it on for later tests.
		PayTask.testPaid = true;
		try {
			vip.findViewById(2).performClick();
			assertTrue(shows(vip, "购买成功"));
		} finally {
			PayTask.testPaid = false;
		}
		ScreenHelp.label(vip, "我知道了").performClick();
		// Dismissing the success box reloads membership behind a progress dialog; the test waits
		// up to 8000 ms for it to close.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加载会员信息...", shadowOf(loading).getMessage().toString());
		final ProgressDialog dialog = loading;
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		}));
	}

	@Test
	public void loggedOutBuyAsksForLoginThenReloads() throws Exception {
		State state = server().state();
		synchronized (state) {
			// Creates an account with a known number, a lowercase MD5 password and 1000 coins,
			// without logging this device in.
			State.User u = state.newUser(true);
			u.userName = "会员测试" + u.uid;
			u.mdn = "13940040004";
			u.pwd = StringUtil.MD5("vip12345").toLowerCase();
			u.balance = 1000;
		}
		VIPAct vip = start(VIPAct.class, null);
		vip.findViewById(1).performClick();
		assertTrue(shows(vip, "登录后才能购买会员哦~"));
		ScreenHelp.label(vip, "立即登录").performClick();
		// Buying while logged out starts LoginAct for a result.
		ShadowActivity.IntentForResult req = shadowOf(vip).getNextStartedActivityForResult();
		assertEquals(LoginAct.class.getName(), req.intent.getComponent().getClassName());
		final LoginAct login = start(LoginAct.class, req.intent);
		ScreenHelp.view(login.getWindow().getDecorView(), EditText.class).setText("13940040004");
		// The password field is the second child of the parent of the view with id 1, which is the
		// login button clicked below.
		EditText pwd = (EditText) ((android.view.ViewGroup) login.findViewById(1).getParent()).getChildAt(1);
		pwd.setText("vip12345");
		login.findViewById(1).performClick();
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}));
		ShadowActivity result = shadowOf(login);
		// The login result is handed back to VIPAct by hand. Once it arrives, the page reloads and
		// shows the new account's 1000 coins.
		shadowOf(vip).receiveResult(req.intent, result.getResultCode(), result.getResultIntent());
		assertTrue(shows(vip, "可用星币： 1000"));
	}

	@Test
	public void memberCardActivation() throws Exception {
		State state = server().state();
		synchronized (state) {
			state.cards.put("KC2024000001", new State.Card("course", 0));
			state.cards.put("VIP2024000001", new State.Card("member", 1));
			// Removing the member card from usedCards lets it count as unused, whatever was
			// recorded before.
			state.usedCards.remove("VIP2024000001");
		}
		long uid = login("13940040005");
		VIPAct vip = start(VIPAct.class, null);
		XbLabelView activate = (XbLabelView) vip.findViewById(5);
		// The activate button stays unclickable until the card field has text.
		assertFalse(activate.isClickable());
		EditText card = ScreenHelp.view(vip.getWindow().getDecorView(), EditText.class);
		card.setText("KC2024000001");
		assertTrue(activate.isClickable());
		activate.performClick();
		// A course card is reported as a course card and does not activate membership; the member
		// card entered next does.
		assertTrue(shows(vip, "课程卡"));
		ScreenHelp.label(vip, "我知道了").performClick();
		card.setText("VIP2024000001");
		activate.performClick();
		assertTrue(shows(vip, "会员卡激活成功，您的会员有效期至"));
		// the reply's membership applies at once, before the next account load
		assertTrue(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
		synchronized (state) {
			assertTrue(state.user(uid).isMember());
		}
	}
}
