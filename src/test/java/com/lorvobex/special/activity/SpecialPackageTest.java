/*
 * Drives the package page through its intent extras and the sign-in hook read from the system
 * property migu.sso.msisdn, then checks where the buy bar leads. open builds the intent every test
 * uses, and assertOpensOrderPage reads the next started intent and checks that it targets the pay
 * page with a SpecialBean for the same package id. The needBuy extra decides whether sign-in and
 * ordering start on their own, without a tap.
 */
package com.lorvobex.special.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.util.StorageUtils;
import com.lorvobex.xingbook.activity.XingBookPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A package page; its buy bar signs in first, then opens the order page. */
public class SpecialPackageTest extends AppTestBase {

	private static final String PKG = "0c7a8b878e5a4210b8c422e0997d02db";

	/**
	 * Starts the page with the fixed package id and name; needBuy is passed through as given, so
	 * each test picks whether the page starts ordering by itself.
	 */
	private static SpecialActivity open(String needBuy) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class);
		intent.putExtra(SpecialActivity.INTENT_ORID, PKG);
		intent.putExtra(SpecialActivity.INTENT_NAME, "爱学包");
		intent.putExtra(SpecialActivity.INTENT_NEEDBUY, needBuy);
		return start(SpecialActivity.class, intent);
	}

	private static void assertOpensOrderPage() {
		Intent next = nextStarted();
		assertEquals(XingBookPayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PKG, ((SpecialBean) next.getSerializableExtra("special")).getOrid());
	}

	@Test
	public void buyBarSignsInThenOpensTheOrderPage() throws Exception {
		SpecialActivity act = open("");
		assertTrue(shows(act, "包内故事书"));
		assertTrue(ScreenHelp.texts(act).contains("小熊过生日"));
		// The number must be set before the first tap on 立即订购, because the sign-in that tap starts
		// is what reads it.
		System.setProperty("migu.sso.msisdn", "13900000511");
		assertTrue(ScreenHelp.tap(act, "立即订购"));
		assertTrue(toast("登录成功"));
		// A successful sign-in leaves the bar in place, so only the second tap reaches the order
		// page.
		assertTrue(shows(act, "立即订购"));
		assertTrue(ScreenHelp.tap(act, "立即订购"));
		assertOpensOrderPage();
	}

	@Test
	public void needBuySignsInOnceThenOpensTheOrderPage() throws Exception {
		// the user declines the sign-in: asked once, the page stays
		System.setProperty("migu.sso.msisdn", "");
		SpecialActivity act = open("1");
		assertTrue(shows(act, "立即订购"));
		settle(1500);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("登录失败：用户取消登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());
		// signed in, the order page opens by itself
		System.setProperty("migu.sso.msisdn", "13900000512");
		act = open("1");
		assertTrue(toast("登录成功"));
		assertTrue(shows(act, "立即订购"));
		assertOpensOrderPage();
		// an order saved on this device hides the buy bar
		StorageUtils.saveConfig4String(act, PKG, "1");
		act = open("");
		assertTrue(shows(act, "包内故事书"));
		assertFalse(ScreenHelp.texts(act).contains("立即订购"));
	}
}
