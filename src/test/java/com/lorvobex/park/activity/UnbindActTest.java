package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A5: the notice that the account was signed in elsewhere; the device takes its new ids and drops the user's data. */
public class UnbindActTest extends AppTestBase {

	@Test
	public void confirmingTakesTheNewIdsAndClearsTheUser() throws Exception {
		StartupTest.launch(null);
		Identify id = Manager.getIdentify();
		id.setMemberList("1");
		File head = new File(Constant.PATH_USER_ICON, "c.jpg");
		head.getParentFile().mkdirs();
		new FileOutputStream(head).close();
		// as the launcher opens it when the check-in says <unbind>1</unbind>
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnbindAct.class)
				.putExtra(UnbindAct.EXTRA_MID_AFTERUNBIND, 4321).putExtra(UnbindAct.EXTRA_UID_AFTERUNBIND, 98765L);
		UnbindAct act = start(UnbindAct.class, intent);
		assertTrue(ScreenHelp.joined(act).contains("您的账号已经在其他终端上登录"));
		ScreenHelp.label(act, "我知道了").performClick();
		Intent[] next = new Intent[1];
		assertTrue(waitFor(5000, () -> (next[0] = nextStarted()) != null));
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertEquals(4321, id.getMid());
		assertEquals(98765L, id.getUid());
		assertFalse(id.isSuchMember(Constant.MEMBERIDS));
		assertFalse(head.exists());
	}
}
