/*
 * Shows the book info box over a bare activity's FrameLayout and waits for it to fill the given
 * XBResourceInfo from the server. Once loaded, the info has isInit set and the box shows 查看详情; the
 * box's first button then starts the detail page and closes the box. The same box is reused for an
 * unknown id to show the failure text.
 */
package com.lorvobex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The book info box loads the book's details from the server and leads to its detail page. */
public class XbBookBoxInfoTest extends AppTestBase {

	@Test
	public void boxLoadsInfoThenOpensDetail() throws Exception {
		final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final FrameLayout layout = new FrameLayout(act);
		act.setContentView(layout);
		XbBookBox box = XbBookBox.build(layout, act);
		final XBResourceInfo info = new XBResourceInfo(48);
		info.setOrid("43bdbdd18ed17486bb9aa86c4d6ca254");
		box.showExpertBox(info);
		assertTrue(box.isShowing());
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return info.isInit && ScreenHelp.texts(layout).contains("查看详情") && !ScreenHelp.shows(act, "正在加载");
			}
		}));
		// The loaded name and price are written into the info object passed to the box, which is
		// why they are read from info here.
		assertEquals("月亮的味道", info.getName());
		assertEquals(300, info.getSprice());
		layout.findViewById(XbBookBox.ID_MSGBOX_BTN1).performClick();
		started(XingBookDetailActivity.class);
		assertTrue(!box.isShowing());

		// a book the server does not know
		XBResourceInfo unknown = new XBResourceInfo(48);
		unknown.setOrid("00000000000000000000000000000000");
		box.showExpertBox(unknown);
		assertTrue(shows(act, "加载失败：该资源不存在点击重新加载"));
		XbBookBox.release();
	}
}
