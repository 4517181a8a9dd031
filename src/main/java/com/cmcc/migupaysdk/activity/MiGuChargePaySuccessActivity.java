package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.util.NumberFormatUtil;
import com.cmcc.util.SdkConfig;

/**
 * Top-up success page: opened by ChargeMiGuCMCCPayActivity when the payment page goes to the top-up
 * success address; shows the account and the number of units topped up (chargeAmount). "完成" (done)
 * returns to ChargeMiguMoneyActivity (CLEAR_TOP; its onNewIntent refreshes the balance).
 */
public class MiGuChargePaySuccessActivity extends BaseActivity implements View.OnClickListener {

	final Context context = this;

	String passId;
	String chargeAmount;
	int entranceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		passId = intent.getStringExtra("passId");
		chargeAmount = intent.getStringExtra("chargeAmount");
		entranceType = intent.getIntExtra("entrance_type", 0);
		int units = MiGuChargePayActivity.parseUnits(chargeAmount);

		float density = getResources().getDisplayMetrics().density;
		int pad = Math.round(16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad * 3, pad, pad);

		TextView title = new TextView(context);
		title.setText("充值成功");
		title.setTextColor(0xFF1E88E5);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		root.addView(title);

		TextView detail = new TextView(context);
		detail.setGravity(Gravity.CENTER);
		detail.setTextColor(0xFF333333);
		detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		detail.setPadding(0, pad, 0, pad);
		detail.setText("充值账号：" + SdkConfig.getAccount(context) + "\n已充值"
				+ NumberFormatUtil.formatAmount(units) + "元，获得"
				+ NumberFormatUtil.formatAmount(units * 100L + units * 10L) + "咪咕币（含赠送"
				+ NumberFormatUtil.formatAmount(units * 10L) + "咪咕币）");
		root.addView(detail);

		Button done = new Button(context);
		done.setText("完成");
		done.setOnClickListener(this);
		root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		backToCharge();
	}

	@Override
	public void onBackPressed() {
		backToCharge();
	}

	private void backToCharge() {
		Intent intent = new Intent(context, ChargeMiguMoneyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("passId", passId);
		intent.putExtra("entrance_type", entranceType);
		startActivity(intent);
		finish();
	}
}
