/*
 * Stand-in for com.cmcc.util.BeanSerializer of the Migu pay SDK (not served by any registry).
 * Real work, no billing: turns a bean into the canonical bytes that get signed, namely its non-null
 * getter properties sorted by name as "name=value&name=value" in UTF-8.
 */
package com.cmcc.util;

import com.cmcc.migupaysdk.exception.SdkException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class BeanSerializer {

	private BeanSerializer() {
	}

	public static byte[] serialize(Object bean) throws SdkException {
		try {
			return canonical(fields(bean)).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SdkException("UTF-8 missing", e);
		}
	}

	/**
	 * The bean's readable properties with a non-null value, sorted by property name.
	 */
	static Map<String, String> fields(Object bean) throws SdkException {
		if (bean == null) {
			throw new SdkException("bean is null");
		}
		Map<String, String> map = new TreeMap<String, String>();
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			if (!name.startsWith("get") || name.length() < 4 || m.getParameterTypes().length != 0
					|| Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
				continue;
			}
			Object value;
			try {
				value = m.invoke(bean);
			} catch (Exception e) {
				throw new SdkException("cannot read " + name, e);
			}
			if (value != null) {
				String prop = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				map.put(prop, String.valueOf(value));
			}
		}
		return map;
	}

	/**
	 * "a=1&b=2" from a map, in the map's own order; the key "sign" is left out.
	 */
	static String canonical(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
			if ("sign".equals(e.getKey()) || e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
