package com.lorvobex.park.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.bean.VIPMember;
import com.lorvobex.bean.VersionInfo;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.Version;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.xingbook.helper.PurchasedXingBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Account requests to the backend (u/*.do). Every request blocks on the network: call it off the
 * UI thread. Replies that describe the account carry an <account .../> element, whose
 * attributes are copied into Manager.accountInfo, and a <members> element ("id,id") with
 * the user's valid memberships.
 *
 * Migu single sign-on: doMiguSSO asks the AuthnHelper for a token, exchanges it at
 * u/sso.do for the account it belongs to and then sends the handler one message with what
 * MSG_WHAT_SSO_RESULT; doMiguSSOHandler consumes exactly that message.
 */
public class UserService {

	public static final String URL_SSO = Constant.SERVER_URL_PREFIX + "u/sso.do";
	public static final String URL_LOGIN = Constant.SERVER_URL_PREFIX + "u/login.do";
	public static final String URL_LOGOUT = Constant.SERVER_URL_PREFIX + "u/logout.do";
	public static final String URL_REGISTER = Constant.SERVER_URL_PREFIX + "u/reg.do";
	public static final String URL_VERIFY_CODE = Constant.SERVER_URL_PREFIX + "u/vcode.do";
	public static final String URL_ACCOUNT_INFO = Constant.SERVER_URL_PREFIX + "u/info.do";
	public static final String URL_UPDATE_ACCOUNT = Constant.SERVER_URL_PREFIX + "u/update.do";
	public static final String URL_READ_LOG = Constant.SERVER_URL_PREFIX + "u/readLog.do";
	public static final String URL_VERSION = Constant.SERVER_URL_PREFIX + "u/version.do";
	public static final String URL_EXCHANGE = Constant.SERVER_URL_PREFIX + "u/exchange.do";
	public static final String URL_MEMBERS = Constant.SERVER_URL_PREFIX + "u/members.do";
	public static final String URL_PURCHASED = Constant.SERVER_URL_PREFIX + "u/purchased.do";

	/** App id and key given to the Migu SSO SDK. */
	public static final String MIGU_SSO_APPID = "013001";
	public static final String MIGU_SSO_APPKEY = "A7F2C3D4E5B60718";

	/** Result code of the SSO SDK for a token handed out. */
	public static final int SSO_RESULT_SUCCESS = 102000;

	/** what of the one message doMiguSSO sends to the caller's handler when sign-on has ended. */
	public static final int MSG_WHAT_SSO_RESULT = 0x7F5501;
	/** arg1 of that message: signed on. */
	public static final int SSO_OK = 1;
	/** arg1 of that message: failed; arg2 holds the SDK or server code, obj the message text. */
	public static final int SSO_FAILED = 0;

	/** Phone number that phone-bill payments use (the bound number of the account). */
	public static String payMsisdn = null;

	private static UserService instance;

	private UserService() {
	}

	public static synchronized UserService getInstance() {
		if (instance == null) {
			instance = new UserService();
		}
		return instance;
	}

	/**
	 * Signs the user on through the Migu SSO SDK. The token it gives is exchanged at u/sso.do on
	 * the thread pool; the account of the reply becomes Manager.accountInfo and the identity gets
	 * the token and passid. The handler then gets one MSG_WHAT_SSO_RESULT message.
	 *
	 * @return false when there is no helper or handler to work with
	 */
	public boolean doMiguSSO(final AuthnHelper authnHelper, final Handler handler) {
		if (authnHelper == null) {
			sendSSOResult(handler, SSO_FAILED, 0, "登录组件未初始化");
			return false;
		}
		authnHelper.getAccessToken(MIGU_SSO_APPID, MIGU_SSO_APPKEY, "", AuthnHelper.LOGIN_TYPE_DEFAULT,
				new TokenListener() {
					@Override
					public void onGetTokenComplete(final JSONObject json) {
						ManagerInterface.threadPool.execute(new Runnable() {
							@Override
							public void run() {
								exchangeToken(json, handler);
							}
						});
					}
				});
		return true;
	}

	/**
	 * Consumes the message that doMiguSSO sends at its end: tells the user how sign-on went and
	 * forgets a token the server refused. Any other message is left to the caller.
	 *
	 * @return true when msg was the sign-on result
	 */
	public static boolean doMiguSSOHandler(Message msg, AuthnHelper authnHelper, Activity activity) {
		if (msg == null || msg.what != MSG_WHAT_SSO_RESULT) {
			return false;
		}
		Context ctx = activity != null ? activity : XbApplication.getMainContext();
		if (msg.arg1 == SSO_OK) {
			Manager.needRefreshAccountInfo = true;
			if (ctx != null) {
				Toast.makeText(ctx, "登录成功", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (msg.arg2 == ResponseMessage.RESULT_UNAUTHORIZED && authnHelper != null) {
				// the server refused the token: the next sign-on must ask for a new one
				authnHelper.cleanSSO(null);
			}
			if (ctx != null) {
				String text = msg.obj instanceof String && ((String) msg.obj).length() > 0
						? (String) msg.obj : "请稍后再试";
				Toast.makeText(ctx, "登录失败：" + text, Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	private void exchangeToken(JSONObject json, Handler handler) {
		int code = json == null ? 0 : json.optInt("resultCode", 0);
		String token = json == null ? null : json.optString("token", null);
		if (code != SSO_RESULT_SUCCESS || token == null || token.length() == 0) {
			String text = json == null ? null : json.optString("resultString", null);
			sendSSOResult(handler, SSO_FAILED, code, text != null ? text : "未取得登录凭证");
			return;
		}
		ResourceService.Reply reply = new ResourceService.Reply();
		ResponseMessage rm = ResourceService.post(URL_SSO, reply, new NameValuePair("token", token));
		if (rm == null || rm.getStatusCode() != 200) {
			sendSSOResult(handler, SSO_FAILED, 0, "网络连接失败");
			return;
		}
		if (rm.getResult() != ResponseMessage.RESULT_OK || reply.attributes("account") == null) {
			sendSSOResult(handler, SSO_FAILED, rm.getResult(), rm.getMessage());
			return;
		}
		applyAccount(reply);
		Identify id = Manager.getIdentify();
		if (id != null) {
			id.token = token;
			id.tokenTime = System.currentTimeMillis();
			String passid = reply.value("passid");
			id.passid = passid != null ? passid : "";
			id.save();
		}
		saveAccount();
		sendSSOResult(handler, SSO_OK, 0, null);
	}

	private static void sendSSOResult(Handler handler, int arg1, int arg2, String text) {
		if (handler != null) {
			handler.obtainMessage(MSG_WHAT_SSO_RESULT, arg1, arg2, text).sendToTarget();
		}
	}

	/**
	 * Loads the account (u/info.do) into Manager.accountInfo; obj is Manager.accountInfo.
	 */
	public ResponseMessage getAccountInfo() {
		return accountRequest(URL_ACCOUNT_INFO);
	}

	/** Logs in with the given parameters (u/login.do: uname or mdn, pwd as MD5). */
	public ResponseMessage login(NameValuePair... params) {
		return accountRequest(URL_LOGIN, params);
	}

	/**
	 * Logs out (u/logout.do): the device goes back to an anonymous account, which the reply
	 * describes and which becomes Manager.accountInfo.
	 */
	public ResponseMessage logout() {
		ResourceService.Reply reply = new ResourceService.Reply();
		ResponseMessage rm = ResourceService.post(URL_LOGOUT, reply);
		if (ResourceService.isOk(rm)) {
			AccountInfo a = Manager.accountInfo;
			a.userName = null;
			a.userState = AccountInfo.USERSTATE_ANON;
			a.mdn = null;
			a.mdnState = AccountInfo.UNBOUND;
			a.email = null;
			a.emailState = AccountInfo.UNBOUND;
			a.balance = 0;
			a.memberOverdue = 0L;
			a.childName = null;
			a.birthday = 0;
			a.parentGender = AccountInfo.GENDER_UNKOWN;
			a.childGender = AccountInfo.GENDER_UNKOWN;
			a.payMsisdn = null;
			payMsisdn = null;
			applyAccount(reply);
			// AccountManagerAct clears the token and passid.
			Identify id = Manager.getIdentify();
			if (id != null && reply.value("members") == null) {
				id.setMemberList(null);
			}
			rm.setObj(a);
		}
		return rm;
	}

	/**
	 * Registers a new account (u/reg.do) with the name, the SMS code (carried in email), the phone
	 * number, the password (MD5) and the inviter. On success the new account is signed on and
	 * becomes Manager.accountInfo; obj is the server's welcome text, if any.
	 */
	public ResponseMessage register(AccountInfo info) {
		ResourceService.Reply reply = new ResourceService.Reply();
		ResponseMessage rm = ResourceService.post(URL_REGISTER, reply,
				new NameValuePair("userName", info.userName),
				new NameValuePair("code", info.email),
				new NameValuePair("mdn", info.mdn),
				new NameValuePair("pwd", info.pwd),
				new NameValuePair("inviterId", info.inviterId > 0 ? String.valueOf(info.inviterId) : null));
		if (ResourceService.isOk(rm)) {
			applyAccount(reply);
			String text = reply.value("info");
			if (text != null && text.length() > 0) {
				rm.setObj(text);
			}
		}
		return rm;
	}

	/**
	 * Has the server send an SMS code to the number (u/vcode.do).
	 *
	 * @param type 21 registration, 24 phone-bill payment; 30120 answers a registration for a number
	 *            that already has an account
	 */
	public ResponseMessage sendVerifyCode(String msisdn, int type) {
		return ResourceService.post(URL_VERIFY_CODE, new ResourceService.Reply(),
				new NameValuePair("mdn", msisdn),
				new NameValuePair("type", String.valueOf(type)));
	}

	/**
	 * Changes one account field (u/update.do), e.g. "gender" ((parentGender << 2) | childGender)
	 * or "birthday" (yyyyMMdd); the account of the reply is copied into Manager.accountInfo.
	 */
	public ResponseMessage updateAccountInfo(String field, String value) {
		return accountRequest(URL_UPDATE_ACCOUNT, new NameValuePair("f", field), new NameValuePair("v", value));
	}

	/**
	 * Sends pending reading records (u/readLog.do), json = [{"orfId":"..","time":ms},...].
	 */
	public ResponseMessage submitReadLog(String json) {
		return ResourceService.post(URL_READ_LOG, new ResourceService.Reply(), new NameValuePair("log", json));
	}

	/**
	 * Asks for the newest version (u/version.do); obj is a VersionInfo (needUpdate 2 or 3 when
	 * there is a newer package).
	 */
	public ResponseMessage checkVersion() {
		ResourceService.Reply reply = new ResourceService.Reply();
		ResponseMessage rm = ResourceService.post(URL_VERSION, reply);
		if (!ResourceService.isOk(rm)) {
			return rm;
		}
		VersionInfo vi = new VersionInfo();
		Attributes u = reply.attributes("update");
		if (u != null) {
			Version v = new Version();
			v.setVersionId(StringUtil.toInt(u.getValue("versionId"), 0));
			v.setVersionName(u.getValue("versionName"));
			v.setVersionCode(StringUtil.toInt(u.getValue("versionCode"), 0));
			v.setVersionMini(StringUtil.toLong(u.getValue("versionMini"), 0L));
			vi.version = v;
			vi.needUpdate = StringUtil.toInt(u.getValue("needUpdate"), 0);
		}
		Attributes p = reply.attributes("package");
		if (p != null && p.getLength() > 0) {
			vi.packageUrl = p.getValue("url") != null ? p.getValue("url") : p.getValue(0);
		}
		vi.info = reply.value("info");
		for (Attributes f : reply.allAttributes("file")) {
			vi.addUpdateFile(f.getValue("src"), f.getValue("dst"));
		}
		for (Attributes d : reply.allAttributes("data")) {
			vi.addUpdateData(d.getValue("name"), d.getValue("value"));
		}
		rm.setObj(vi);
		return rm;
	}

	/**
	 * Buys membership with coins (u/exchange.do): etype 0 one month (1000 coins), 1 twelve months
	 * (10000 coins). 2004 when not logged in, 2030 when the coins do not suffice.
	 */
	public ResponseMessage xingbiExchangeMember(int etype) {
		return accountRequest(URL_EXCHANGE, new NameValuePair("etype", String.valueOf(etype)));
	}

	/**
	 * The memberships on offer with the user's expiry of each (u/members.do) into members; the
	 * ids of those still valid become the identity's member list.
	 */
	public ResponseMessage getSuberMembers(ArrayList<VIPMember> members) {
		ResourceService.Reply reply = new ResourceService.Reply();
		ResponseMessage rm = ResourceService.post(URL_MEMBERS, reply);
		if (!ResourceService.isOk(rm)) {
			return rm;
		}
		List<Attributes> list = reply.allAttributes("member");
		List<String> briefs = reply.values("member");
		StringBuilder valid = new StringBuilder();
		long now = System.currentTimeMillis();
		for (int i = 0; i < list.size(); i++) {
			Attributes a = list.get(i);
			VIPMember m = new VIPMember();
			m.id = StringUtil.toInt(a.getValue("id"), 0);
			m.name = a.getValue("name");
			m.price = StringUtil.toInt(a.getValue("price"), 0);
			m.expiration = StringUtil.toLong(a.getValue("expiration"), 0L);
			m.brief = i < briefs.size() ? briefs.get(i) : null;
			if (members != null) {
				members.add(m);
			}
			if (m.expiration > now) {
				if (valid.length() > 0) {
					valid.append(',');
				}
				valid.append(m.id);
			}
		}
		Identify id = Manager.getIdentify();
		if (id != null) {
			id.setMemberList(valid.length() > 0 ? valid.toString() : null);
		}
		rm.setObj(members);
		return rm;
	}

	/**
	 * The ids of the books the user bought (u/purchased.do); they replace the list of
	 * PurchasedXingBook.
	 */
	public ResponseMessage getPurchasedBooks() {
		ResourceService.Reply reply = new ResourceService.Reply();
		ResponseMessage rm = ResourceService.post(URL_PURCHASED, reply);
		if (!ResourceService.isOk(rm)) {
			return rm;
		}
		String ids = reply.value("ids");
		synchronized (PurchasedXingBook.class) {
			PurchasedXingBook.purchaseds.clear();
			if (ids != null) {
				for (String s : ids.split(",")) {
					s = s.trim();
					if (s.length() > 0) {
						PurchasedXingBook.add(s);
					}
				}
			}
		}
		rm.setObj(ids == null ? "" : ids);
		return rm;
	}

	/** A request whose reply describes the account; on success obj is Manager.accountInfo. */
	private ResponseMessage accountRequest(String url, NameValuePair... params) {
		ResourceService.Reply reply = new ResourceService.Reply();
		ResponseMessage rm = ResourceService.post(url, reply, params);
		if (ResourceService.isOk(rm)) {
			applyAccount(reply);
			rm.setObj(Manager.accountInfo);
		}
		return rm;
	}

	/**
	 * Copies the <account> attributes of a reply into Manager.accountInfo (attributes that
	 * are absent keep their value) and its <members> into the identity.
	 */
	static void applyAccount(ResourceService.Reply reply) {
		Attributes a = reply.attributes("account");
		AccountInfo info = Manager.accountInfo;
		if (a != null && info != null) {
			String v;
			if ((v = a.getValue("userName")) != null) info.userName = v;
			if ((v = a.getValue("userState")) != null) info.userState = StringUtil.toInt(v, info.userState);
			if ((v = a.getValue("mdn")) != null) info.mdn = v;
			if ((v = a.getValue("mdnState")) != null) info.mdnState = StringUtil.toInt(v, info.mdnState);
			if ((v = a.getValue("email")) != null) info.email = v;
			if ((v = a.getValue("emailState")) != null) info.emailState = StringUtil.toInt(v, info.emailState);
			if ((v = a.getValue("balance")) != null) info.balance = StringUtil.toInt(v, info.balance);
			if ((v = a.getValue("point")) != null) info.point = StringUtil.toInt(v, info.point);
			if ((v = a.getValue("grade")) != null) info.grade = StringUtil.toInt(v, info.grade);
			if ((v = a.getValue("birthday")) != null) info.birthday = StringUtil.toInt(v, info.birthday);
			if ((v = a.getValue("parentGender")) != null) info.parentGender = StringUtil.toInt(v, info.parentGender);
			if ((v = a.getValue("childGender")) != null) info.childGender = StringUtil.toInt(v, info.childGender);
			if ((v = a.getValue("childName")) != null) info.childName = v;
			if ((v = a.getValue("bookNum")) != null) info.bookNum = StringUtil.toInt(v, info.bookNum);
			if ((v = a.getValue("memberOverdue")) != null) info.memberOverdue = StringUtil.toLong(v, info.memberOverdue);
			if ((v = a.getValue("inviterId")) != null) info.inviterId = StringUtil.toLong(v, info.inviterId);
			if ((v = a.getValue("inviterName")) != null) info.inviterName = v;
			if ((v = a.getValue("icon")) != null) info.setUserIconDetail(v);
			if ((v = a.getValue("payMsisdn")) != null) info.payMsisdn = v;
			payMsisdn = info.payMsisdn != null && info.payMsisdn.length() > 0 ? info.payMsisdn : info.mdn;
			long suberId = StringUtil.toLong(a.getValue("suberId"), 0L);
			if (suberId != 0L) {
				info.setSuberId(suberId);
			}
		}
		String members = reply.value("members");
		Identify id = Manager.getIdentify();
		if (members != null && id != null) {
			id.setMemberList(members.trim().length() > 0 ? members.trim() : null);
		}
	}

	private static void saveAccount() {
		Manager m = Manager.getInstance();
		if (m != null) {
			m.saveLocalAccountInfo(true);
		}
	}
}
