package com.lorvobex.xingbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.special.bean.SpecialBean;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Ordering the monthly package. The activity sends no code with an order (it passes none
 * from the page's code field), so an order goes out without a code and the stand-in refuses it.
 */
public class XingBookPayOrderTest extends AppTestBase {

	private static final String PKG = "0c7a8b878e5a4210b8c422e0997d02db";

	private static XingBookPayActivity open() {
		SpecialBean special = new SpecialBean(0x120);
		special.setOrid(PKG);
		special.setName("爱学包");
		special.setSprice(1500);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XingBookPayActivity.class);
		intent.putExtra("special", special);
		return start(XingBookPayActivity.class, intent);
	}

	@Test
	public void orderSignsInFirstAndShowsTheServersRefusal() throws Exception {
		XingBookPayActivity act = open();
		assertTrue(ScreenHelp.texts(act).contains("爱学包"));
		assertTrue(ScreenHelp.texts(act).contains("15元/月"));
		System.setProperty("migu.sso.msisdn", "13900000521");
		assertTrue(ScreenHelp.tap(act, "立即订购"));
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return Manager.accountInfo.isLogin();
			}
		}));
		assertTrue(ScreenHelp.tap(act, "立即订购"));
		assertTrue(toast("订购失败！验证码为空"));
		assertFalse(act.isFinishing());
		// a package the account holds already
		synchronized (server().state()) {
			deviceUser().owned.put(PKG, System.currentTimeMillis());
		}
		assertTrue(ScreenHelp.tap(act, "立即订购"));
		assertTrue(toast("订购失败！已订购该包月，无需重复订购"));
	}

	@Test
	public void pageShowsThePayNumberAndTheCodeLink() throws Exception {
		login("13900000524");
		XingBookPayActivity act = open();
		assertTrue(ScreenHelp.texts(act).contains("13900000524"));
		assertTrue(ScreenHelp.tap(act, "获取验证码"));
		assertTrue(toast("短信验证码已发送，请注意查收！"));
		assertNotNull(server().lastSmsCode("13900000524"));
	}

	@Test
	public void smsCodeGoesOnlyToAChinaMobilePayNumber() throws Exception {
		login("13900000522");
		XingBookPayActivity act = open();
		// as the code link of the page would
		act.getbySMSVerifyCode();
		assertTrue(toast("短信验证码已发送，请注意查收！"));
		assertNotNull(server().lastSmsCode("13900000522"));
		login("13000000523");
		act = open();
		act.getbySMSVerifyCode();
		// another carrier's number is not shown as the pay number, so there is none to send to
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		act.close();
		assertTrue(act.isFinishing());
	}
}
