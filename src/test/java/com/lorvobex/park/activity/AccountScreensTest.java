/*
 * Exercises the account screens against the stub server's State: password login from the family
 * page, editing birthday and genders, the account manager's rows and edits, and logout. The state
 * is shared with the server, so each read or write here locks it. Server updates arrive
 * asynchronously, so the tests poll with waitFor and then settle before checking what the screen
 * shows.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.service.UserService;
import com.lorvobex.ui.XbLabelView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Password login, the family profile, account management and logging out. */
public class AccountScreensTest extends AppTestBase {

	/**
	 * Returns the live State.User. Later polls read its fields outside the lock and see the
	 * server's changes.
	 */
	private static State.User user(long uid) {
		State state = server().state();
		synchronized (state) {
			return state.user(uid);
		}
	}

	@Test
	public void profileTapWhileLoggedOutLeadsToPasswordLogin() throws Exception {
		State state = server().state();
		long uid;
		synchronized (state) {
			// The stored password is the lowercase MD5 hex of "abc12345", so only that plain text
			// logs in below.
			State.User u = state.newUser(true);
			u.userName = "登录测试" + u.uid;
			u.mdn = "13920020001";
			u.pwd = StringUtil.MD5("abc12345").toLowerCase();
			uid = u.uid;
		}
		FamilyAct family = start(FamilyAct.class, null);
		// While logged out, the family page shows the placeholder text and the head label leads to
		// LoginAct.
		assertTrue(ScreenHelp.texts(family).contains("登录后显示"));
		ScreenHelp.label(family, "头像").performClick();
		Intent next = nextStarted();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());

