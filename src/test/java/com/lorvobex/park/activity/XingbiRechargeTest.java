/*
 * Drives the coin recharge flow. A user with 500 coins logs in, the insufficient-coins panel's
 * recharge option is tapped, and the resulting Intent starts XingbiAct. Once the balance text
 * appears, the first clickable LinearLayout is clicked as a purchase pack. A cancellation toast
 * and an unchanged server balance then show that an unpaid purchase charges nothing.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.ui.InsufficientView;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubserver.State;

/** The coin recharge page, with the Alipay stand-in's unpaid answer in XingbiAct. */
public class XingbiRechargeTest extends AppTestBase {

	@Test
	public void rechargeShowsTheBalanceAndAnUnpaidPurchaseChangesNothing() throws Exception {
		long uid = login("13990090001");
		giveCoins(uid, 500);
		// the "not enough coins" panel of the search, series and package screens
		InsufficientView insufficient = new InsufficientView(start(AboutAct.class, null));
		insufficient.showOptionMenu("去充值");
		insufficient.findViewById(11).performClick();
		Intent next = nextStarted();
		assertEquals(XingbiAct.class.getName(), next.getComponent().getClassName());
		final XingbiAct act = start(XingbiAct.class, next);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return ScreenHelp.texts(act).contains("可用星币：500");
			}
		}));
		View pack = null;
		for (View v : ScreenHelp.views(act.getWindow().getDecorView(), View.class)) {
			// The pack == null check keeps the first match in tree order, so any later clickable
			// layouts are ignored.
			if (pack == null && v.hasOnClickListeners() && v instanceof LinearLayout) {
				pack = v;
			}
		}
		assertTrue(ScreenHelp.texts(pack).contains("600星币"));
		pack.performClick();
		assertTrue(toast("支付已取消（用户取消）"));
		State state = server().state();
		// The server State is read while holding its monitor, as the other tests do.
		synchronized (state) {
			assertEquals(500, state.user(uid).balance);
		}
	}
}
