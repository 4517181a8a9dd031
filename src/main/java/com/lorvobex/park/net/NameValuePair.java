package com.lorvobex.park.net;

/**
 * One request parameter. The value may be null: HttpClient leaves such a parameter out of the
 * request.
 */
public class NameValuePair {

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
