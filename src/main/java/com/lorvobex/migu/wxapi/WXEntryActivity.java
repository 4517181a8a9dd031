/*
 * Receives intents from WeChat and passes them to Manager.wxApi.handleIntent, which calls back
 * onReq or onResp on this activity. Another component can register in the static eventHandler to
 * take over both callbacks; when it is set, the local handling is skipped. Either way the activity
 * finishes after each callback, so it never stays on screen.
 */
package com.lorvobex.migu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.activity.HomeActivity;

/**
 * 微信的启动页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public final static int WHAT_WX_RESPONSE = 2048;
	/**
	 * Static, so it outlives this activity; whatever is set here handles all later WeChat requests
	 * and responses until it is replaced with null.
	 */
	public static IWXAPIEventHandler eventHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Manager.wxApi.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		if(WXEntryActivity.eventHandler != null){
			WXEntryActivity.eventHandler.onReq(req);
		}else{
			switch (req.getType()) {
			case 4: // 微信展示消息请求
				ShowMessageFromWX.Req showMessageFromWxReq = (ShowMessageFromWX.Req)req;
				WXMediaMessage wxMsg = showMessageFromWxReq.message;
				WXMediaMessage.IMediaObject mediaObject = wxMsg.mediaObject;
				// 7: 应用扩展数据对象
				if(mediaObject != null && mediaObject.type() == WXMediaMessage.IMediaObject.TYPE_APPDATA){
					//解析外投参数
					WXAppExtendObject obj = (WXAppExtendObject) mediaObject;
					String wxExtInfo = obj.extInfo;
					if(wxExtInfo != null){
						// With the main activity alive, HomeActivity is brought forward with the
						// extra info and the activities above it cleared; otherwise the extra info
						// is parsed as a URI and opened with a view intent.
						Activity activity = XbApplication.getMainActivity();
						Intent i;
						if(activity != null){
							i = new Intent(activity, HomeActivity.class);
							if(wxExtInfo != null){
								i.putExtra("HomeActivity.extInfo", wxExtInfo);
							}
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}else{
							i = new Intent(Intent.ACTION_VIEW, Uri.parse(wxExtInfo));
						}
						startActivity(i);
					}
				}
				break;
			default:
				break;
			}
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if(WXEntryActivity.eventHandler != null){
			WXEntryActivity.eventHandler.onResp(resp);
		}else{
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				break;
			default:
				break;
			}
		}
		finish();
	}

}
