package com.lorvobex.park.net;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the handlers that read the server's XML replies. characters() gathers the text into
 * text; subclasses clear it at each start tag and read it at the end tag, and write what
 * they find into responseMessage. The parser that HttpClient uses is namespace-aware, so
 * localName is always filled.
 */
public class SaxHandler extends DefaultHandler {

	/** Text gathered since the last time a subclass cleared it. */
	public StringBuilder text = new StringBuilder();

	/** The message the reply is written into (may be null). */
	public ResponseMessage responseMessage;

	public SaxHandler(ResponseMessage responseMessage) {
		this.responseMessage = responseMessage;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
