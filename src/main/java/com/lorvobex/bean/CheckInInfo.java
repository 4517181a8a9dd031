/*
 * Runs the startup check-in request and holds the server's reply: update instructions, ids, price
 * type, sign-in golds, dialog and ad text. initWithSax posts device details, then streams the XML
 * reply through an anonymous SAX handler that fills these fields. The handler also writes shared
 * state: the identity's member list, the account's icon detail, the image URL prefix, the
 * first-dialog bean and HomeActivity's ad bean. The result is a ResponseMessage, or null when the
 * status is not 200 or parsing fails.
 */
package com.lorvobex.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.google.gson.Gson;
import com.lorvobex.common.Constant;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.common.Version;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.migu.bean.FirstDialogBean;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CheckInInfo {
	
	// 版本更新方式
	public final static int UPDATE_NONE		= 0;
	/**
	 * Set from the "update" element: 1 allows "file" and "data" entries, 2 and 3 allow the
	 * "package" URL, and any value above 0 allows "info".
	 */
	public final static int UPDATE_DATA		= 1;
	public final static int UPDATE_PACKAGE	= 2;
	public final static int FORCE_UPDATE_PACKAGE	= 3;
	
	public final static int PRICE_NORMAL	= 0;
	public final static int PRICE_FREE		= 1;
	
	// 支付类型
	public final static int PAYTYPE_NORMAL  = 0;
	public final static int PAYTYPE_FREE	= 1;
	public final static int PAYTYPE_APPLE	= 2;
	public final static int PAYTYPE_MM		= 3;
	public final static int PAYTYPE_DIY		= 4;
	public final static int PAYTYPE_UNIONPAY= 5;
	public final static int PAYTYPE_ACT		= 6;	// 活动
	public final static int PAYTYPE_RDO		= 7;
	public final static int PAYTYPE_MIGUPAY= 8;
	
	public AdBean mAdBean;
	
	public int city;
	public String info;
	public Version version;
	public int needUpdate = UPDATE_NONE;		// 升级标志
	public String packageUrl = null;			// 升级包地址
	public ArrayList<UpdateFile> updateFiles = new ArrayList<UpdateFile>();	// 更新的文件
	public ArrayList<NameValuePair> updateData = new ArrayList<NameValuePair>();	// 需要更新的数据
	
	public String bootADInfo = null;			// 启动广告信息
	
	public String firstDialogInfo	= null;
	
	public long uid;		//设备号
	public int mid;
	public int price = Constant.pricetype;			//计价方式
	
	/**
	 * Stays -1 when no "gift" element arrives or its text does not parse.
	 */
	public int giftId = -1;
	public boolean needUnbind = false;
	
	public int signInGolds = 0;					//每日签到领取的金币
	public String signin_gold_prompt = null;		//  签到提示
	
	public int noticeId;
	
	public ResponseMessage initWithSax() {
		HttpClient client = Manager.getClientNew();
		
		// Stays 0 if the model cannot be URL-encoded, which then makes the method return null.
		int status = 0;
		
		try {
			Identify id = Manager.getIdentify();
			status = client.methodPost(Constant.SERVER_URL_INIT,
				new NameValuePair("model", URLEncoder.encode(id.getModel(), "UTF-8")),
				new NameValuePair("os", id.getOs()),
				new NameValuePair("loc", id.getLanguage()),
				new NameValuePair("apn", id.getApn()),
				new NameValuePair("scr", DisplayHelper.scr));
			
			// Cleared before parsing; it is set again only if the reply carries a "getPackage"
			// element.
			HomeActivity.mAdBean = null;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		ResponseMessage result = new ResponseMessage(status);
		
		// 只有请求成功时才解析返回的 XML
		if (status != 200 || client.toSAXHandler(new SaxHandler(result) {
			
			@Override
			public void startElement(String uri, String localName,
					String qname, Attributes attr) throws SAXException {
				// Clearing the text at each opening tag means endElement sees only the text after
				// the latest opening tag.
				text.delete(0, text.length());
				
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
					uid = responseMessage.getUid();
				} else if (localName.equals("update")) {
					version = new Version();
					version.setVersionId(StringUtil.toInt(attr.getValue("versionId"), 0));
					version.setVersionName(attr.getValue("versionName"));
					version.setVersionCode(StringUtil.toInt(attr.getValue("versionCode"), 0));
					version.setVersionMini(StringUtil.toLong(attr.getValue("versionMini"), 0L));
					needUpdate = StringUtil.toInt(attr.getValue("needUpdate"), 0);
				} else if (localName.equals("package")) {
					// These update branches depend on needUpdate, so "package", "file", "data" and
					// "info" count only when they come after "update" in the reply.
					if ((needUpdate == UPDATE_PACKAGE) || needUpdate == FORCE_UPDATE_PACKAGE)
					packageUrl = attr.getValue(0);
				} else if (localName.equals("file")) {
					if (needUpdate == UPDATE_DATA) {
						// Lists are appended to and never cleared here, so a second call on the
						// same object adds to earlier entries.
						updateFiles.add(new UpdateFile(attr.getValue("src"), attr.getValue("dst")));
					}
				} else if (localName.equals("data")) {
					if (needUpdate == UPDATE_DATA) {
						updateData.add(new NameValuePair(attr.getValue("name"), attr.getValue("value")));
					}
				}
			}

			@Override
			public void endElement(String uri, String localName, String qname)
					throws SAXException {
				if (localName.equals("info") && (needUpdate > UPDATE_NONE)) {
					info = text.toString();
				} else if (localName.equals("res")) {
				} else if (localName.equals("message")) {
					responseMessage.setMessage(text.toString());
				} else if (localName.equals("mid")) {
					mid = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("city")) {
					city = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("noticeId")) {
					noticeId = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("price")) {
					// Parse failure gives PRICE_NORMAL instead of the Constant.pricetype start
					// value.
					price = StringUtil.toInt(text.toString(), PRICE_NORMAL);
				} else if (localName.equals("gift")) {
					giftId = StringUtil.toInt(text.toString(), -1);
				} else if (localName.equals("members")) {
					Manager.getIdentify().setMemberList(text.toString());
				} else if (localName.equals("unbind")) {
					// True only when the text parses to 1.
					needUnbind = StringUtil.toInt(text.toString(), 0) == 1;
				} else if (localName.equals("icon")) {
					Manager.accountInfo.setUserIconDetail(text.toString());
				} else if (localName.equals("signInGolds")) {
					signInGolds = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("signin_gold_prompt")) {
					signin_gold_prompt = text.toString();
				} else if (localName.equals("cdn")) {
					// An empty "cdn" keeps the current image prefix.
					if (text.length() > 0) {
						XbResource.IMG_URL_PREFIX = text.toString();
					}
				} else if (localName.equals("dialog")) {
					firstDialogInfo = text.toString();
					if (firstDialogInfo != null) {
						FirstDialogBean bean = FirstDialogBean.getInstance();
						bean.dealDialogInfo(firstDialogInfo);
						Constant.firstDialogBean = bean;
					}
				} else if (localName.equals("ad")) {
					bootADInfo = text.toString();
				} else if (localName.equals("getPackage")) {
					Gson gson =new Gson();
					
					// Rewrites "k=v" pairs into a JSON object for Gson, so "a=1,b=2" becomes
					// {"a":"1","b":"2"}.
					String ad = text.toString().replace("=", "\":\"");
					ad = ad.replace(",", "\",\"");
					StringBuilder adBuilder = new StringBuilder();
					adBuilder.append("{\"" + ad + "\"}");
					mAdBean = new AdBean();
					mAdBean = gson.fromJson(adBuilder.toString(), AdBean.class);
					HomeActivity.mAdBean = mAdBean;
					
				}
			}
			
		}) != HttpClient.SAX_OK) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Holds the bean from the latest reply that carried "getPackage"; it is not cleared between
	 * calls.
	 */
	public AdBean getAdBean() {
		return mAdBean;
	}
}
