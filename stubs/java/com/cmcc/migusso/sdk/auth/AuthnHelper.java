// Stand-in for the Migu SSO SDK (com.cmcc.migusso.sdk.auth), which is not served. It is no
// sign-in service: it answers a token request at once for one configured phone number, with a
// token that the stand-in backend (stubs/java/stubserver, u/sso.do) maps to that number's account.
package com.cmcc.migusso.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Token source of the stand-in SDK. The signed-in number is the system property
 * "migu.sso.msisdn" (default 13800138000); an empty value plays a user who cancels the sign-in.
 * Each token is "mgsso.<msisdn>.<8 hex digits>" and, like a real SSO token, is meant for
 * one exchange only. The listener is called on the calling thread.
 */
public class AuthnHelper {

	public static final String LOGIN_TYPE_DEFAULT = "2";

	public static final int RESULT_SUCCESS = 102000;
	public static final int RESULT_USER_CANCEL = 102121;

	public static final String DEFAULT_MSISDN = "13800138000";

	private static final SecureRandom RANDOM = new SecureRandom();

	public AuthnHelper(Context context) {
	}

	/**
	 * Hands out a sign-in token for the configured number, or a cancel result when none is set.
	 */
	public void getAccessToken(String appId, String appKey, String userName, String loginType,
			TokenListener listener) {
		JSONObject json = new JSONObject();
		try {
			String msisdn = System.getProperty("migu.sso.msisdn", DEFAULT_MSISDN);
			if (msisdn == null || msisdn.trim().length() == 0) {
				json.put("resultCode", RESULT_USER_CANCEL);
				json.put("resultString", "用户取消登录");
			} else {
				msisdn = msisdn.trim();
				String token = "mgsso." + msisdn + "." + String.format("%08x", RANDOM.nextInt());
				json.put("resultCode", RESULT_SUCCESS);
				json.put("resultString", "成功");
				json.put("token", token);
				json.put("msisdn", msisdn);
			}
		} catch (JSONException e) {
			// JSONObject.put with a String key and a plain value does not fail
		}
		listener.onGetTokenComplete(json);
	}

	/** Signs out of the SDK. The stand-in remembers no sign-in, so there is nothing to forget. */
	public void cleanSSO(TokenListener listener) {
	}
}
