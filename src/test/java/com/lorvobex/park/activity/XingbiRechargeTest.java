package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.UiProbe;
import com.lorvobex.ui.InsufficientView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** L5 and the Alipay stand-in's unpaid answer in XingbiAct: the coin recharge page. */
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
				return UiProbe.texts(act).contains("可用星币：500");
			}
		}));
		View pack = null;
		for (View v : allViews(act.getWindow().getDecorView())) {
			if (pack == null && v.hasOnClickListeners() && v instanceof LinearLayout) {
				pack = v;
			}
		}
		assertTrue(UiProbe.texts(pack).contains("600星币"));
		pack.performClick();
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return "支付已取消（用户取消）".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		State state = server().state();
		synchronized (state) {
			assertEquals(500, state.user(uid).balance);
		}
	}

	private static List<View> allViews(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(allViews(g.getChildAt(i)));
			}
		}
		return out;
	}
}
