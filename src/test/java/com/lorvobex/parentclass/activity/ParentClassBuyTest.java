/*
 * Opens ClassBuyActivity with a class bean and the package (SpecialBean) it belongs to. It checks
 * that the WebView loads the buy page for the package's orid, and that tapping the order text
 * starts the pay activity while the buy page stays open. Calling the static
 * sendMessageToClassBuyAct then gives the result of a completed order: the buy page opens WebAct
 * on the class's own page and finishes.
 */
package com.lorvobex.parentclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.xingbook.activity.XingBookPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The order page of a parent-class package; an order made opens the class. */
public class ParentClassBuyTest extends AppTestBase {

	@Test
	public void buyBarOrdersAndAnOrderMadeOpensTheClass() throws Exception {
		ParentClassBean cls = new ParentClassBean(0x130);
		cls.setOrid("6e10808650dcc120c19664e63e29ad7b");
		cls.setName("睡前故事怎么讲");
		cls.setSprice(100);
		SpecialBean special = new SpecialBean(0x120);
		special.setOrid("8d5f558ce4bc2d39d932de120d9a6b14");
		special.setName("家长课堂包");
		special.setSprice(990);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassBuyActivity.class);
		intent.putExtra("classBean", cls);
		intent.putExtra("special", special);
		ClassBuyActivity act = start(ClassBuyActivity.class, intent);
		// The page URL is keyed by the package's orid, not the class's.
		String page = shadowOf(ScreenHelp.view(act, WebView.class)).getLastLoadedUrl();
		assertTrue(page.endsWith("popbuy/index.html?orid=8d5f558ce4bc2d39d932de120d9a6b14"));
		assertTrue(ScreenHelp.tap(act, "立即订购"));
		Intent pay = nextStarted();
		assertEquals(XingBookPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay intent must carry an extra keyed by ClassBuyActivity's class name.
		assertTrue(pay.hasExtra(ClassBuyActivity.class.getName()));
		assertFalse(act.isFinishing());
		// what the order page sends when the order went through
		XingBookPayActivity.sendMessageToClassBuyAct();
		// After the order message, WebAct's url ends with the class orid, whereas the buy page
		// above used the package orid.
		assertTrue(started(WebAct.class).getStringExtra("url").endsWith("class/6e10808650dcc120c19664e63e29ad7b.html"));
		assertTrue(act.isFinishing());
	}
}
