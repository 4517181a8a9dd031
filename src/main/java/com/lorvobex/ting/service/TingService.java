/*
 * Posts a collect or cancel-collect request for one audio content id and parses the XML reply into
 * a ResponseMessage. Each method gets a client from Manager and posts a single "contentId"
 * parameter. It checks the response code with HttpClient.checkCanSax, then runs an inline SAX
 * handler. The handler copies the attributes of each "res" element into the result and the text of
 * each "message" element into the message. The two methods differ only in the request path
 * constant.
 */
package com.lorvobex.ting.service;

import com.lorvobex.common.Manager;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.ting.common.Constant;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TingService
{
	public TingService()
	{
	}
	
	private static TingService instance=null;
	/**
	 * Creates the shared instance on first call and returns it afterwards; the public constructor
	 * still lets other instances be made.
	 */
	public static TingService getInstance()
	{	
		if(instance==null)
			instance=new TingService();
		
		return instance;
	}
	
	public ResponseMessage collectAudio(String collection_id)
	{
		ResponseMessage rm=null;
		
		String path = Constant.CD_COLLECT_AUDIO;
		NameValuePair valuePair = new NameValuePair("contentId", collection_id);
		
		HttpClient hc=Manager.getClientNew();
		int rc=hc.methodPost(path,valuePair);

		// A code that fails checkCanSax returns null, because rm has not been assigned yet.
		if (!HttpClient.checkCanSax(rc)) {
			return rm;
		} else {
			rm = new ResponseMessage(rc);
		}

		// rm1 is a final alias of rm so the anonymous handler can refer to it.
		final ResponseMessage rm1=rm;
		int saxcode=hc.toSAXHandler(new SaxHandler(rm)
				{
					@Override
					public void startElement(String uri, String localName, String qName,
							Attributes attributes) throws SAXException 
					{
						// Clearing the inherited text buffer at each opening tag means that at the
						// end of "message" it holds only what was collected after that tag opened.
						text.delete(0, text.length());
						if (localName.equals("res")) 
						{
							responseMessage.setResult(attributes);
						}
						super.startElement(uri, localName, qName, attributes);
					}
					
					@Override
					public void characters(char[] ch, int start, int length)
							throws SAXException {
							super.characters(ch, start, length);
					}

					// This override does not call the superclass endElement; it only stores the
					// message text.
					@Override
					public void endElement(String uri, String localName, String qName)
							throws SAXException {
						if(localName.equals("message"))
						{
							rm1.setMessage(text.toString());
						}
					}	
				});
		
		// Any parse result other than SAX_OK discards rm, even if some fields were already filled,
		// and the caller gets null.
		if(saxcode==HttpClient.SAX_OK)
			return rm;
		else 
			return null;
	}
	
	/**
	 * Same request-and-parse flow as collectAudio, posted to the cancel-collect path.
	 */
	public ResponseMessage cancelCollectAudio(String collection_id)
	{
		ResponseMessage rm=null;
		
		String path = Constant.CD_CANCELCOLLECT_AUDIO;
		NameValuePair valuePair = new NameValuePair("contentId", collection_id);
		
		HttpClient hc=Manager.getClientNew();
		int rc=hc.methodPost(path,valuePair);

		if (!HttpClient.checkCanSax(rc)) {
			return rm;
		} else {
			rm = new ResponseMessage(rc);
		}

		final ResponseMessage rm1=rm;
		int saxcode=hc.toSAXHandler(new SaxHandler(rm)
				{
					@Override
					public void startElement(String uri, String localName, String qName,
							Attributes attributes) throws SAXException 
					{
						text.delete(0, text.length());
						if (localName.equals("res")) 
						{
							responseMessage.setResult(attributes);
						}
						super.startElement(uri, localName, qName, attributes);
					}
					
					@Override
					public void characters(char[] ch, int start, int length)
							throws SAXException {
							super.characters(ch, start, length);
					}

					@Override
					public void endElement(String uri, String localName, String qName)
							throws SAXException {
						if(localName.equals("message"))
						{
							rm1.setMessage(text.toString());
						}
					}	
				});
		
		if(saxcode==HttpClient.SAX_OK)
			return rm;
		else 
			return null;
	}
}
