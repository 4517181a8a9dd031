/*
 * Fills RegAct's sign-up form and checks the result both on screen and in the stub server's user
 * table. open binds the form's fields by their order among the direct children of view 6. Views 5
 * and 4 are the get-code and register buttons. The first test reads the SMS code back from the
 * stub server, registers, and compares the stored user and the local login. The second test trips
 * each form rule in turn and then requests a code for a number that already has an account.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.ui.XbLabelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Registering an account with an SMS code. */
public class RegActTest extends AppTestBase {

	/**
	 * Set by open, which each test calls first.
	 */
	private RegAct reg;
	private EditText name, mdn, code, pwd;

	private void open() {
		reg = start(RegAct.class, null);
		List<EditText> edits = new ArrayList<EditText>();
		ViewGroup root = (ViewGroup) reg.findViewById(6);
		// Only direct children are scanned, so the order of the fields in the layout decides which
		// index is which field.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof EditText) {
				edits.add((EditText) root.getChildAt(i));
			}
		}
		// The form has five text fields; the fifth is not bound here.
		assertEquals(5, edits.size());
		name = edits.get(0);
		mdn = edits.get(1);
		code = edits.get(2);
		pwd = edits.get(3);
	}

	@Test
	public void registersWithTheSmsCode() throws Exception {
		open();
		mdn.setText("13930030001");
		XbLabelView codeBtn = (XbLabelView) reg.findViewById(5);
		codeBtn.performClick();
		assertTrue(toast("验证码已发送到手机，请注意查收！"));
		// After sending, the button counts down, so its caption ends in 秒.
		assertTrue(codeBtn.text, codeBtn.text.endsWith("秒"));
		// The code is read from the stub server's record for that number rather than from any SMS.
		String sms = server().lastSmsCode("13930030001");
		assertNotNull(sms);
		name.setText("注册宝妈");
		code.setText(sms);
		pwd.setText("pass1234");
		reg.findViewById(4).performClick();
		assertTrue(shows(reg, "注册成功！您的故事ID是"));
		State state = server().state();
		State.User u;
		// The user lookup runs while the server state's lock is held.
		synchronized (state) {
			u = state.userByMdn("13930030001");
		}
		assertEquals("注册宝妈", u.userName);
		// The server stores the lower-case hex MD5 of the password, not the password itself.
		assertEquals(StringUtil.MD5("pass1234").toLowerCase(), u.pwd);
		assertEquals(u.uid, Manager.getIdentify().getUid());
		assertTrue(Manager.accountInfo.isLogin());
		ScreenHelp.label(reg, "知道了").performClick();
		assertTrue(reg.isFinishing());
	}

	@Test
	public void formRulesAndAnExistingNumber() throws Exception {
		open();
		View regBtn = reg.findViewById(4);
		// Each field is fixed in turn so the next rule's toast appears: the nickname length, then
		// a phone number used as a nickname, then the missing code, then the phone format, then a
		// password of digits only.
		name.setText("a");
		regBtn.performClick();
		assertEquals("请输入正确的昵称：长度为2~16个汉字或字母", ShadowToast.getTextOfLatestToast());
		name.setText("13930030002");
		regBtn.performClick();
		assertEquals("不能使用手机号作为昵称", ShadowToast.getTextOfLatestToast());
		name.setText("豆豆");
		regBtn.performClick();
		assertEquals("请填写短信收到的验证码", ShadowToast.getTextOfLatestToast());
		code.setText("123456");
		mdn.setText("12345");
		regBtn.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		mdn.setText("13930030002");
		pwd.setText("12345678");
		regBtn.performClick();
		assertEquals("密码为8~16位字母+数字", ShadowToast.getTextOfLatestToast());

		// Logging in with this number gives it an account.
		login("13930030002"); // the number now has an account
		XbLabelView codeBtn = (XbLabelView) reg.findViewById(5);
		codeBtn.performClick();
		// Even for an existing number the button starts counting down; dismissing the dialog puts
		// it back to 获取 and makes it clickable again.
		assertTrue(shows(reg, "您已经是咪咕用户"));
		assertTrue(codeBtn.text.endsWith("秒"));
		ScreenHelp.label(reg, "知道了").performClick();
		assertEquals("获取", codeBtn.text);
		assertTrue(codeBtn.isClickable());
	}
}
