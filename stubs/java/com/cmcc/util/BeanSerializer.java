/*
 * Stand-in for com.cmcc.util.BeanSerializer of the Migu pay SDK (not served by any registry). What
 * it gives is only signed for a request that is never sent (HttpUtil answers every request with a
 * network error), so it gives no bytes.
 */
package com.cmcc.util;

import com.cmcc.migupaysdk.exception.SdkException;

public class BeanSerializer {

	private BeanSerializer() {
	}

	public static byte[] serialize(Object bean) throws SdkException {
		return new byte[0];
	}
}
