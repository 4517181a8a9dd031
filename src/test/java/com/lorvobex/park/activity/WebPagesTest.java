/*
 * Drives WebAct and ImAct through Robolectric's WebView shadow. open builds a WebAct intent for
 * the server's a.html with JavaScript on, merges any extra extras, and stores the activity and its
 * WebView in fields that js and link use. link calls the WebViewClient's shouldOverrideUrlLoading
 * directly, so a test can feed a URL and see whether the page loads it or hands it to another
 * screen. Script bridges are fetched by name, "xingbook" and "kf", and called as a page script
 * would call them. The cases are links, app links, registration and sharing, page login, member
 * and goods purchase, payment result pages and image picking.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbWebView;
import com.lorvobex.util.ExternalLinkUtils;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Web pages (WebAct, XbWebView, ImAct), with the Alipay stand-in's unpaid answer. */
public class WebPagesTest extends AppTestBase {

	/**
	 * Set by open; js and link read these fields, so open must run first.
	 */
	private WebAct web;
	private WebView view;

	private void open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAct.class);
		intent.putExtra("title", "活动页");
		intent.putExtra("url", Constant.SERVER_URL_PREFIX + "a.html");
		intent.putExtra("jsEnabled", true);
		if (extras != null) {
			intent.putExtras(extras);
		}
		web = start(WebAct.class, intent);
		view = ScreenHelp.view(web.getWindow().getDecorView(), WebView.class);
	}

	private WebAct.WebJsObject js() {
		return (WebAct.WebJsObject) shadowOf(view).getJavascriptInterface("xingbook");
	}

	/**
	 * Returns true when WebAct handles the URL itself instead of letting the WebView load it.
	 */
	private boolean link(String url) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		return client.shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void pageLinksAndBack() throws Exception {
		open(null);
		assertEquals(Constant.SERVER_URL_PREFIX + "a.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(ScreenHelp.texts(web).contains("活动页"));
		// A link ending in #out is opened outside the page with a VIEW intent, with the fragment
		// stripped.
		link("http://shop.example/p.html#out");
		Intent out = nextStarted();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://shop.example/p.html", out.getDataString());
		link("tel:4000000000");
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		// An ordinary link is loaded in the same WebView.
		link("http://other.example/next.html");
		assertEquals("http://other.example/next.html", shadowOf(view).getLastLoadedUrl());

		// The last path segment is taken as a book id; confirming the dialog opens OpenBookAct
		// with it.
		link("http://demo.example/a/b/3b25152845f3fe5bedb55b8964959c53");
		settle(200);
		XbLabelView confirm = ScreenHelp.label(web, "到故事书店购买");
		assertNotNull(confirm);
		confirm.performClick();
		Intent book = nextStarted();
		assertEquals(OpenBookAct.class.getName(), book.getComponent().getClassName());
		assertEquals("3b25152845f3fe5bedb55b8964959c53", book.getStringExtra("com.lorvobex.park.BOOK_ID"));

		// the partner game: opened when installed, its store page otherwise
		link("http://peasplanet.xyani.com/download/index.html");
		ComponentName game = new ComponentName("com.xyani.peasplanet", "com.unity3d.player.UnityPlayerNativeActivity");
		assertEquals(game, nextStarted().getComponent());
		// With checkActivities on, Robolectric throws when no activity resolves an intent. The
		// game now counts as not installed, so its store page is loaded in the view instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		link("http://peasplanet.xyani.com/download/index.html");
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.xyani.peasplanet", shadowOf(view).getLastLoadedUrl());
		assertEquals(null, nextStarted());

		TitleBarView bar = ScreenHelp.view(web.getWindow().getDecorView(), TitleBarView.class);
		// Tapping 5 px from the left end of the title bar finishes the page.
		ScreenHelp.tap(bar, 5, bar.getHeight() / 2f);
		assertTrue(web.isFinishing());
	}

	@Test
	public void linkToAnAppNotInstalledKeepsThePage() throws Exception {
		open(null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The app link is still reported as handled even though nothing can open it, and the page
		// stays open.
		assertTrue(link("weixin://dl/business/?t=abc"));
		assertEquals(null, nextStarted());
		assertFalse(web.isFinishing());
	}

	@Test
	public void scriptOpensRegistrationAndSharing() throws Exception {
		ExternalLinkUtils link = new ExternalLinkUtils();
		link.setOrid("0c7a8b878e5a4210b8c422e0997d02db");
		link.setShareTitle("爱学包");
		link.setIsShare("1");
		Intent extras = new Intent();
		extras.putExtra("linkUtils", link);
		open(extras);
		XbWebView.KfJsObject kf = (XbWebView.KfJsObject) shadowOf(view).getJavascriptInterface("kf");
		// The share link goes into the extras of SNSShareActivity, with the page opened with
		// isShare "1".
		kf.sendShareLink("http://share.example/s/1");
		Intent share = nextStarted();
		assertEquals(SNSShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getExtras().toString().contains("http://share.example/s/1"));
		// toReg starts RegAct after a short delay, hence the settle, and finishes the page.
		js().toReg();
		settle(100);
		Intent reg = nextStarted();
		assertEquals(RegAct.class.getName(), reg.getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void pageLoginHandsTheSessionOnlyToTheServersPages() throws Exception {
		System.setProperty("migu.sso.msisdn", "13960060003");
		open(null);
		XbWebView.KfJsObject kf = (XbWebView.KfJsObject) shadowOf(view).getJavascriptInterface("kf");
		kf.loginFlag("true");
		assertTrue(toast("登录成功"));
		// On the server's own page a successful login calls loginCallBack with the session id.
		assertEquals("javascript:loginCallBack(\"" + Manager.getIdentify().getSid() + "\")", shadowOf(view).getLastLoadedUrl());
		// After moving to another host, login still succeeds but no callback is loaded, so the
		// session id is not passed to that page.
		link("http://other.example/next.html");
		ShadowToast.reset();
		kf.loginFlag("true");
		assertTrue(toast("登录成功"));
		assertEquals("http://other.example/next.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void memberBarAndScriptPaymentEndUnpaid() throws Exception {
		login("13960060001");
		open(null);
		// Amounts are divided by 100 for display: 24000 shows as ￥240 for the year and 2800 as ￥28
		// for the month.
		js().buyMember(1, 24000, 2800);
		assertTrue(shows(web, "￥240(年)购买"));
		assertTrue(ScreenHelp.shows(web, "￥28(月)购买"));
		// The bar's button ids are 1000 plus the action constant.
		web.findViewById(1000 + WebAct.WEB_ACTION_BUY_MEMBER_YEAR).performClick();
		assertTrue(shows(web, "支付已取消（用户取消）"));
		assertTrue(ScreenHelp.shows(web, "支付失败"));
		// Closes the result box before the next payment opens its own.
		web.findViewById(com.lorvobex.ui.XbMessageBox.ID_MSGBOX_BTN1).performClick();

		js().pay("礼品卡", "礼品卡一张", 1000, 2, -1, 7, "已付款", "未付款");
		assertTrue(shows(web, "支付已取消（用户取消）"));
		assertFalse(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));

		// With member list "1" the identity counts as a member, so the year button switches to the
		// renewal wording.
		Manager.getIdentify().setMemberList("1");
		js().buyMember(1, 24000, 2800);
		assertTrue(shows(web, "￥240(年)续费"));
	}

	@Test
	public void goodsNeedShippingDetailsAndMembersSeeTheirPrice() throws Exception {
		login("13960060002");
		open(null);
		// 9900 and 8800 show as ￥99 and ￥88, the regular and the member price.
		js().buyGoods("goods-1", 9900, 8800, "绘本礼盒");
		assertTrue(shows(web, "￥99购买"));
		assertTrue(ScreenHelp.shows(web, "￥88购买"));
		web.findViewById(1000 + WebAct.WEB_ACTION_BUY_GOODS).performClick();
		assertTrue(ScreenHelp.shows(web, "信息确认"));
		XbLabelView submit = ScreenHelp.label(web, "提交订单");
		// Submitting the empty form only shows the name-required toast.
		submit.performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		EditText name = ScreenHelp.view(web.getWindow().getDecorView(), EditText.class);
		android.view.ViewGroup form = (android.view.ViewGroup) name.getParent();
		name.setText("王小明");
		((EditText) form.getChildAt(form.indexOfChild(name) + 2)).setText("北京市海淀区一号");
		((EditText) form.getChildAt(form.indexOfChild(name) + 4)).setText("13960060002");
		submit.performClick();
		// The address is saved to the identity before payment starts; the payment then ends in an
		// error box.
		assertTrue(Manager.getIdentify().shippingAddress.contains("北京市海淀区一号"));
		assertTrue(shows(web, "支付异常"));
		assertTrue(ScreenHelp.shows(web, "支付已取消"));

		Manager.getIdentify().setMemberList("1");
		js().buyGoods("goods-1", 9900, 8800, "绘本礼盒");
		settle(200);
		// For a member the member price button is visible and shows ￥88.
		XbLabelView center = (XbLabelView) web.findViewById(1000 + WebAct.WEB_ACTION_BUY_GOODS_VIP);
		assertEquals("￥88购买", center.text);
		assertEquals(View.VISIBLE, center.getVisibility());
	}

	@Test
	public void miguPayResultPageClosesWithTheFlag() throws Exception {
		// The static flag is saved and restored in finally, so its value does not carry over into
		// later tests.
		String before = XingBookDetailActivity.changlePayFlag;
		try {
			open(null);
			// The query hides an encoded resultCode: 0 sets the flag to "2", 1 sets it to "1", and
			// the page finishes either way.
			link("http://pay.example/back?x=1%26resultCode%3D0%26y");
			assertEquals("2", XingBookDetailActivity.changlePayFlag);
			assertTrue(web.isFinishing());
			open(null);
			link("http://pay.example/back?x=1%26resultCode%3D1%26y");
			assertEquals("1", XingBookDetailActivity.changlePayFlag);
			assertTrue(web.isFinishing());
			settle(1000);
		} finally {
			XingBookDetailActivity.changlePayFlag = before;
		}
	}

	@Test
	public void pagesPickAnImageForTheirScript() throws Exception {
		open(null);
		XbWebView.KfJsObject kf = (XbWebView.KfJsObject) shadowOf(view).getJavascriptInterface("kf");
		// chooseImage starts a GET_CONTENT pick for a result with REQUEST_CODE_ALBUM.
		kf.chooseImage("onPicked");
		settle(100);
		ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(WebAct.REQUEST_CODE_ALBUM, pick.requestCode);
		Uri image = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 1200 by 800 PNG is registered as the content of the picked URI. The page's onPicked
		// callback then receives it as a JPEG data URL.
		Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(web.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(web).receiveResult(pick.intent, WebAct.RESULT_OK, new Intent().setData(image));
		assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith("javascript:onPicked(\"data:image/jpeg;base64,"));

		// ImAct loads the customer-service URL unchanged, and its own kf bridge runs the same
		// image pick.
		String cs = Constant.CS_URL + "?userId=&mdn=";
		ImAct im = start(ImAct.class, new Intent(RuntimeEnvironment.getApplication(), ImAct.class).putExtra("url", cs));
		WebView imView = ScreenHelp.view(im.getWindow().getDecorView(), WebView.class);
		assertEquals(cs, shadowOf(imView).getLastLoadedUrl());
		assertTrue(ScreenHelp.texts(im).contains("客户服务"));
		((ImAct.KfJsObject) shadowOf(imView).getJavascriptInterface("kf")).chooseImage("onPicked");
		settle(100);
		pick = shadowOf(im).getNextStartedActivityForResult();
		assertEquals(ImAct.REQUEST_CODE_ALBUM, pick.requestCode);
		shadowOf(im).receiveResult(pick.intent, ImAct.RESULT_OK, new Intent().setData(image));
		assertTrue(shadowOf(imView).getLastLoadedUrl().startsWith("javascript:onPicked(\"data:image/jpeg;base64,"));
	}
}
