/*
 * Launches the app repeatedly through StartupTest.launch and checks where the check-in sends it. A
 * boot advert appears from the second start onwards, at most daily. UnbindAct appears after the
 * same number signs in on another device. Home opens the startup notice once per start.
 * newProcessFlags resets the per-process flags in Constant and FirstDialogBean before and after
 * each test, and between launches that are meant to be new processes.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.migu.activity.BootADActivity;
import com.lorvobex.migu.activity.FirstDialogActivity;
import com.lorvobex.migu.bean.FirstDialogBean;
import com.lorvobex.special.activity.SpecialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.State;

/** What the check-in sends (boot advert, unbind, start-up notice) as the launcher and Home follow it. */
public class CheckInRoutesTest extends AppTestBase {

	/** A new process: the app's once-per-process flags are fresh. */
	@Before
	@After
	public void newProcessFlags() {
		// These are the values a fresh process starts with; without resetting them, later launches
		// would skip the advert or the notice.
		Constant.hasAD = true;
		Constant.firstDialogBean = null;
		Constant.firstShowDialog = true;
		FirstDialogBean.instance = null;
	}

	private static String routeOf(Intent next) {
		return next.getComponent().getClassName();
	}

	@Test
	public void bootAdvertFromTheSecondStartAtMostDaily() throws Exception {
		// a new install goes straight home
		assertEquals(HomeActivity.class.getName(), routeOf(StartupTest.launch(null)));
		// The second launch routes to the advert with frequency=1 in its info, and the advert's
		// countdown starts at 3.
		Intent ad = StartupTest.launch(null);
		assertEquals(BootADActivity.class.getName(), routeOf(ad));
		assertTrue(ad.getStringExtra("bootADInfo").contains("frequency=1"));
		BootADActivity act = start(BootADActivity.class, ad);
		assertNotNull(ScreenHelp.text(act, "跳过 3"));
		// the same day: not again
		newProcessFlags();
		assertEquals(HomeActivity.class.getName(), routeOf(StartupTest.launch(null)));
		// a day later: due again
		RuntimeEnvironment.getApplication().getSharedPreferences("ADInfo", Context.MODE_PRIVATE).edit()
				.putLong("ADTime", System.currentTimeMillis() - 24L * 3600 * 1000 - 1000).commit();
		// With ADTime moved back 24 hours and 1000 ms, the daily limit has passed and the advert
		// is due again.
		newProcessFlags();
		assertEquals(BootADActivity.class.getName(), routeOf(StartupTest.launch(null)));
	}

	@Test
	public void signingInOnAnotherDeviceUnbindsThisOne() throws Exception {
		String msisdn = "13970050001";
		StartupTest.launch(null);
		long uid = login(msisdn);
		// the same number signs in on another device, as its HttpClient would send it
		String did = "other" + System.nanoTime();
		// Builds the other device's form: the token joins the number with the low 32 bits of
		// nanoTime as 8 hex digits (0x1a2b3c4d gives "1a2b3c4d"), a fresh did, and a key that is
		// the MD5 of the did plus State.KEY_SALT.
		String form = "token=mgsso." + msisdn + "." + String.format("%08x", System.nanoTime() & 0xffffffffL) + "&did="
				+ did + "&key=" + StringUtil.MD5(did + State.KEY_SALT);
		HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + "u/sso.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream is = c.getInputStream(); Scanner s = new Scanner(is, "UTF-8")) {
			// The server's answer names the same uid for the other device.
			assertTrue(s.useDelimiter("\\A").next().contains("result=\"0\" uid=\"" + uid + "\""));
		}

		Intent route = StartupTest.launch(null);
		// The next launch here routes to UnbindAct. This device moved to a new unregistered user,
		// whose mid and uid come as extras.
		assertEquals(UnbindAct.class.getName(), routeOf(route));
		State state = server().state();
		State.Device d;
		synchronized (state) {
			d = state.devices.get(Manager.getIdentify().getDid());
			assertFalse(state.user(d.uid).registered);
		}
		assertNotEquals(uid, d.uid);
		assertEquals(d.mid, route.getIntExtra(UnbindAct.EXTRA_MID_AFTERUNBIND, 0));
		assertEquals(d.uid, route.getLongExtra(UnbindAct.EXTRA_UID_AFTERUNBIND, 0));
		// the user's data on this device: the member list and the head picture
		Manager.getIdentify().setMemberList("1");
		File head = new File(Constant.PATH_USER_ICON, "c.jpg");
		head.getParentFile().mkdirs();
		new FileOutputStream(head).close();
		UnbindAct act = start(UnbindAct.class, route);
		assertTrue(ScreenHelp.shows(act, "您的账号已经在其他终端上登录"));
		// Confirming opens Home, adopts the new uid and mid, drops the member, and deletes the
		// head file.
		ScreenHelp.label(act, "我知道了").performClick();
		started(HomeActivity.class);
		assertTrue(act.isFinishing());
		assertEquals(d.uid, Manager.getIdentify().getUid());
		assertEquals(d.mid, Manager.getIdentify().getMid());
		assertFalse(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
		assertFalse(head.exists());
		// told once: the next start goes on normally
		assertNotEquals(UnbindAct.class.getName(), routeOf(StartupTest.launch(null)));
	}

	@Test
	public void homeShowsTheStartupNoticeOncePerStart() throws Exception {
		StartupTest.launch(null);
		// The first launch is a new install, which fetches no startup notice.
		assertNull(Constant.firstDialogBean);
		StartupTest.launch(null);
		Intent home = StartupTest.launch(null);
		assertEquals(HomeActivity.class.getName(), routeOf(home));
		// Built with setup, Home starts FirstDialogActivity for the pending notice.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup();
		Intent dialog = started(FirstDialogActivity.class);
		FirstDialogActivity act = start(FirstDialogActivity.class, dialog);
		assertFalse(act.isFinishing());
		assertTrue(ScreenHelp.tap(act, "去看看"));
		assertTrue(act.isFinishing());
		// the button opens what the notice is about
		assertEquals("0c7a8b878e5a4210b8c422e0997d02db",
				started(SpecialActivity.class).getStringExtra(SpecialActivity.INTENT_ORID));
		// Pausing and resuming the same Home must not show the notice again.
		c.pause().resume();
		assertNull(nextStarted());
		// the next start on the same day: not again
		Constant.firstShowDialog = true;
		// With only firstShowDialog reset and no new notice fetched, a new Home starts nothing.
		start(HomeActivity.class, null);
		assertNull(nextStarted());
	}
}
