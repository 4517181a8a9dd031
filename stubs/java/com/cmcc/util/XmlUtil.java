/*
 * Stand-in for com.cmcc.util.XmlUtil of the Migu pay SDK (not served by any registry). The request
 * it wraps is never sent (HttpUtil answers every request with a network error), so it only wraps the
 * signature.
 */
package com.cmcc.util;

import com.cmcc.migupaysdk.exception.SdkException;

public class XmlUtil {

	private XmlUtil() {
	}

	public static String toSignedXml(Object bean, String signature) throws SdkException {
		return "<request><sign>" + signature + "</sign></request>";
	}
}
