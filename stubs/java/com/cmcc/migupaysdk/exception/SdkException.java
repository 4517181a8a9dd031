/*
 * Stand-in for com.cmcc.migupaysdk.exception.SdkException of the Migu pay SDK (not served by any
 * registry): the checked exception the SDK helpers throw when a request cannot be built.
 */
package com.cmcc.migupaysdk.exception;

public class SdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public SdkException(String message) {
		super(message);
	}

	public SdkException(String message, Throwable cause) {
		super(message, cause);
	}
}
