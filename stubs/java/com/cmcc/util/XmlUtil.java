/*
 * Stand-in for com.cmcc.util.XmlUtil of the Migu pay SDK (not served by any registry).
 * Real work, no billing: writes a bean and its signature as a flat XML request and reads flat XML
 * replies back into a map.
 */
package com.cmcc.util;

import com.cmcc.migupaysdk.exception.SdkException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * <?xml version="1.0" encoding="UTF-8"?><request><name>value</name>...<sign>signature</sign></request>,
	 * the bean's properties sorted by name, text escaped.
	 */
	public static String toSignedXml(Object bean, String signature) throws SdkException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>");
		for (Map.Entry<String, String> e : BeanSerializer.fields(bean).entrySet()) {
			element(sb, e.getKey(), e.getValue());
		}
		element(sb, "sign", signature == null ? "" : signature);
		return sb.append("</request>").toString();
	}

	/**
	 * The text of every element below the root, by element name (a later element of the same name
	 * wins).
	 */
	public static Map<String, String> parse(String xml) throws SdkException {
		if (xml == null || xml.trim().length() == 0) {
			throw new SdkException("empty reply");
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			int depth = 0;
			String name = null;
			StringBuilder text = new StringBuilder();
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG) {
					depth++;
					name = parser.getName();
					text.setLength(0);
				} else if (ev == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (ev == XmlPullParser.END_TAG) {
					if (depth > 1 && parser.getName().equals(name)) {
						map.put(name, text.toString().trim());
					}
					name = null;
					text.setLength(0);
					depth--;
				}
			}
		} catch (Exception e) {
			throw new SdkException("bad reply", e);
		}
		return map;
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		sb.append("</").append(name).append('>');
	}
}