		LoginAct login = start(LoginAct.class, next);
		EditText name = ScreenHelp.view(login.getWindow().getDecorView(), EditText.class);
		name.setText("13920020001");
		// The login button has id 1; the text check guards against picking up another view.
		TextView button = (TextView) login.findViewById(1);
		assertEquals("登录", button.getText().toString());
		button.performClick();
		// An empty password is refused with a toast before anything reaches the server.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The password field is the second child of the name field's parent.
		EditText pwd = (EditText) ((android.view.ViewGroup) name.getParent()).getChildAt(1);
		// One digit off: the server refuses it and the account stays logged out.
		pwd.setText("abc12346");
		button.performClick();
		assertTrue(toast("密码错误"));
		assertFalse(Manager.accountInfo.isLogin());
		pwd.setText("abc12345");
		button.performClick();
		assertTrue(toast("登录成功"));
		assertTrue(login.isFinishing());
		// After success, both the local identity and the server's device record carry the new
		// user's uid.
		assertEquals(uid, Manager.getIdentify().getUid());
		synchronized (state) {
			assertEquals(uid, state.devices.get(Manager.getIdentify().getDid()).uid);
		}
	}

	@Test
	public void familyEditsBirthdayAndGendersOnTheServer() throws Exception {
		long uid = login("13920020002");
		FamilyAct family = start(FamilyAct.class, null);
		XbLabelView birthday = ScreenHelp.label(family, "宝宝生日");
		assertEquals("未设置", birthday.optionText);
		birthday.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		// The date picker's range runs from 14 years back up to today, checked by day of year for
		// the upper end and by year for the lower end.
		max.setTimeInMillis(d.getDatePicker().getMaxDate());
		Calendar min = Calendar.getInstance();
		min.setTimeInMillis(d.getDatePicker().getMinDate());
		assertEquals(now.get(Calendar.DAY_OF_YEAR), max.get(Calendar.DAY_OF_YEAR));
		assertEquals(now.get(Calendar.YEAR) - 14, min.get(Calendar.YEAR));
		// DatePicker months are 0-based, so (2019, 5, 1) is 1 June 2019, which the server stores
		// as 20190601.
		d.updateDate(2019, 5, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final State.User u = user(uid);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return u.birthday == 20190601;
			}
		}));
		settle(300);
		assertTrue(birthday.optionText, birthday.optionText.startsWith("2019-"));

		// Each gender label sends its choice: the parent choice arrives as 2, and the boy choice
		// as 1. The second edit must leave the first in place.
		ScreenHelp.label(family, "星妈").performClick();
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return u.parentGender == 2;
			}
		}));
		settle(300);
		ScreenHelp.label(family, "男孩").performClick();
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return u.childGender == 1;
			}
		}));
		assertEquals(2, u.parentGender);
		settle(300);
		// The locally held accountInfo must match the server after settling.
		assertEquals(2, Manager.accountInfo.parentGender);
		assertEquals(1, Manager.accountInfo.childGender);

		ScreenHelp.label(family, "账号管理").performClick();
		assertEquals(AccountManagerAct.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void accountManagerShowsRowsAndBindsThePayPhone() throws Exception {
		long uid = login("13920020003");
		AccountManagerAct manager = start(AccountManagerAct.class, null);
		assertTrue(ScreenHelp.texts(manager).contains(String.valueOf(uid)));
		assertTrue(ScreenHelp.texts(manager).contains("13920020003"));
		XbLabelView pay = ScreenHelp.label(manager, "付费手机号");
		assertEquals("13920020003", pay.optionText);
		ScreenHelp.label(manager, "昵称").performClick();
		// Each row opens AccountEditAct for a result with an edit type: 1 for the nickname, 9 for
		// the pay phone.
		Intent edit = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals(AccountEditAct.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("com.lorvobex.intent.edittype", 0));

		pay.performClick();
		edit = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals(9, edit.getIntExtra("com.lorvobex.intent.edittype", 0));
		AccountEditAct editor = start(AccountEditAct.class, edit);
		EditText field = ScreenHelp.view(editor.getWindow().getDecorView(), EditText.class);
		field.setText("13300000000");
		TextView save = (TextView) editor.findViewById(1);
		assertEquals("保存", save.getText().toString());
		save.performClick();
		// 13300000000 is refused locally with a toast, while 13800000011 is accepted.
		assertEquals("请输入正确的中国移动手机号", ShadowToast.getTextOfLatestToast());
		field.setText("13800000011");
		save.performClick();
		assertTrue(toast("保存成功"));
		// Saving sets the static UserService.payMsisdn. A freshly started manager and the server
		// record both show the new number.
		assertEquals("13800000011", UserService.payMsisdn);
		manager = start(AccountManagerAct.class, null);
		assertEquals("13800000011", ScreenHelp.label(manager, "付费手机号").optionText);
		assertEquals("13800000011", user(uid).payMsisdn);

		ScreenHelp.label(manager, "邮箱").performClick();
		Intent emailEdit = shadowOf(manager).getNextStartedActivityForResult().intent;
		editor = start(AccountEditAct.class, emailEdit);
		ScreenHelp.view(editor.getWindow().getDecorView(), EditText.class).setText("dou@example.cn");
		editor.findViewById(1).performClick();
		final State.User u = user(uid);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return "dou@example.cn".equals(u.email);
			}
		}));
		settle(200);
		// The editor's result is handed to the manager by hand; only after that does the 邮箱 row
		// show the new address.
		shadowOf(manager).receiveResult(emailEdit, shadowOf(editor).getResultCode(), null);
		assertEquals("dou@example.cn", ScreenHelp.label(manager, "邮箱").optionText);
	}

	@Test
	public void logoutReturnsTheDeviceToItsAnonymousAccount() throws Exception {
		long uid = login("13920020004");
		final AccountManagerAct manager = start(AccountManagerAct.class, null);
		ScreenHelp.label(manager, "退出登录").performClick();
		// Logout finishes the manager asynchronously, so the test waits for it.
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return manager.isFinishing();
			}
		}));
		Identify id = Manager.getIdentify();
		// After logout the token and passid are empty, and the server's device uid is back to its
		// anonymous uid, no longer the logged-in one.
		assertEquals("", id.token);
		assertEquals("", id.passid);
		assertFalse(Manager.accountInfo.isLogin());
		State state = server().state();
		synchronized (state) {
			State.Device d = state.devices.get(id.getDid());
			assertEquals(d.anonUid, d.uid);
			assertTrue(d.uid != uid);
		}
	}
}
