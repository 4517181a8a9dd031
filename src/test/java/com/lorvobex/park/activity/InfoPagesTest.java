/*
 * Opens the about page, the child-protection page and TextInfoActivity, then checks their texts
 * and how each one closes. The first two must consume the back key themselves, since onKeyDown
 * returns true, and then finish. The text page is reached through its static startInfoAct helper
 * from a plain host activity, and its title-bar back view finishes it.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.lorvobex.common.Constant;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.R;
import com.lorvobex.migu.ScreenHelp;

import java.util.List;

import org.junit.Test;

/** The about page, the child-protection page and the plain text page. */
public class InfoPagesTest extends AppTestBase {

	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void aboutPageShowsVersionChannelAndContact() throws Exception {
		AboutAct about = start(AboutAct.class, null);
		List<String> texts = ScreenHelp.texts(about);
		assertTrue(texts.contains("关于"));
		assertTrue(texts.contains("Version 1.0"));
		// The channel id from Constant.PID is shown as it is.
		assertTrue(texts.contains(Constant.PID));
		assertTrue(texts.contains("service@mail.example"));
		assertTrue(texts.contains("Copyright@2015"));
		assertTrue(about.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(about.isFinishing());
	}

	@Test
	public void childProtectionPageClosesOnBack() throws Exception {
		BaohuAct page = start(BaohuAct.class, null);
		assertTrue(ScreenHelp.texts(page).contains("儿童保护"));
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void textPageShowsItsTitleAndText() throws Exception {
		// A plain Activity serves only as the context for startInfoAct; the intent it queues is
		// captured and then started.
		Activity host = start(Activity.class, null);
		TextInfoActivity.startInfoAct(host, "小熊成长系列", "小熊一天天长大，每一本都是一段新的成长故事。");
		Intent intent = nextStarted();
		assertEquals(TextInfoActivity.class.getName(), intent.getComponent().getClassName());
		TextInfoActivity page = start(TextInfoActivity.class, intent);
		assertTrue(ScreenHelp.texts(page).contains("小熊成长系列"));
		assertTrue(ScreenHelp.texts(page).contains("小熊一天天长大，每一本都是一段新的成长故事。"));
		// The title bar's back view closes the page without a key event.
		page.findViewById(R.id.titleuiback).performClick();
		assertTrue(page.isFinishing());
	}
}
