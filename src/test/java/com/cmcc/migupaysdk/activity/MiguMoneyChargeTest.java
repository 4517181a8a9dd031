/*
 * Exercises the coin recharge activity and the web cashier activity under Robolectric. Each
 * recharge test first stores the account and server address in SdkConfig, then starts the activity
 * and lets it settle before it checks the amount labels and the pay button. The cashier tests
 * drive the WebView's client by hand, feeding page-start and page-finish events so the activity
 * reacts as if pages had loaded. They then read the next started intent and the latest toast.
 */
package com.cmcc.migupaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SdkConfig;
import com.lorvobex.migu.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Migu pay stand-in's unpaid answer: recharging Migu coins, and leaving the web cashier. */
public class MiguMoneyChargeTest extends AppTestBase {

	/**
	 * Resolves the view id by its resource name through ResourceUtil, as the screen's ids are
	 * looked up by name, and casts the view to TextView.
	 */
	private static TextView text(ChargeMiguMoneyActivity act, String id) {
		return (TextView) act.findViewById(ResourceUtil.getId(act, id));
	}

	@Test
	public void amountPickerThenTheRechargeRequestFails() throws Exception {
		// as InvokeMyMigu opens it after the SSO sign-in
		SdkConfig.setAccount(RuntimeEnvironment.getApplication(), "13970070001", 1);
		SdkConfig.setServerUrl(RuntimeEnvironment.getApplication(), "https://pay.migu.cn/migupay");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeMiguMoneyActivity.class)
				.putExtra("passId", "3000000000000001").putExtra("entrance_type", 1);
		ChargeMiguMoneyActivity act = start(ChargeMiguMoneyActivity.class, intent);
		// Lets the activity's startup work finish before the account and amount labels are read.
		settle(200);
		assertEquals("13970070001", text(act, "tv_charge_account").getText().toString());
		// Before any choice the amount label reads "1,100"; choosing the 5000 tile changes it to
		// "5,500" and shows the 500-coin bonus note.
		assertEquals("1,100", text(act, "tv_charge_amount_other").getText().toString());
		act.findViewById(ResourceUtil.getId(act, "ll_charge_5000")).performClick();
		assertEquals("5,500", text(act, "tv_charge_amount_other").getText().toString());
		assertEquals("咪咕币（含赠送500咪咕币）", text(act, "tv_migu_money_send").getText().toString());
		EditText other = (EditText) act.findViewById(ResourceUtil.getId(act, "et_charge_amount_other"));
		other.performClick();
		Button pay = (Button) act.findViewById(ResourceUtil.getId(act, "btn_go_charge_pay"));
		// Focusing the other-amount field leaves pay disabled until an amount is typed or a tile
		// is chosen.
		assertFalse(pay.isEnabled());
		other.setText("25");
		// The label follows the typed amount: 25 shows "2,750".
		assertEquals("2,750", text(act, "tv_charge_amount_other").getText().toString());
		act.findViewById(ResourceUtil.getId(act, "ll_charge_10000")).performClick();
		// Choosing the 10000 tile enables pay again after a custom amount was typed.
		assertTrue(pay.isEnabled());
		pay.performClick();
		settle(300);
		// The recharge request ends in the network-error toast; no next screen starts and the
		// activity stays open.
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertFalse(act.isFinishing());
	}

	@Test
	public void clearingTheOtherAmountGreysThePayButton() throws Exception {
		SdkConfig.setAccount(RuntimeEnvironment.getApplication(), "13970070001", 1);
		SdkConfig.setServerUrl(RuntimeEnvironment.getApplication(), "https://pay.migu.cn/migupay");
		// Same setup as above but without the entrance_type extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeMiguMoneyActivity.class)
				.putExtra("passId", "3000000000000001");
		ChargeMiguMoneyActivity act = start(ChargeMiguMoneyActivity.class, intent);
		settle(200);
		EditText other = (EditText) act.findViewById(ResourceUtil.getId(act, "et_charge_amount_other"));
		Button pay = (Button) act.findViewById(ResourceUtil.getId(act, "btn_go_charge_pay"));
		other.performClick();
		other.setText("25");
		// A second tap on the field keeps the typed amount, and pay is enabled.
		other.performClick();
		assertTrue(pay.isEnabled());
		// Clearing the field resets the label to "0" and disables pay again, so an empty amount
		// cannot be submitted.
		other.setText("");
		assertEquals("0", text(act, "tv_charge_amount_other").getText().toString());
		assertFalse(pay.isEnabled());
	}

	@Test
	public void cashierOpeningOnTheSuccessPageFinishesLoading() throws Exception {
		SdkConfig.setServerUrl(RuntimeEnvironment.getApplication(), "https://pay.migu.cn/migupay");
		String success = "https://pay.migu.cn/migupay/recharge/success.html?o=2";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeMiGuCMCCPayActivity.class)
				.putExtra("url", success).putExtra("passId", "p1").putExtra("chargeAmount", "10");
		ChargeMiGuCMCCPayActivity act = start(ChargeMiGuCMCCPayActivity.class, intent);
		WebView web = (WebView) act.findViewById(ResourceUtil.getId(act, "mWebView"));
		// The page is not really rendered, so the test calls the client itself: a start and then a
		// finish on the success page lead to the success activity.
		shadowOf(web).getWebViewClient().onPageStarted(web, success, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, success);
		assertEquals(MiGuChargePaySuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cashierBackIsACancelAndTheSuccessPageIsFollowed() throws Exception {
		SdkConfig.setServerUrl(RuntimeEnvironment.getApplication(), "https://pay.migu.cn/migupay");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeMiGuCMCCPayActivity.class)
				.putExtra("url", "https://pay.migu.cn/migupay/cashier.html?o=1").putExtra("passId", "p1")
				.putExtra("chargeAmount", "50").putExtra("entrance_type", 1);
		ChargeMiGuCMCCPayActivity act = start(ChargeMiGuCMCCPayActivity.class, intent);
		WebView web = (WebView) act.findViewById(ResourceUtil.getId(act, "mWebView"));
		// The cashier loads the address passed in its "url" extra.
		assertEquals("https://pay.migu.cn/migupay/cashier.html?o=1", shadowOf(web).getLastLoadedUrl());
		// A page start on the success address alone is enough to open the success screen, which
		// carries the charge amount from the intent.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://pay.migu.cn/migupay/recharge/success.html?o=1", null);
		Intent done = nextStarted();
		assertEquals(MiGuChargePaySuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("50", done.getStringExtra("chargeAmount"));
		// Back is treated as a cancel: it shows the cancel toast and finishes the activity.
		act.onBackPressed();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}
}
