/*
 * Drives RightRCDUI, the side panel that a player page places in its RelativeLayout, here hosted
 * by a bare Activity. The book's details are loaded through ResourceService.xqData. Each like,
 * unlike and collect tap is checked by the panel's new label and by the server user's likes or
 * collected records. Download shows a not-available toast, and buy starts WebAct with resType,
 * price and orid in its URL. A book the server does not know fails to collect and keeps its label.
 */
package com.lorvobex.park.ui;

import static com.lorvobex.migu.ScreenHelp.tap;
import static com.lorvobex.migu.ScreenHelp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.service.ResourceService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.State;

/** The players' side panel on a picture book: like, collect, download, buy. */
public class PlayerSidePanelTest extends AppTestBase {

	static final String WOLF = "e3e50c17d9c7a81700f1bbc6d04f5b6b";

	@Before
	public void fresh() throws Exception {
		ScreenHelp.freshProcess();
	}

	@Test
	public void likeCollectDownloadAndBuyAPictureBook() throws Exception {
		// the panel as a player page holds it, over the book's details from the server
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout page = new RelativeLayout(act);
		act.setContentView(page);
		RightRCDUI panel = RightRCDUI.setup(act, page, 1f, null);
		HuibenBean wolf = (HuibenBean) ResourceService.xqData(112, WOLF, null).getObj();
		panel.show(wolf, true, true, true, true);
		// user is the live server record, so the wait lambdas see its likes and collected entries
		// change.
		State.User user = serverUser();
		tap(panel, "推荐");
		assertTrue(waitFor(5000, () -> text(panel, "已推荐") != null && user.likes.contains(WOLF)));
		tap(panel, "已推荐");
		// Tapping 已推荐 undoes the like: the label returns to 推荐 and the server drops the orid.
		assertTrue(waitFor(5000, () -> text(panel, "推荐") != null && !user.likes.contains(WOLF)));
		tap(panel, "收藏");
		assertTrue(waitFor(5000, () -> text(panel, "已收藏") != null && user.collected.containsKey(WOLF)));
		tap(panel, "下载");
		assertTrue(toast("暂未开放该功能！"));
		tap(panel, "购买");
		Intent buy = nextStarted();
		assertEquals(WebAct.class.getName(), buy.getComponent().getClassName());
		// price=200 and the title come from the server's details for this book.
		assertEquals(NewConstant.SERVER_PARK_GM_URL + "?from=1&resType=112&price=200&orfId=" + WOLF, buy.getStringExtra("url"));
		assertEquals("大灰狼不吃人", buy.getStringExtra("title"));
		// a book the server does not know is not collected
		HuibenBean none = new HuibenBean(0x70);
		none.setOrid("00000000000000000000000000000000");
		panel.show(none, true, true, true, true);
		tap(panel, "收藏");
		assertTrue(toast("收藏失败：该资源不存在"));
		// After the failure the label still reads 收藏.
		assertTrue(text(panel, "收藏") != null);
	}
}
