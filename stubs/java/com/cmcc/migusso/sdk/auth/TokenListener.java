// Stand-in for the Migu SSO SDK (com.cmcc.migusso.sdk.auth), which is not served: the callback
// through which AuthnHelper hands out its result.
package com.cmcc.migusso.sdk.auth;

import org.json.JSONObject;

/**
 * Receives the result of an AuthnHelper call as JSON: "resultCode" (102000 success),
 * "resultString", and for a token request "token" and "msisdn".
 */
public interface TokenListener {
	void onGetTokenComplete(JSONObject json);
}
