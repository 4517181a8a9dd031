package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyUtil;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.NumberFormatUtil;
import com.cmcc.util.SdkConfig;
import com.cmcc.util.SignUtil;

import cn.tallenix.xbook.util.StringUtil;

import java.util.Map;

/**
 * Confirmation page of a Migu coin top-up order: shows the order placed in ChargeMiguMoneyActivity
 * (orderId, passId, chargeAmount as the number of units, entrance_type). When phone-bill payment is
 * chosen it asks the Migu payment server for the payment page address, which ChargeMiGuCMCCPayActivity
 * then opens. The payment page is only entered when the server replies code 200 with a valid signature
 * and a payUrl; any other reply or a network error stays on this page with a message.
 */
@SuppressLint("HandlerLeak")
public class MiGuChargePayActivity extends BaseActivity implements View.OnClickListener {

	private static final int BTN_ID_BACK = 1;
	private static final int BTN_ID_PAY_CMCC = 2;

	// Request type: get the phone-bill payment page
	private final int requestType = 2;

	final Context context = this;

	String orderId;
	String passId;
	String chargeAmount;
	int entranceType;

	private Button payButton;
	LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		passId = intent.getStringExtra("passId");
		chargeAmount = intent.getStringExtra("chargeAmount");
		entranceType = intent.getIntExtra("entrance_type", 0);

		progressDialog = new LoadingDialog(context);

		float density = getResources().getDisplayMetrics().density;
		int pad = Math.round(12 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFF2F2F2);

		// Title bar
		LinearLayout title = new LinearLayout(context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundColor(0xFF1E88E5);
		TextView back = new TextView(context);
		back.setId(BTN_ID_BACK);
		back.setText("〈 返回");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		back.setPadding(pad, pad, pad, pad);
		back.setOnClickListener(this);
		title.addView(back);
		TextView titleName = new TextView(context);
		titleName.setText("确认支付");
		titleName.setTextColor(Color.WHITE);
		titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleName.setPadding(pad, pad, pad, pad);
		title.addView(titleName);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Order info
		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setBackgroundColor(Color.WHITE);
		info.setPadding(pad, pad, pad, pad);
		int units = parseUnits(chargeAmount);
		info.addView(line("充值账号：" + SdkConfig.getAccount(context)));
		info.addView(line("订单号：" + (orderId == null ? "" : orderId)));
		info.addView(line("支付金额：" + NumberFormatUtil.formatAmount(units) + "元"));
		info.addView(line("可得咪咕币：" + NumberFormatUtil.formatAmount(units * 100L + units * 10L)
				+ "（含赠送" + NumberFormatUtil.formatAmount(units * 10L) + "）"));
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoParams.topMargin = pad;
		root.addView(info, infoParams);

		// Payment method
		payButton = new Button(context);
		payButton.setId(BTN_ID_PAY_CMCC);
		payButton.setText("话费支付");
		payButton.setOnClickListener(this);
		// Cannot pay without an order id or amount
		payButton.setEnabled(orderId != null && orderId.length() > 0 && units > 0);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.setMargins(pad, pad * 2, pad, pad);
		root.addView(payButton, btnParams);

		setContentView(root);
	}

	private TextView line(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(0xFF333333);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setPadding(0, 4, 0, 4);
		return tv;
	}

	static int parseUnits(String amount) {
		return amount == null ? 0 : StringUtil.toInt(amount.replace(",", ""), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case BTN_ID_BACK:
			onBackPressed();
			break;
		case BTN_ID_PAY_CMCC:
			requestPayPage();
			break;
		default:
			break;
		}
	}

	private void requestPayPage() {
		progressDialog.show("请求中...");
		String data = "orderId=" + orderId + "&payType=cmcc&nav=sdk";
		String url = SdkConfig.getServerUrl(context) + "/pay/cmcc-pay.html";
		HttpUtil.request(context, requestType, data, url, 1, resultHandler);
	}

	private final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == HttpUtil.RESULT_OK) {
				try {
					Map<String, String> map = SignUtil.parseResponse((String) msg.obj);
					String payUrl = map.get("payUrl");
					if ("200".equals(map.get("code")) && SignUtil.verify(map, KeyUtil.getSignKey())
							&& payUrl != null && payUrl.length() > 0) {
						Intent intent = new Intent(context, ChargeMiGuCMCCPayActivity.class);
						intent.putExtra("url", payUrl);
						intent.putExtra("passId", passId);
						intent.putExtra("chargeAmount", chargeAmount);
						intent.putExtra("entrance_type", entranceType);
						startActivity(intent);
					} else {
						Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HttpUtil.NETWORK_ERROR) {
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			} else if (msg.what == HttpUtil.SYSTEM_ERROR) {
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}
}
