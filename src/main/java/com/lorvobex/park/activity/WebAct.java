/*
 * Hosts a web page in an XbWebView configured from intent extras, and links the page's JavaScript
 * to native purchase, registration and media-pick flows. WebJsObject methods run on the page's
 * bridge thread. They post messages either to the web view's own handler (to show action bars,
 * option menus, message boxes or title colors) or to this activity's ActionHandler, which runs
 * payment, registration and pickers on the main thread. Button taps come back through onAction,
 * which reads the member id and prices or the Product that an earlier buyMember or buyGoods call
 * stored in fields. The shipping order form and the login prompt temporarily replace the content
 * view, and contentViewType records which view is showing so the back key can return to the page.
 * Picked files, images and videos return through onActivityResult and are handed to the page's
 * upload callbacks or to a JavaScript function.
 */
package com.lorvobex.park.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.alipay.AlipayHandler;
import com.lorvobex.alipay.PayUtils;
import com.lorvobex.alipay.Product;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbUtils;
import com.lorvobex.migu.R;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.TitleBarView.TitleBarListener;
import com.lorvobex.ui.XbBuyViewInfo;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.XbMessageBox;
import com.lorvobex.ui.XbMessageInfo;
import com.lorvobex.ui.XbWebView;
import com.lorvobex.util.ExternalLinkUtils;
import com.lorvobex.util.MediaUtility;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAct extends BaseActivity implements XbWebView.XbWebViewListener {
	/**
	 * Intent extra key for the animation code that finish(int) uses on back and after a successful
	 * membership payment.
	 */
	public static final String WEB_INTENT_TAG_FINISHANI="finishAni";
	
	/**
	 * Action ids reported by the web view to onAction; the JavaScript buy methods put them into
	 * XbBuyViewInfo slots so that a tapped button maps back to one of these cases.
	 */
	public static final int
		WEB_ACTION_OPTION_CONFIRM = 0,
		WEB_ACTION_READ_BOOK = 1,
		WEB_ACTION_BUY_BOOK = 2,
		WEB_ACTION_BUY_GOODS = 5,
		WEB_ACTION_BUY_GOODS_VIP=6,
		WEB_ACTION_BUY_MEMBER_MONTH=7,
		WEB_ACTION_RENEWAL_MEMBER_MONTH=8,
		WEB_ACTION_BUY_MEMBER_YEAR=9,
		WEB_ACTION_RENEWAL_MEMBER_YEAR=10;
	/**
	 * Flag from the last xingbook URL; only 'b' makes the option confirm in onAction open the
	 * book.
	 */
	private char currentXingbookAction = 'b';
	/**
	 * Both prices are in cents, set together with memberId by WebJsObject.buyMember; pay divides
	 * by 100, so 1800 becomes 18.0.
	 */
	private int memberMPrice;//会员月单价
	private int memberYPrice;//会员年单价
	/**
	 * Stays 0 until the page calls buyMember with a nonzero id, and onAction ignores every member
	 * purchase action while it is not positive.
	 */
	private int memberId;//会员Id
	/**
	 * Set by WebJsObject.buyGoods; the order form's submit button reads its subject, prices and
	 * id, so a goods action has to come after a buyGoods call.
	 */
	private Product product;
	/**
	 * Pending book id from onXingbookUrl, cleared after the option confirm is handled so a second
	 * confirm does nothing.
	 */
	private String currentXingbookId = null;
	/**
	 * Result of the shelf lookup for flag 'b'; picks the option menu label.
	 */
	private boolean currentXingbookExist = false;
	private XbWebView webView;
	private String title;
	private int titleColor;
	/**
	 * Animation code for finish(int); stays 0 unless the intent carries WEB_INTENT_TAG_FINISHANI.
	 */
	private int finishAni = 0;
	/**
	 * ActionHandler starts the image picker with this code; onActivityResult uses it to route the
	 * picked image.
	 */
	public static final int REQUEST_CODE_ALBUM = 2001;
	/**
	 * Despite the name, this code is used for the video chooser started by MSG_WHAT_VEDIOUPDATE.
	 */
	public static final int REQUEST_CODE_CAMERA = 2002;
	private  static final int SIZE_LIMIT = 600; // 上传图片缩放的目标边长(像素)
	private  static final String PHOTO_TYPE_FILTER = "image/*"; // 选择图片时的类型过滤
	private  static final String VEDIO_TYPE_FILTER = "video/*"; // 选择视频时的类型过滤
	/**
	 * Created on first use and reused; it cannot be cancelled, so only dismissProgressDialog hides
	 * it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Created with the activity and handed to XbWebView in onCreate; WebJsObject posts to it so
	 * that payment and navigation run on the main thread.
	 */
	private ActionHandler actionHandler = new ActionHandler(this);
	@Override
	protected void onResume() {
		// The message box is rebuilt against this activity on every resume; all payment result
		// dialogs are shown through webView.msgBox.
		webView.msgBox = XbMessageBox.build(webView, this);
		super.onResume();
		if (webView != null) {
			webView.webView.onResume();
			// When the page showing is the gift package list, it is reloaded as MYGIFT with the
			// current ad state as a query parameter; without an ad bean the page cannot be rebuilt
			// and the activity closes.
			if(webView.webView.getUrl() !=null && webView.webView.getUrl().contains("webnews/mypkgs")){
				if (HomeActivity.mAdBean != null) {
					webView.webView.loadUrl(Constant.MYGIFT + "?"
							+ "state=" + HomeActivity.mAdBean.getState());
				}else {
					this.finish();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// The page's timers and media are paused after the superclass call, mirroring onResume.
		super.onPause();
		if (webView != null)
			webView.webView.onPause();
	}
	
	@Override
	public String getTongjiPageName(){
		return "网页";
	}

	/**
	 * Reads every setting from intent extras, builds the web view with this activity as its
	 * listener and the shared actionHandler, then loads the URL before making the web view the
	 * content view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The title color falls back to a fixed default when the extra is absent; the same value
		// is passed on to member pages opened from onAction.
		titleColor = intent.getIntExtra("titleColor", -11505755);
		title = intent.getStringExtra("title");
		String webLoad = intent.getStringExtra("url");
		String optionTitle = null, optionUrl = null;
		// The option URL is read only when an option title is present, so both stay null
		// otherwise.
		if(intent.hasExtra("optionTitle")){
			optionTitle = intent.getStringExtra("optionTitle");
			optionUrl = intent.getStringExtra("optionUrl");
		}
		ExternalLinkUtils linkUtils = null;
		if(intent.hasExtra("linkUtils")){
			linkUtils = (ExternalLinkUtils) intent.getSerializableExtra("linkUtils");
		}
		if(intent.hasExtra(WEB_INTENT_TAG_FINISHANI)){
			finishAni = intent.getIntExtra(WEB_INTENT_TAG_FINISHANI, 0);
		}
		// Resize mode shrinks the layout when the keyboard opens, which keeps the order form's
		// fields reachable; the keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		webView = new XbWebView(this, this, titleColor, title, webLoad, optionTitle, optionUrl, linkUtils, this,actionHandler);
		// Without the jsEnabled extra no WebJsObject is attached, so the page can reach none of
		// the purchase or picker methods below.
		if(intent.getBooleanExtra("jsEnabled", false))
			webView.setJsObject(new WebJsObject(this, webView));
		// History is used by default, and the page's own title is used only when requested.
		webView.useHistory = intent.getBooleanExtra("useHistory", true);
		webView.usePageTitle = intent.getBooleanExtra("usePageTitle", false);
		Log.i("WebAct", "webLoad = " + webLoad);
		webView.loadUrl();
		setContentView(webView);
	}

	@Override
	public void onBack() {
		// Closes with the animation code taken from the intent, or 0.
		finish(finishAni);
	}

	@Override
	public void onAction(int action_id) {
		// Member cases need memberId from an earlier buyMember call, and goods cases need product
		// from buyGoods.
		switch(action_id) {
		case WEB_ACTION_OPTION_CONFIRM:
			// The pending id is cleared for any flag, but only flag 'b' starts OpenBookAct with
			// the book id and the store flag.
			if(currentXingbookId != null) {
				if(currentXingbookAction == 'b') {
					Intent intent = new Intent(this, OpenBookAct.class);
					intent.putExtra("com.lorvobex.park.BOOK_ID", currentXingbookId);
					intent.putExtra("com.lorvobex.park.TO_STORE", true);
					startActivity(intent, ANITYPE_SLIDE_LTOR);
				}
				currentXingbookId = null;
			}
			break;
		case WEB_ACTION_READ_BOOK://暂时用不到
			break;
		case WEB_ACTION_BUY_GOODS:
			ShowOrderLayout(false);
			break;
		case WEB_ACTION_BUY_GOODS_VIP:
			// A VIP purchase needs membership in any of Constant.MEMBERIDS; non-members get a new
			// WebAct on the first member page, with JavaScript enabled so that page can call
			// buyMember.
			boolean isReg=Manager.getIdentify().isSuchMember(Constant.MEMBERIDS);
			if (isReg) {
				ShowOrderLayout(true);
			}else{
				Intent intent = new Intent(this,WebAct.class);
				intent.putExtra("title","会员");
				// Builds SERVER_URL_PREFIX + "member/" + first member id + ".html".
				StringBuilder sb=new StringBuilder(Constant.SERVER_URL_PREFIX);
					sb.append("member/");
					sb.append(Constant.MEMBERIDS[0]);
					sb.append(".html");
				intent.putExtra("url",sb.toString());
				intent.putExtra("titleColor",titleColor);
				intent.putExtra("jsEnabled", true);
				startActivity(intent);
			}
			break;
		case WEB_ACTION_BUY_MEMBER_MONTH://月会员购买
			// The four member cases differ only in the (isRenewal, isYearMember) pair passed to
			// buyMember.
			if (memberId>0) {
				buyMember(false,false);
			}
			
			break;
		case WEB_ACTION_RENEWAL_MEMBER_MONTH://月会员续费
			if (memberId>0) {
				buyMember(true,false);
			}
			
			break;
		case WEB_ACTION_BUY_MEMBER_YEAR://年会员购买
			if (memberId>0) {
				buyMember(false,true);
			}
			
			break;
		case WEB_ACTION_RENEWAL_MEMBER_YEAR://年会员续费
			if (memberId>0) {
				buyMember(true,true);
			}
			
			break;
		case WEB_ACTION_BUY_BOOK: break;
		}
	}
	
	@Override
	public void openOutUrl(String url) {
		// Hands the URL to whichever activity handles ACTION_VIEW for it, such as a browser.
		Intent intent = new Intent();        
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(url);   
		intent.setData(content_url);  
		startActivity(intent);
	}

	@Override
	public void onXingbookUrl(char flag, String xingbookId) {
		// The flag and id are stored before branching so that a later option confirm in onAction
		// can act on them.
		currentXingbookAction = flag;
		currentXingbookId = xingbookId;
		switch(flag) {
		case 'a':
			// For flag 'a' the id is used as an app package id on a market details page; a toast
			// appears when no store app can take the intent.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + xingbookId));   
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			}catch (ActivityNotFoundException e) {    
				Toast.makeText(this, "没有安装有效的应用商店哦~", Toast.LENGTH_SHORT).show();
			}    
			break;
		case 'b':
			// For flag 'b' the shelf database decides whether the option menu offers reading now
			// or buying at the story bookstore; other flags are only stored.
			currentXingbookExist = Manager.getInstance().getDatabaseHelper().isShelfBookInfoExistInDB(currentXingbookId);
			if(currentXingbookExist) { 
				webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWOPTIONMENU, "立即阅读").sendToTarget();
			} else {
				webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWOPTIONMENU, "到故事书店购买").sendToTarget();
			}
			break;
		}
	}

	@Override
	public void onMessageBox(int msgBoxWhat) {
		// Positive codes become the activity result; zero or negative codes close with the default
		// result.
		if(msgBoxWhat > 0)
			setResult(msgBoxWhat);
		finish();
	}


	/**
	 * Uses the string resource only when message is null; an already showing dialog just gets its
	 * text replaced instead of being shown twice.
	 */
	private void showProgressDialog(String message,int messResId){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		
		progressDialog.setMessage(message == null ? getString(messResId) : message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void dismissProgressDialog(){
		// Does nothing when the dialog was never created or is already hidden, which lets
		// onDestroy call it unconditionally.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Year purchases use memberYPrice and outtrade type 1, month purchases memberMPrice and type
	 * 3; for example, a year renewal pays memberYPrice with subject "会员续费" and the titles "续费成功"
	 * and "续费失败".
	 */
	private void buyMember(boolean isRenewal,boolean isYearMember) {
		String subject = isRenewal ? "会员续费" : "会员购买";
		String body;
		if(isYearMember)
			body="故事乐园会员资格(年)";
		else
			body="故事乐园会员资格(月)";
		pay(subject,body,isYearMember?memberYPrice:memberMPrice,
				isYearMember?1:3,memberId, 0, isRenewal ? "续费成功" : "购买成功", isRenewal ? "续费失败" : "购买失败");
	}
	
	/**
	 * Converts cents to yuan for the Alipay helper (1800 becomes 18.0) and maps its callbacks onto
	 * this activity's progress dialog, message boxes and login prompt.
	 */
	private void pay(String subject,String body,int price,int outtradeType,int memberId,int goodsId,final String succeedTitle,final String failedTitle) {
		PayUtils.PayByAlipay(this, Manager.getIdentify().getUid(), subject,
				body, price / 100f, outtradeType, new AlipayHandler() {
			@Override
			public void onStartOutTrade() {
				showProgressDialog(null, R.string.recharge_getouttrade);
			}

			@Override
			public void onSignOK(String orderid, String subject, String fee) {
				// Only a successful signature ends the activity: the box's button sets result 1
				// and finishes with the intent's animation.
				webView.msgBox.showMessageBox(succeedTitle, subject, "我知道了", null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(1);
						finish(finishAni);
					}
				}, null, false, false);
			}

			@Override
			public void onSignError(String errormessage) {
				webView.msgBox.showMessageBox(failedTitle, errormessage, "我知道了", null, null, null, false, false);
			}

			@Override
			public void onPayError(String error) {
				webView.msgBox.showMessageBox("支付失败", error, "我知道了", null, null, null, false, false);
			}

			@Override
			public void onEndOutTrade() {
				dismissProgressDialog();
			}

			@Override
			public void onOutTradeNoLogin() {
				// When the trade needs a login, the page is replaced by the login prompt layout.
				ShowOuttradeLoginInfo();
			}
		},memberId , null, null);
	}


	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so its window is not left
		// attached to a destroyed activity.
		dismissProgressDialog();
		super.onDestroy();
		if(webView != null) {
			// Child views are removed before the inner WebView is destroyed, which happens after
			// the superclass call.
			webView.removeAllViews();
            webView.webView.destroy();
		}
    }

	/**
	 * Built on first use and kept for the activity's lifetime, so the order form's fields keep
	 * their text between showings.
	 */
	private XbLayout orderLayout, loginLayout;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: on the page it goes to the web view, and on the login or order
		// overlay it returns to the page; other keys return false without reaching the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(contentViewType == CONTENT_VIEW_NORMAL)
				webView.onBackKeyDown();//交由网页处理返回键
			else {
				contentViewType = CONTENT_VIEW_NORMAL;
				setContentView(webView);
			}
			return true;
		} else {
			return false;
		}
	}

	private EditText nameEdit, addressEdit, mdnEdit, postcodeEdit;

	/**
	 * Instance fields used as view-state constants; contentViewType holds one of them.
	 */
	private int CONTENT_VIEW_NORMAL = 0;
	private int CONTENT_VIEW_LOGIN = 1;
	private int CONTENT_VIEW_ORDER = 2;
	private int contentViewType = CONTENT_VIEW_NORMAL;
	/**
	 * Builds the login prompt once and then only shows it; buttons with ids 2 and 3 are told apart
	 * inside the shared click listener.
	 */
	private void ShowOuttradeLoginInfo() {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 2 starts LoginAct and id 3 only returns; both restore the page as the content
				// view.
				switch (v.getId()) {
					case 2:
						Intent intent = new Intent(WebAct.this, LoginAct.class);
						startActivity(intent);
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
						return;
					case 3:
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
						return;
					default:
						return;
				}
			}
		};
		if (loginLayout == null) {
			loginLayout = new XbLayout(this);
			loginLayout.setBackgroundColor(-657931);
			loginLayout.setScrollContainer(true);
			loginLayout.setVerticalScrollBarEnabled(true);
			TitleBarView titleBar=new TitleBarView(this,new TitleBarListener() {
				@Override
				public void onTitleBarClicked(int button_index) {
					// Any title bar button other than the option button returns to the page.
					if (button_index != TitleBarView.ACTION_OPTION) {
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
					}
				}
			});
			titleBar.setTitle("您还没有登录");
			titleBar.setBackgroundColor(-11505755);
			titleBar.layout(0, 0,Manager.getScreenWidth(this), TitleBarView.height);
			loginLayout.addView(titleBar);
			// Positions are absolute pixels from the UI scale. With scale 1.5 on a 1920 px screen,
			// height is 150 and margin 30, so the text ends at 1920-300-60 = 1560, the login
			// button spans 1560 to 1710 and the back button 1740 to 1890.
			float scale = Manager.getUiScaleX(this);
			int height = Math.round(100.0f * scale);
			int margin = Math.round(20.0f * scale);
			int top = TitleBarView.height + margin;
			int right = Manager.getScreenWidth(this) - margin;
			int bottom = (Manager.getScreenHeight(this) - (height * 2)) - (margin * 2);
			TextView info = new TextView(this);
			info.setText("为了您的财产安全，请您登录之后再执行该操作。");
			info.setWidth(right - margin);
			info.setHeight(bottom - top);
			info.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			info.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			info.setTextColor(-10066330);
			info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * scale);
			info.layout(margin, top, right, bottom);
			loginLayout.addView(info);
			top = bottom;
			bottom += height;
			XbLabelView registerBtn = new XbLabelView(this);
			registerBtn.setOnClickListener(clickListener);
			registerBtn.setId(2);
			registerBtn.roundCornerSize = 10.0f;
			registerBtn.text = "立即登录";
			registerBtn.textSize = 46.0f * scale;
			registerBtn.textColor = -1;
			registerBtn.optionText = null;
			registerBtn.bgColor = -9646009;
			registerBtn.textGravity = Gravity.CENTER;
			registerBtn.setBorder(0, 1, 1, 1, 1);
			registerBtn.padding = 0;
			registerBtn.setHilighted(-16750900);
			registerBtn.layout(margin, top, right, bottom);
			loginLayout.addView(registerBtn);
			top = bottom + margin;
			bottom = top + height;
			// The clone gets id 3 so the shared listener treats it as the back button.
			XbLabelView closeBtn = registerBtn.clone();
			closeBtn.setOnClickListener(clickListener);
			closeBtn.setId(3);
			closeBtn.text = "返回";
			closeBtn.bgColor = -13382605;
			closeBtn.layout(margin, top, right, bottom);
			loginLayout.addView(closeBtn);
		}
		contentViewType = CONTENT_VIEW_LOGIN;
		setContentView(loginLayout);
	}
	/**
	 * isVIP selects the product's VIP price or its normal price at submit time; the same listener
	 * serves both taps on the form's background and the submit button.
	 */
	private  void ShowOrderLayout(final boolean isVIP) {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the background only hides the keyboard; any other view using this
				// listener is the submit button.
				if (v == orderLayout) {
					Manager.hideImm(WebAct.this);
				} else {
					String name = nameEdit.getText().toString();
					String addr = addressEdit.getText().toString();
					String mdn = mdnEdit.getText().toString();
					String postcode = postcodeEdit.getText().toString();
					String error = null;
					// Checks run in order and stop at the first failure: a one-character name such
					// as "李" is rejected, while the postcode is never checked.
					if (name == null || "".equals(name)) {
						error = "请填写姓名";
					} else if (name.length() < 2) {
						error = "请填写正确的姓名";
					} else if (addr == null || "".equals(addr)) {
						error = "请填写收货地址";
					} else if (!XbUtils.isMobileNO(mdn)) {
						error = "请填写正确的手机号";
					}
					if (error != null) {
						Toast.makeText(WebAct.this, error, Toast.LENGTH_SHORT).show();
					} else {
						// The page is restored before paying, so the progress dialog and result
						// boxes appear over it.
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
						// Stored as a JSON-like string with unquoted keys, which org.json accepts
						// when the form is prefilled later.
						final String shippingAddress ="{name:\""+name+"\",addr:\""+addr+"\",mdn:\""+mdn+"\",postcode:\""+postcode+"\"}";
						Manager.getIdentify().setShippingAddress(shippingAddress);
						// Goods use outtrade type 2 and member id -1, and pass the product id and
						// the shipping address to the payment helper.
						PayUtils.PayByAlipay(WebAct.this, Manager.getIdentify().getUid(),
								product.subject, product.subject, isVIP ? product.vipPrice : product.price, 2, new AlipayHandler() {
					@Override
					public void onStartOutTrade() {
						showProgressDialog(null, R.string.recharge_getouttrade);
					}

							@Override
							public void onSignOK(String orderid, String subject, String fee) {
								String text="<p><font color=\"#ffffff\">空格</font>" + subject + "购买成功！</p>请等待发货\n客服电话：400-000-0000<font color=\"#ffffff\">空格</font>QQ：10000000";
								webView.msgBox.showMessageBox("支付成功", text, "我知道了", null, null, null, false, false);
							}

							@Override
							public void onSignError(String errormessage) {
								webView.msgBox.showMessageBox("支付失败", "<font color=\"#cc6666\">" + errormessage + "</font>", "我知道了", null, null, null, false, false);
							}

							@Override
							public void onPayError(String error) {
								webView.msgBox.showMessageBox("支付异常", "<font color=\"#cc6666\">" + error + "</font>", "确定", null, null, null, false, false);
							}

							@Override
							public void onEndOutTrade() {
								dismissProgressDialog();
							}

							@Override
							public void onOutTradeNoLogin() {
								ShowOuttradeLoginInfo();
							}
						}, -1, product.id, shippingAddress);
					}
				}
			}
		};

		// Rows are laid out top to bottom with absolute positions: name (one height), address
		// (three heights), phone, postcode, a hint line of 0.8 height, then the submit button
		// after two margins.
		if (orderLayout == null) {
			orderLayout = new XbLayout(this);
			orderLayout.setBackgroundColor(-657931);
			orderLayout.setScrollContainer(true);
			orderLayout.setOnClickListener(clickListener);
			orderLayout.setVerticalScrollBarEnabled(true);
			TitleBarView titleBar=new TitleBarView(this,new TitleBarListener() {
				@Override
				public void onTitleBarClicked(int button_index) {
					if (button_index != TitleBarView.ACTION_OPTION) {
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
					}
				}
			});
			titleBar.title = "信息确认";
			titleBar.setBackgroundColor(-11505755);
			titleBar.layout(0, 0,Manager.getScreenWidth(this), TitleBarView.height);
			orderLayout.addView(titleBar);
			int left;
			float scale = Manager.getUiScaleX(this);
			int height = Math.round(100.0f * scale);
			int margin = Math.round(20.0f * scale);
			int top = TitleBarView.height + margin;
			int right = Manager.getScreenWidth(this) - margin;
			int tPadding = Math.round(20.0f * scale);
			XbLabelView nameBtn = new XbLabelView(this);
			nameBtn.text = "姓名";
			nameBtn.textSize = 46.0f * scale;
			nameBtn.textColor = -10066330;
			nameBtn.optionText = "*";
			nameBtn.optionTextSize = 36.0f * scale;
			nameBtn.optionTextColor = -65536;
			nameBtn.bgColor = -1;
			nameBtn.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			nameBtn.setBorder(-7829368, 1, 1, 1, 0);
			nameBtn.padding = tPadding;
			nameBtn.layout(margin, top, right, top + height);
			orderLayout.addView(nameBtn);
			// 输入框位于标签文字右侧
			left = tPadding * 2 + margin + Math.round(nameBtn.getTextWidth());
			// With scale 1.5 on a 1080 px screen, right is 1050 and editRight 1020; a 120 px label
			// text gives left = 30*2 + 30 + 120 = 210.
			int editRight = right - tPadding;
			nameEdit = new EditText(this);
			nameEdit.setWidth(editRight - left);
			nameEdit.setHeight(height);
			nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * scale);
			nameEdit.setTextColor(-10830858);
			nameEdit.setHint("请填写真实姓名");
			nameEdit.setSingleLine();
			nameEdit.setGravity(Gravity.CENTER_VERTICAL);
			nameEdit.setBackgroundResource(0);
			nameEdit.layout(left, top, editRight, top + height);
			orderLayout.addView(nameEdit);
			top += height;
			XbLabelView addrBtn = nameBtn.clone();
			addrBtn.text = "地址";
			addrBtn.layout(margin, top, right, top + height * 3);
			orderLayout.addView(addrBtn);
			left = tPadding * 2 + margin + Math.round(addrBtn.getTextWidth());
			addressEdit = new EditText(this);
			addressEdit.setWidth(editRight - left);
			addressEdit.setHeight(height);
			addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * scale);
			addressEdit.setTextColor(-10830858);
			addressEdit.setHint("请输入收货人详细地址");
			addressEdit.setMaxLines(5);
			addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			addressEdit.setGravity(Gravity.CENTER_VERTICAL);
			addressEdit.setBackgroundResource(0);
			addressEdit.layout(left, top, editRight, top + height * 3);
			orderLayout.addView(addressEdit);
			top += height * 3;
			XbLabelView mdnBtn = addrBtn.clone();
			mdnBtn.text = "手机";
			mdnBtn.layout(margin, top, right, top + height);
			orderLayout.addView(mdnBtn);
			left = tPadding * 2 + margin + Math.round(mdnBtn.getTextWidth());
			mdnEdit = new EditText(this);
			mdnEdit.setWidth(editRight - left);
			mdnEdit.setHeight(height);
			mdnEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * scale);
			mdnEdit.setTextColor(-10830858);
			mdnEdit.setHint("您的常用手机号");
			mdnEdit.setSingleLine();
			mdnEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			mdnEdit.setGravity(Gravity.CENTER_VERTICAL);
			mdnEdit.setBackgroundResource(0);
			mdnEdit.layout(left, top, editRight, top + height);
			orderLayout.addView(mdnEdit);
			top += height;
			XbLabelView postcodeBtn = addrBtn.clone();
			postcodeBtn.text = "邮编";
			postcodeBtn.optionText = null;
			postcodeBtn.setBorder(-7829368, 1, 1, 1, 1);
			postcodeBtn.layout(margin, top, right, top + height);
			orderLayout.addView(postcodeBtn);
			left = tPadding * 2 + margin + Math.round(postcodeBtn.getTextWidth());
			postcodeEdit = new EditText(this);
			postcodeEdit.setWidth(editRight - left);
			postcodeEdit.setHeight(height);
			postcodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * scale);
			postcodeEdit.setTextColor(-10830858);
			postcodeEdit.setHint("请填写正确的邮政编码");
			postcodeEdit.setSingleLine();
			postcodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			postcodeEdit.setGravity(Gravity.CENTER_VERTICAL);
			postcodeEdit.setBackgroundResource(0);
			postcodeEdit.layout(left, top, editRight, top + height);
			orderLayout.addView(postcodeEdit);
			top += height;
			XbLabelView infoBtn = new XbLabelView(this);
			infoBtn.text = "请输入完整后点击『提交订单』按钮";
			infoBtn.textSize = 36.8f * scale;
			infoBtn.textColor = -65536;
			infoBtn.textGravity = Gravity.CENTER;
			infoBtn.padding = tPadding;
			// The cast truncates; with top 1000 and height 150 the hint line ends at 1120.
			int infoBottom = (int) (top + height * 0.8f);
			infoBtn.layout(margin, top, right, infoBottom);
			orderLayout.addView(infoBtn);
			top = infoBottom + margin * 2;
			XbLabelView regBtn = nameBtn.clone();
			regBtn.setOnClickListener(clickListener);
			regBtn.roundCornerSize = 10.0f;
			regBtn.text = "提交订单";
			regBtn.textColor = -1;
			regBtn.optionText = null;
			regBtn.bgColor = -9646009;
			regBtn.textGravity = Gravity.CENTER;
			regBtn.setBorder(0, 1, 1, 1, 1);
			regBtn.padding = 0;
			regBtn.setHilighted(-16750900);
			regBtn.layout(margin, top, right, top + height);
			orderLayout.addView(regBtn);
		}
		// Each showing refills only the fields present in the stored address; a parse failure is
		// logged and the fields keep their earlier text.
		if (Manager.getIdentify().shippingAddress!=null) {
			JSONObject json;
			try {
				json = new JSONObject(Manager.getIdentify().shippingAddress);
				if (json.has("name")) {
					nameEdit.setText(json.getString("name"));
				}
				if (json.has("addr")) {
					addressEdit.setText(json.getString("addr"));
				}
				if (json.has("mdn")) {
					mdnEdit.setText(json.getString("mdn"));
				}
				if (json.has("postcode")) {
					postcodeEdit.setText(json.getString("postcode"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Recording the order state lets the back key and the title bar take the user back to the
		// page.
		contentViewType = CONTENT_VIEW_ORDER;
		setContentView(orderLayout);
	}



	//网页文件选择返回码
	public static final int FILECHOOSER_RESULTCODE = 11; //接受返回的图片
	//单个文件的选择回调
	private ValueCallback<Uri> mUploadMessage;
	//多个文件的选择回调
	private ValueCallback<Uri[]> mUploadCallbackAboveL;

	/**
	 * Routes three kinds of results: web file chooser uploads, album images sent to the page as
	 * Base64, and video URIs sent to the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == FILECHOOSER_RESULTCODE){
			// The pending upload callbacks are owned by the web view and fetched here; with
			// neither pending there is nothing to answer.
			mUploadMessage = webView.getmUploadMessage();
			mUploadCallbackAboveL = webView.getmUploadCallbackAboveL();
			if (null == mUploadMessage && null == mUploadCallbackAboveL) {return;}

			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

			if (mUploadCallbackAboveL != null) {
				onActivityResultAboveL(requestCode,resultCode,intent);
			} else if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(Uri.parse("file:///" + MediaUtility.getPath(this, result)));
				mUploadMessage = null;
			}

		}

		//选择图片
		if(requestCode == REQUEST_CODE_ALBUM){
			// Decodes in two passes: the first reads only the bounds, and the second decodes a
			// subsampled bitmap from a freshly opened stream.
			if(intent!=null){
				try {
					// 照片的原始资源地址
					Uri originalUri = intent.getData();
					// 使用ContentProvider通过URI获取原始图片
					ContentResolver resolver = this.getContentResolver();
					InputStream is = resolver.openInputStream(originalUri);
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					Rect padding = new Rect();
					Bitmap bitmap = BitmapFactory.decodeStream(is, padding, o);
					is.close();
					// 处理缩放
					int desWidth = SIZE_LIMIT;
					int desHeight = desWidth;
					// The short side becomes SIZE_LIMIT and the long side keeps the ratio:
					// 3000x4000 gives 600x800, and 4000x3000 gives 800x600.
					if (o.outHeight > o.outWidth) {
						desHeight = (desWidth * o.outHeight) / o.outWidth;
					} else {
						desWidth = (desHeight * o.outWidth) / o.outHeight;
					}
					o.inJustDecodeBounds = false;
					o.inPurgeable = true;
					o.inInputShareable = true;
					// For 3000x4000 this is 3000/600 = 5; the decoder may round it to a power of
					// two such as 4, giving 750x1000, which the check below scales to 600x800.
					// Images smaller than 600 px use 1.
					int inSampleSize = Math.min(o.outWidth, o.outHeight)/SIZE_LIMIT;
					if(inSampleSize < 1)
						inSampleSize = 1;
					o.inSampleSize = inSampleSize;
					o.outWidth = desWidth;
					o.outHeight = desHeight;
					is = resolver.openInputStream(originalUri);
					try {
						bitmap = BitmapFactory.decodeStream(is, padding, o);
					} finally {
						if (is != null) {
							is.close();
						}
					}
					if (bitmap != null && bitmap.getWidth() > desWidth) {
						bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);
					}
					// Newlines are removed so that the Base64 text fits inside the single-line
					// string literal of the javascript: URL that calls the page's success
					// callback.
					String base64 = ImAct.bitmapToBase64(bitmap);
					String notice = webView.getJscallbackSuccess();
					if(notice!=null&&base64!=null){
						webView.getWebveiw().loadUrl("javascript:" + notice + "(\""+base64.replace("\n","")+"\")");
					}
				} catch (Exception e) {
				}
			}
		}else if(requestCode == REQUEST_CODE_CAMERA){
			StringBuffer vedioString = new StringBuffer("123");
			if(intent != null){
				try {
					// 视频的原始资源地址
					Uri originalUri = intent.getData();
					// The chosen video's content URI string is passed to the same page callback;
					// any exception in either branch ends it without calling the page.
					String notice = webView.getJscallbackSuccess();
					if(notice!=null&&vedioString!=null){
						webView.getWebveiw().loadUrl("javascript:" + notice + "(\""+originalUri.toString()+"\")");
					}
				}catch (Exception e){

				}

			}
		}
	}

	//多文件选择结果回传
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// Builds the result for the multi-file callback: null when cancelled, every ClipData URI
		// for a multiple pick, and the single data URI when present, which replaces the ClipData
		// list.
		if (requestCode != FILECHOOSER_RESULTCODE
				|| mUploadCallbackAboveL == null) {
			return;
		}
		Uri[] results = null;
		//Check if response is positive
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
		}
		// The callback is answered every time, even with null, and then cleared; WebView will not
		// open another chooser while a callback is left unanswered.
		mUploadCallbackAboveL.onReceiveValue(results);
		mUploadCallbackAboveL = null;
		return;
	}
	/**
	 * Methods marked with JavascriptInterface are callable from the page and run on the WebView's
	 * bridge thread, which is why UI work is posted to a handler; buyMember and buyGoods also
	 * write the activity's purchase fields.
	 */
	public class WebJsObject {
		private Context context;
		private XbWebView webView;
		public WebJsObject(Context context, XbWebView webView) {
			this.context = context;
			this.webView = webView;
		}

		@JavascriptInterface
		public void back(boolean isClose) {
			// true closes the activity; false behaves like the title bar's back button.
			if(isClose)
				WebAct.this.onBack();
			else
				webView.onTitleBarClicked(TitleBarView.ACTION_BACK);
		}

		@JavascriptInterface
		public void showMsg(String title, String message, String btn1, String btn2, int action) {
			XbMessageInfo messageinfo = new XbMessageInfo();
			messageinfo.title = title;
			messageinfo.message = message;
			messageinfo.btn1Label = "".equals(btn1) ? null : btn1;
			messageinfo.btn2Label = "".equals(btn2) ? null : btn2;
			messageinfo.what = action;
			webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOW_MSGBOX, messageinfo).sendToTarget();
		}

		@JavascriptInterface
		public void findBook(String bookId) {
			// Null or "0" ids are ignored; otherwise the action bar's label and action depend on
			// whether the book is already on the shelf.
			if(bookId == null || bookId.equals("0")) return;
			if(Manager.getInstance().getDatabaseHelper().isShelfBookInfoExistInDB(bookId)) {
				webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWACTIONBAR, Color.RED, WEB_ACTION_READ_BOOK, "立即阅读").sendToTarget();
			} else {
				webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWACTIONBAR, Color.RED, WEB_ACTION_BUY_BOOK, "到故事书店购买").sendToTarget();
			}
		}

		@JavascriptInterface
		public long getSuberId() {
			// Returns the uid of the current identity.
			return Manager.getIdentify().getUid();
		}

		@JavascriptInterface
		public void buyMember(int MemberId,int memberYearPrice,int memberMonthPrice){
			if (MemberId==0) {
				return;
			}
			memberId=MemberId;
			memberYPrice = memberYearPrice;
			memberMPrice = memberMonthPrice;
			XbBuyViewInfo infos = new XbBuyViewInfo();
			StringBuilder text = new StringBuilder("￥");
			int smallPrice;
			smallPrice = memberYearPrice % 100;
			text.append(memberYearPrice / 100);
			if(smallPrice != 0) {
				text.append('.');
				if(smallPrice < 10)
					text.append('0').append(smallPrice);
				else
					text.append(smallPrice);
			}
			infos.rightVip = false;
			// Non-members get buy actions and members get renewal actions; the year offer goes in
			// the right slot and the month offer in the left.
			boolean isReg=Manager.getIdentify().isSuchMember(MemberId);
			if (!isReg) {
				infos.rightId = WEB_ACTION_BUY_MEMBER_YEAR;
				text.append("(年)购买");
				infos.rightText = text.toString();
			}else{
				infos.rightId = WEB_ACTION_RENEWAL_MEMBER_YEAR;
				text.append("(年)续费");
				infos.rightText = text.toString();
			}

			text = new StringBuilder("￥");
			smallPrice = memberMonthPrice % 100;
			text.append(memberMonthPrice / 100);
			if(smallPrice != 0) {
				text.append('.');
				if(smallPrice < 10)
					text.append('0').append(smallPrice);
				else
					text.append(smallPrice);
			}
			infos.leftVip = false;
			if (!isReg) {
				infos.leftId = WEB_ACTION_BUY_MEMBER_MONTH;
				text.append("(月)购买");
				infos.leftText = text.toString();
			}else{
				infos.leftId = WEB_ACTION_RENEWAL_MEMBER_MONTH;
				text.append("(月)续费");
				infos.leftText = text.toString();
			}
			// 7 is the same what code that buyGoods uses to send an XbBuyViewInfo to the web
			// view's handler.
			webView.actionHandler.obtainMessage(7, infos).sendToTarget();
		}

		@JavascriptInterface
		public void buyGoods(String goodsId,int goodsPrice,int goodsVipPrice,String title) {
			// Prices arrive in cents and are stored in yuan, for example 2990 as 29.9, with the
			// title used as both subject and body.
			product = new Product(title, title, goodsPrice/100f,goodsVipPrice/100f,goodsId);
			StringBuilder text = new StringBuilder();
			XbBuyViewInfo infos = new XbBuyViewInfo();
			// Members see one center button at the VIP price when it is positive, or otherwise at
			// the normal price.
			if(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)){
				if (goodsVipPrice > 0) {
					infos.centerId = WEB_ACTION_BUY_GOODS_VIP;
					infos.centerVip = true;
					text.delete(0, text.length());
					text.append("￥").append(goodsVipPrice / 100);//价格
					int smallPrice = goodsVipPrice % 100;//分
					if(smallPrice != 0) {//非整数价格需要处理
						text.append('.');
						if(smallPrice < 10)
							text.append('0').append(smallPrice);
						else
							text.append(smallPrice);
					}
					text.append("购买");
					infos.centerText = text.toString();
				} else {
					infos.centerId = WEB_ACTION_BUY_GOODS;
					infos.centerVip = false;
					text.delete(0, text.length());
					text.append("￥").append(goodsPrice / 100);//价格
					int smallPrice = goodsPrice % 100;//分
					if(smallPrice != 0) {//非整数价格需要处理
						text.append('.');
						if(smallPrice < 10)
							text.append('0').append(smallPrice);
						else
							text.append(smallPrice);
					}
					text.append("购买");
					infos.centerText = text.toString();
				}
			}else{
				// Non-members see one normal-price button when there is no distinct VIP price;
				// otherwise the VIP price is offered on the left and the normal price on the
				// right.
				if (goodsVipPrice <= 0||goodsVipPrice == goodsPrice) {
					infos.centerId = WEB_ACTION_BUY_GOODS;
					infos.centerVip = false;
					text.delete(0, text.length());
					text.append("￥").append(goodsPrice / 100);//价格
					int smallPrice = goodsPrice % 100;//分
					if(smallPrice != 0) {//非整数价格需要处理
						text.append('.');
						if(smallPrice < 10)
							text.append('0').append(smallPrice);
						else
							text.append(smallPrice);
					}
					text.append("购买");
					infos.centerText = text.toString();
				} else {
					infos.leftId = WEB_ACTION_BUY_GOODS_VIP;
					text.delete(0, text.length());
					text.append("￥").append(goodsVipPrice / 100);//价格
					int smallPrice = goodsVipPrice % 100;//分
					if(smallPrice != 0) {//非整数价格需要处理
						text.append('.');
						if(smallPrice < 10)
							text.append('0').append(smallPrice);
						else
							text.append(smallPrice);
					}
					text.append("购买");
					infos.leftText = text.toString();
					infos.leftVip = true;

					infos.rightId = WEB_ACTION_BUY_GOODS;
					text.delete(0, text.length());
					text.append("￥").append(goodsPrice / 100);//价格
					smallPrice = goodsPrice % 100;//分
					if(smallPrice != 0) {//非整数价格需要处理
						text.append('.');
						if(smallPrice < 10)
							text.append('0').append(smallPrice);
						else
							text.append(smallPrice);
					}
					text.append("购买");
					infos.rightText = text.toString();
					infos.rightVip = false;
				}
			}
			webView.actionHandler.obtainMessage(7, infos).sendToTarget();
		}
		
		@JavascriptInterface
		public void pay(String subject, String body, int price, int outtradeType, int memberId, int goodsId,
						String succeedTitle, String failedTitle) {
			// Packs the arguments into a PayInfo so that pay runs on the main thread through
			// ActionHandler.
			PayInfo info = new PayInfo();
			info.body = body;
			info.failedTitle = failedTitle;
			info.goodsId = goodsId;
			info.memberId = memberId;
			info.outtradeType = outtradeType;
			info.price = price;
			info.subject = subject;
			info.succeedTitle = succeedTitle;
			actionHandler.obtainMessage(ActionHandler.MSG_WHAT_PAY, info).sendToTarget();
		}

		@JavascriptInterface
		public void toReg() {
			// The handler opens registration and closes this page.
			actionHandler.obtainMessage(ActionHandler.MSG_WHAT_TOREG).sendToTarget();
		}

		@JavascriptInterface
		public void changeTitleColor(String color){
			// The color string is passed on unparsed; the web view's handler interprets it.
			webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_CHANGETITLECOLOR,color).sendToTarget();
		}
	}

	/**
	 * Carries one payment request from the bridge thread to ActionHandler as the message object.
	 */
	public class PayInfo {
		public String subject, body, failedTitle, succeedTitle;
		public int price, memberId, goodsId, outtradeType;
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * activity alive; messages that arrive after the activity is collected are dropped.
	 */
	public static class ActionHandler extends Handler {
		static final int MSG_WHAT_PAY = 1, MSG_WHAT_TOREG = 2,MSG_WHAT_PICUPDATE = 100,MSG_WHAT_VEDIOUPDATE = 101;
		private WeakReference<WebAct> ref;

		ActionHandler(WebAct act) {
			ref = new WeakReference<WebAct>(act);
		}

		@Override public void handleMessage(Message msg) {
			WebAct act = ref.get();
			if (act == null) return;
			if (msg.what == MSG_WHAT_PAY) {
				PayInfo payInfo = (PayInfo)msg.obj;
				// Runs the same pay flow that buyMember uses, with the page's own subject, price
				// in cents, trade type and titles.
				act.pay(payInfo.subject, payInfo.body, payInfo.price, payInfo.outtradeType, payInfo.memberId, payInfo.goodsId, payInfo.succeedTitle, payInfo.failedTitle);
			} else if (msg.what == MSG_WHAT_TOREG) {
				Intent intent = new Intent(act, RegAct.class);
				// The flag is false so registration does not continue on to the account manager;
				// this page finishes right after.
				intent.putExtra("com.lorvobex.park.activity.RegAct_TOACCOUNTMANAGERACT", false);
				act.startActivity(intent);
				act.finish();
			}else if(msg.what == MSG_WHAT_PICUPDATE){
				// Opens a picker for images; the result returns under REQUEST_CODE_ALBUM.
				Intent photo_inte = new Intent(Intent.ACTION_GET_CONTENT, null);
				photo_inte.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						PHOTO_TYPE_FILTER);
				act.startActivityForResult(photo_inte, REQUEST_CODE_ALBUM);
			}else if(msg.what == MSG_WHAT_VEDIOUPDATE){
				Intent vedio_inte = new Intent(Intent.ACTION_GET_CONTENT, null);
				vedio_inte.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						VEDIO_TYPE_FILTER);
				// Wraps the video picker in a chooser with no title; the result returns under
				// REQUEST_CODE_CAMERA.
				act.startActivityForResult(Intent.createChooser(vedio_inte, null), REQUEST_CODE_CAMERA);
			}
			super.handleMessage(msg);
		}
	}
}
