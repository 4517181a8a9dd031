/*
 * Hands WXEntryActivity a ShowMessageFromWX request whose extInfo is a deep link, in two cases. In
 * the first, a HomeActivity is registered as main activity, and the entry restarts Home with
 * CLEAR_TOP and the link in INTENT_EXT. In the second, after clearing the main activity, the entry
 * starts ACTION_VIEW on the link. The entry finishes in both cases.
 */
package com.lorvobex.migu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.activity.HomeActivity;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** WeChat hands the app a message whose app data (extInfo) is a deep link. */
public class WXEntryMessageTest extends AppTestBase {

	private static final String LINK = "xbmg://com.lorvobex.migu/48/3b25152845f3fe5bedb55b8964959c53?from=wx";

	/**
	 * The main activity is set through a static call, so it is cleared after each test to keep
	 * this Home out of later tests.
	 */
	@After
	public void forgetHome() {
		XbApplication.setMainActivity(null);
	}

	/**
	 * The request is written into a Bundle with toBundle, the form the WeChat SDK reads it from,
	 * and those extras make up the entry intent.
	 */
	private static Intent fromWeChat(String extInfo) {
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage(new WXAppExtendObject(extInfo));
		Bundle b = new Bundle();
		req.toBundle(b);
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b);
	}

	@Test
	public void appMessageBringsHomeBackWithTheLink() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		settle(500);
		// Settling and then taking the next started activity drains what Home started by itself,
		// so the following nextStarted is the entry's.
		nextStarted();
		WXEntryActivity entry = start(WXEntryActivity.class, fromWeChat(LINK));
		Intent next = nextStarted();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(LINK, next.getStringExtra(HomeActivity.INTENT_EXT));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(entry.isFinishing());

		XbApplication.setMainActivity(null); // the app is not running
		entry = start(WXEntryActivity.class, fromWeChat(LINK));
		next = nextStarted();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(LINK, next.getDataString());
		assertTrue(entry.isFinishing());
		// The second route only starts a view intent; it leaves the first Home unfinished.
		assertTrue(!home.isFinishing());
	}
}
