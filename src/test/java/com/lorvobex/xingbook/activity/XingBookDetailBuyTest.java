/*
 * Drives the detail screen of one priced book through three buy attempts, then checks the server's
 * record of the account and the app's local state. open starts the screen with the book id and
 * waits until the action button has text. action fetches that button through the field name
 * actionBtn, and waitDownloaded polls the shelf database. The server state is read only while
 * holding its lock.
 */
package com.lorvobex.xingbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.XingbiAct;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.xingbook.helper.PurchasedXingBook;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** The book detail page of a priced book, bought with coins (a free one is downloaded in ReaderPagesTest). */
public class XingBookDetailBuyTest extends AppTestBase {

	static final String PRICED_BOOK = "c7101b981a3826c95bc04f3de9c2640e";

	public static XingBookDetailActivity open(String orid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XingBookDetailActivity.class);
		intent.putExtra(XingBookDetailActivity.EXTRA_ORID, orid);
		final XingBookDetailActivity act = start(XingBookDetailActivity.class, intent);
		// A non-empty button label is taken as the sign that the details have loaded; after 8000
		// ms without one, the assertion fails.
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return action(act).getText().length() > 0;
			}
		}));
		return act;
	}

	public static Button action(XingBookDetailActivity act) {
		return ScreenHelp.field(act, "actionBtn");
	}

	public static boolean waitDownloaded(final String orid) throws Exception {
		final DatabaseHelper db = Manager.getInstance().getDatabaseHelper();
		return waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Returns false instead of throwing when 10 s pass without state 4, so each caller
				// asserts the result.
				return db.getShelfBookDownState(orid) == 4;
			}
		});
	}

	@Test
	public void pricedBookNeedsLoginThenCoins() throws Exception {
		final XingBookDetailActivity act = open(PRICED_BOOK);
		assertTrue(ScreenHelp.shows(act, "价格：200星币"));
		assertEquals("购买 200星币", action(act).getText().toString());
		// an anonymous device may not buy (2004)
		action(act).performClick();
		assertTrue(toast("请先登录"));
		long uid = login("13900310011");
		// Drops one pending started intent, so the one checked after the next click is the intent
		// that click opened.
		nextStarted();
		// too few coins (2030): the recharge page opens
		action(act).performClick();
		assertTrue(toast("您的金币不足~"));
		assertEquals(XingbiAct.class.getName(), nextStarted().getComponent().getClassName());
		State state = server().state();
		synchronized (state) {
			assertEquals(0, state.user(uid).balance);
			assertFalse(state.user(uid).owned.containsKey(PRICED_BOOK));
		}

		// 300 coins against the 200-coin price leave 100, which is checked both on the server and
		// in Manager.accountInfo below.
		giveCoins(uid, 300);
		action(act).performClick();
		assertTrue(waitDownloaded(PRICED_BOOK));
		synchronized (state) {
			assertEquals(100, state.user(uid).balance);
			assertTrue(state.user(uid).owned.containsKey(PRICED_BOOK));
		}
		assertTrue(PurchasedXingBook.isPurchased(PRICED_BOOK));
		assertEquals(100, Manager.accountInfo.balance);
	}
}
