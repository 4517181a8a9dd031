package com.lorvobex.xingbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.XingbiAct;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.xingbook.helper.PurchasedXingBook;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** D2, D10, D11: the book detail page, downloading a free book, buying a priced one with coins. */
public class XingBookDetailBuyTest extends AppTestBase {

	static final String FREE_BOOK = "f3b138c5a7e17d9aa270d16debe021ba";
	static final String PRICED_BOOK = "c7101b981a3826c95bc04f3de9c2640e";

	public static XingBookDetailActivity open(String orid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XingBookDetailActivity.class);
		intent.putExtra(XingBookDetailActivity.EXTRA_ORID, orid);
		final XingBookDetailActivity act = start(XingBookDetailActivity.class, intent);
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
				return db.getShelfBookDownState(orid) == 4;
			}
		});
	}

	@Test
	public void freeBookDownloadsToTheShelf() throws Exception {
		final XingBookDetailActivity act = open(FREE_BOOK);
		assertTrue(ScreenHelp.shows(act, "小白兔找妈妈"));
		assertTrue(ScreenHelp.shows(act, "价格：免费"));
		assertEquals("下载", action(act).getText().toString());
		new File(Constant.BOOK_SHELF_PATH + FREE_BOOK + ".orf").delete();
		action(act).performClick();
		assertTrue(waitDownloaded(FREE_BOOK));
		File book = new File(Constant.BOOK_SHELF_PATH + FREE_BOOK + ".orf");
		assertTrue(book.isFile() && book.length() > 0);
		assertTrue(Manager.getInstance().getDatabaseHelper().findShelfBookInfoFromDb(FREE_BOOK).isDownloadComplete());
		assertTrue(waitFor(3000, new Callable<Boolean>() {
			public Boolean call() {
				return "阅读".equals(action(act).getText().toString());
			}
		}));
	}

	@Test
	public void pricedBookNeedsLoginThenCoins() throws Exception {
		final XingBookDetailActivity act = open(PRICED_BOOK);
		assertTrue(ScreenHelp.shows(act, "价格：200星币"));
		assertEquals("购买 200星币", action(act).getText().toString());
		// an anonymous device may not buy (2004)
		action(act).performClick();
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		long uid = login("13900310011");
		nextStarted();
		// too few coins (2030): the recharge page opens
		action(act).performClick();
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return "您的金币不足~".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals(XingbiAct.class.getName(), nextStarted().getComponent().getClassName());
		State state = server().state();
		synchronized (state) {
			assertEquals(0, state.user(uid).balance);
			assertFalse(state.user(uid).owned.containsKey(PRICED_BOOK));
		}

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
