/*
 * Lets the user pick an amount of migu coins, either one of three presets (10, 50 or 100 units) or
 * a typed number, and shows the total to be received including a gift. The shared fields
 * chargeUnits and chargeFee always change together, as fee = units × 100, and updateAmountDisplay
 * turns them into text, showing fee + units × 10 as the total. The pay button builds a
 * ChargeRequestBean, signs it, and posts it through HttpUtil. The reply comes back to
 * resultHandler, which checks the code and the signature before opening MiGuChargePayActivity with
 * the new orderId. Separately, AccountBalanceLoader fills in the balance views and enables the pay
 * button when a non-zero amount is chosen.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.ChargeRequestBean;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.util.AccountBalanceLoader;
import com.cmcc.util.BeanSerializer;
import com.cmcc.util.EncryptUtil;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyUtil;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.NumberFormatUtil;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SdkConfig;
import com.cmcc.util.SignUtil;
import com.cmcc.util.XmlUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 咪咕币充值首页
 *
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ChargeMiguMoneyActivity extends BaseActivity implements View.OnClickListener {
	
	// 接口请求相关
	private final int requestType = 1;
	private final String requestTag = "tagRequestCharge";
	
	// 常规参数
	private String logTag = "ChargeMiguMoneyActivity";
	// Refers to the activity itself, so anonymous listeners and the handler can use it as a
	// Context.
	final Context context = this; // 匿名类中使用的Context
	
	// 控件
	private ImageView titleBackIcon;
	private TextView titleName; // 顶部标题
	private TextView chargeAccountView; // 充值账号
	private TextView chargeAmountOtherView; // 充值金额
	private TextView sendAmountView; // 赠送咪咕币
	
	private TextView accountAvailableView; // 账户可用额度
	private TextView accountAvailableChargeView; // 可用额度（充值）
	private TextView accountAvailableSendView; // 可用额度（赠送）
	
	private LinearLayout charge1000Layout; // 充值1000咪咕币
	private LinearLayout charge5000Layout; // 充值5000咪咕币
	private LinearLayout charge10000Layout; // 充值10000咪咕币
	private EditText chargeAmountOtherInput; // 其他金额输入框
	
	private Button goChargeButton; // 进行充值支付按钮
	
	private LinearLayout allLayout; // 整个页面布局
	
	LoadingDialog progressDialog;
	
	String passId;
	
	// Every branch that sets this also sets chargeFee to 100 times its value, so the two fields
	// never disagree.
	int chargeUnits; // 充值个数
	// A value of 0 is what disables the pay button, both in updateAmountDisplay and in the text
	// watcher.
	int chargeFee; // 充值金额
	// Filled in from the verified server response just before it is passed to the pay screen.
	String orderId; // 订单号
	private String account;
	int entranceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口标题栏为不显示。
		setContentView(ResourceUtil.getLayoutId(context,"activity_migu_money_charge"));
		
		// Created before the handler and the click code, because both dismiss it.
		progressDialog = new LoadingDialog(context);
		
		entranceType = getIntent().getIntExtra("entrance_type", 0);
		// Only entrance type 1 sets the entrance flag, and onNewIntent clears it again.
		if (entranceType == 1) {
			SdkConfig.setFromEntrance(context, true);
		}
		
		passId = getIntent().getStringExtra("passId");
		// Shown in the account view and later sent as either the email or the phone number of the
		// charge request.
		account = SdkConfig.getAccount(context);

		// 控件赋值
		titleBackIcon = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));
		titleName = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_title_name"));
		chargeAccountView = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_charge_account"));
		
		chargeAmountOtherView = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_charge_amount_other"));
		
		sendAmountView = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_migu_money_send"));
		chargeAccountView.setText(account);
		
		accountAvailableView = (TextView) findViewById(ResourceUtil
				.getId(context, "tv_account_available"));
		accountAvailableChargeView = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_account_available_charge"));
		accountAvailableSendView = (TextView) findViewById(ResourceUtil
				.getId(context, "tv_account_available_send"));
		
		chargeAmountOtherInput = (EditText) findViewById(ResourceUtil
				.getId(context, "et_charge_amount_other"));
		chargeAmountOtherInput
				.setOnEditorActionListener(editorActionListener);
		goChargeButton = (Button) findViewById(ResourceUtil
				.getId(context, "btn_go_charge_pay"));
		charge1000Layout = (LinearLayout) findViewById(ResourceUtil
				.getId(context, "ll_charge_1000"));
		charge5000Layout = (LinearLayout) findViewById(ResourceUtil
				.getId(context, "ll_charge_5000"));
		charge10000Layout = (LinearLayout) findViewById(ResourceUtil.getId(
				context, "ll_charge_10000"));
		allLayout = (LinearLayout) findViewById(ResourceUtil
				.getId(context, "ll_all"));
		
		// Returning false lets the touch continue to its normal handling after the keyboard is
		// hidden.
		allLayout.setOnTouchListener(new View.OnTouchListener() {
           
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
            	hideKeyboard(v);
                return false;
            }
        });
		
		titleName.setText(getString(ResourceUtil.getStringId(context,
				"migu_money_charge_title")));
		
		
		// 充值1000咪咕币被选中
		charge1000Layout.setSelected(true);
		// Example of the default preset: 10 units give a fee of 1000 and a gift of 100, so 1100 is
		// shown.
		chargeUnits = 10;
		chargeFee = 1000;
		String fee = NumberFormatUtil.formatAmount(chargeFee + chargeUnits * 10);
		chargeAmountOtherView.setText(fee);
		sendAmountView.setText("咪咕币（含赠送" + NumberFormatUtil.formatAmount(chargeUnits * 10) + "咪咕币）");     // 赠送按固定比率填写
		// The cursor stays hidden until the field is tapped, which onClick uses to switch into
		// typed-amount mode.
		chargeAmountOtherInput.setCursorVisible(false); // 输入框不可输入

		// Every message dismisses the dialog first. what 1 carries the response text, 9999 means a
		// network error and 9998 a system error. Any other value only closes the dialog.
		resultHandler = new Handler() {

			public final void handleMessage(Message msg) {
				super.handleMessage(msg);

				progressDialog.dismiss();
				if (msg.what == 1) {
					String response = (String) msg.obj;
					try {
						Map<String, String> map = SignUtil.parseResponse(response);
						
						String code = map.get("code");
						// Only the code "200" goes on to signature checking, and any other code
						// just shows a failure toast.
						if ("200".equals(code)) // 请求成功
						{

							// 验签
							String mmSignatureJman = KeyUtil.getSignKey();
							// The same key that signs the outgoing request in onClick is used here
							// to verify the reply.
							boolean checkSign = SignUtil.verify(map, mmSignatureJman);

							if (checkSign) // 验签成功
							{				
								
								orderId = map.get("orderId");
								Intent intent = new Intent(context,
										MiGuChargePayActivity.class);
								intent.putExtra("orderId", orderId); // 充值的订单号
								intent.putExtra("passId", passId);
								// The number of units is passed here, not chargeFee, so the pay
								// screen receives 10 for the default preset and not 1000.
								intent.putExtra("chargeAmount", String.valueOf(chargeUnits));
								intent.putExtra("entrance_type", entranceType);
								startActivity(intent);
							}
							else
							{
								Toast.makeText(context, "响应报文验签失败", Toast.LENGTH_SHORT).show();
							}
						} else // 请求未成功
						{
							Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(context, ResourceUtil.getStringId(context,
								"system_error"), Toast.LENGTH_SHORT)
								.show();
					}
				} 
				else if(msg.what == 9999)
				{
					Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT)
						.show();
				} 
				else if(msg.what == 9998)
				{
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT)
						.show();		
				}
				
				
			}
		};
		
		chargeAmountOtherInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && !"".equals(s.toString().trim()))
				{
					// Commas are removed because formatChargeAmountOther may have put thousands
					// separators into the field's text.
					chargeUnits = Integer.parseInt(s.toString().trim().replace(",", "")); // 充值个数
					
					// Example: 25 units give fee 2500, gift 250, and 2750 shown. Clearing the
					// field resets the values to zero.
					chargeFee = chargeUnits * 100;
					// Typing "0" leaves the fee at 0 and keeps the button disabled.
					goChargeButton.setEnabled(chargeFee != 0);
					int giftFee = chargeUnits * 10;
					
					int expense = chargeFee + giftFee;
					String fee = NumberFormatUtil.formatAmount(expense);
					
					chargeAmountOtherView.setText(fee);
					sendAmountView.setText("咪咕币（含赠送" + NumberFormatUtil.formatAmount(giftFee) + "咪咕币）");
				}
				else
				{
					// Clearing the field, which includes the setText("") call inside
					// resetAmountSelection, runs this branch and zeroes both fields.
					chargeUnits = 0;
					chargeFee = 0;
					updateAmountDisplay();
				}
			}
			
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public final void afterTextChanged(Editable s) {
			}
		});
		
		// Every click goes to onClick, which tells the views apart by the ids it looks up by name.
		titleBackIcon.setOnClickListener(this);
		charge1000Layout.setOnClickListener(this);
		charge5000Layout.setOnClickListener(this);
		charge10000Layout.setOnClickListener(this);
		chargeAmountOtherInput.setOnClickListener(this);
		goChargeButton.setOnClickListener(this);
		
		// Loads the balance last, so its callback finds the views and chargeFee already set.
		loadAccountInfo();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkConfig.setFromEntrance(context, false);
		loadAccountInfo();
		selectDefaultAmount();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context,
				"iv_title_back")) {
			finish();
		}
		else if(v.getId() == ResourceUtil.getId(context,
				"btn_go_charge_pay"))
		{
			// The dialog is closed either by resultHandler when the reply arrives or by the catch
			// blocks below.
			progressDialog.show("请求中...");
			
			try
			{
				// 充值请求
				ChargeRequestBean chargeBean = new ChargeRequestBean();
				chargeBean.setType("1"); // 请求咪咕币充值
				// This condition comes down to account type 3, which sends the account as an
				// email; every other type sends it as a phone number.
				if (SdkConfig.getAccountType(context) != 1 && SdkConfig.getAccountType(context) == 3) {
					chargeBean.setEmail(account);
				} else {
					chargeBean.setPhoneNo(account);
				}
				
				// passId is encoded as UTF-8 and encrypted with the passId key. If passId is null,
				// the call throws, and the generic catch below shows "内部错误".
				String encodePassId = EncryptUtil.encrypt(passId.getBytes("UTF-8"),
						KeyUtil.getPassIdKey());
				chargeBean.setPassid(encodePassId);
				chargeBean.setDigestAlg("MD5");
				chargeBean.setCompanyID("06");
				// A fresh random 16-character transaction id is made for each press of the button.
				chargeBean.setTransactionId(RandomUtil.randomString(16));
				
				// 签名
				
				byte[] sendMessage = BeanSerializer.serialize(chargeBean);
				String cKey = KeyUtil.getSignKey();
				String chargeUnitsStringSignature = SignUtil.sign(sendMessage, cKey);
				String chargeUnitsSignature = XmlUtil
						.toSignedXml(chargeBean,
								chargeUnitsStringSignature);
				String data = "xml=" + chargeUnitsSignature + "&nav=" + "sdk";
				
				String chargeUrl = SdkConfig.getServerUrl(context)
						+ "/pay/ask-for.html";
				// The reply is delivered to resultHandler as a Message instead of being returned
				// here.
				HttpUtil.request(context,
						requestType, data, chargeUrl, 1,
						resultHandler);
			}
			catch(SdkException e)
			{
				progressDialog.dismiss();
				Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
			}
			catch(Exception e)
			{
				progressDialog.dismiss();
				Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == ResourceUtil.getId(context,
				"ll_charge_1000"))
		{
			selectDefaultAmount();
		}
		else if(v.getId() == ResourceUtil.getId(context,
				"ll_charge_5000"))
		{
			// Example: the 50-unit preset gives a fee of 5000 and a gift of 500, so 5500 is shown.
			resetAmountSelection(false);
			chargeAmountOtherInput.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context,"main_theme_color"))); // 其他输入框置蓝
			formatChargeAmountOther();
			charge5000Layout.setSelected(true);
			chargeUnits = 50;
			chargeFee = 5000;
			updateAmountDisplay();
			hideKeyboard(allLayout);
		}
		else if(v.getId() == ResourceUtil.getId(context,
				"ll_charge_10000"))
		{
			// Example: the 100-unit preset gives a fee of 10000 and a gift of 1000, so 11,000 is
			// shown.
			resetAmountSelection(false);
			chargeAmountOtherInput.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context,"main_theme_color"))); // 其他输入框置蓝
			formatChargeAmountOther();
			charge10000Layout.setSelected(true);
			chargeUnits = 100;
			chargeFee = 10000;
			updateAmountDisplay();
			hideKeyboard(allLayout);
		}
		else if(v.getId() == ResourceUtil.getId(context,
				"et_charge_amount_other"))
		{
			// Passing true keeps the typed text while the presets are cleared.
			resetAmountSelection(true);
			chargeAmountOtherInput.setHintTextColor(Color.WHITE); // 其他输入框置白（注意EditText的hint与未输入时的，在代码中分开设置）
			
			// 暂时隐藏千分位
			if(chargeAmountOtherInput.getText().toString() != null && !"".equals(chargeAmountOtherInput.getText().toString()))
			{
				int tmpMaxLen = 6;
				setMaxLength(chargeAmountOtherInput, tmpMaxLen);
				
				String oldFormatAmount = chargeAmountOtherInput.getText().toString().replace(",", "");
				
				chargeAmountOtherInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				setMaxLength(chargeAmountOtherInput, tmpMaxLen);
				
				chargeAmountOtherInput.setText(oldFormatAmount);
			}
			
			chargeAmountOtherInput.setCursorVisible(true); // 输入框可输入
			chargeAmountOtherInput.setSelected(true); // 置蓝下划线
			
			if(chargeAmountOtherInput.getText().toString() != null && !"".equals(chargeAmountOtherInput.getText().toString().trim()))
			{
				// No commas are parsed here, because the block above has already removed them.
				chargeUnits = Integer.parseInt(chargeAmountOtherInput.getText().toString().trim()); // 充值个数
				chargeFee = chargeUnits * 100;
			}
			else
			{
				chargeFee = 0;
				chargeUnits = 0; // 充值个数
			}
			
			// 将光标移到末尾
			CharSequence text = chargeAmountOtherInput.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}

			updateAmountDisplay();
		}
	}
	
	/**
	 * 移除键盘
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}
	
	// Used by both the 1000 preset click and onNewIntent. The fields are set after
	// resetAmountSelection, because clearing the text there triggers the watcher, which zeroes
	// them.
	private void selectDefaultAmount() {
		resetAmountSelection(false);
		chargeAmountOtherInput.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context,"main_theme_color"))); // 其他输入框置蓝
		formatChargeAmountOther();
		charge1000Layout.setSelected(true);
		chargeUnits = 10;
		chargeFee = 1000;
		updateAmountDisplay();
		hideKeyboard(allLayout);
	}
	
	// Reads only chargeFee and chargeUnits. With a fee of 0 it shows "0" and disables the button.
	// Otherwise it shows fee + units × 10 with the pattern "#,###.##", for example 25 units give
	// "2,750".
	final void updateAmountDisplay() {
		if(chargeFee == 0)
		{
			goChargeButton.setEnabled(false);
			chargeAmountOtherView.setText("0");
			sendAmountView.setText("咪咕币（含赠送" + NumberFormatUtil.formatAmount(chargeUnits * 10) + "咪咕币）");     // 赠送按固定比率填写
		}
		else
		{
			goChargeButton.setEnabled(true); // 大于0后，解除支付按钮置灰
			double tmpFee = chargeFee + chargeUnits * 10;
			DecimalFormat chargeFormat = new DecimalFormat("#,###.##");
			String tmpFee2 = String.valueOf(chargeFormat.format(tmpFee)); // 数字格式化为标准格式，可以有千分位分隔符
			chargeAmountOtherView.setText(tmpFee2);
			sendAmountView.setText("咪咕币（含赠送" + NumberFormatUtil.formatAmount(chargeUnits * 10) + "咪咕币）");
		}
	}
	
	// Unselects every preset and the input field. When hasEdit is false it also empties the text,
	// which sets chargeUnits and chargeFee to 0 through the text watcher.
	private void resetAmountSelection(boolean hasEdit) {
		charge1000Layout.setSelected(false);
		charge5000Layout.setSelected(false);
		charge10000Layout.setSelected(false);
		
		chargeAmountOtherInput.setSelected(false);
		chargeAmountOtherInput.setCursorVisible(false); // 输入框不可输入
		
		if(!hasEdit)
		{
			chargeAmountOtherInput.setText("");
		}
	}
	
	// IME_ACTION_DONE toggles the keyboard, and every action returns true, so the editor's default
	// handling never runs.
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public final boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				InputMethodManager inputMethodManager = (InputMethodManager) ChargeMiguMoneyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示或者隐藏输入法
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				return true;
			}
			return true;
		}
	};
	
	private void formatChargeAmountOther() {
		
		// The comma check skips text that is already formatted, so it is never parsed as a number.
		if(chargeAmountOtherInput.getText().toString() != null && !"".equals(chargeAmountOtherInput.getText().toString()) && !chargeAmountOtherInput.getText().toString().contains(","))
		{
			String oldAmount = chargeAmountOtherInput.getText().toString();
			int tmpAmount = Integer.parseInt(oldAmount);
			
			// Switches to text input and a length of 10, so the formatted amount with separators
			// fits in the field.
			chargeAmountOtherInput.setInputType(InputType.TYPE_CLASS_TEXT);
			setMaxLength(chargeAmountOtherInput, 10);
			chargeAmountOtherInput.setText(NumberFormatUtil.formatAmount(tmpAmount));
		}
	}
	
	private static void setMaxLength(EditText editText, int maxLength) {
	    // Replaces all the field's filters with this one length filter.
	    InputFilter[] filterArray = new InputFilter[1];
	    filterArray[0] = new InputFilter.LengthFilter(maxLength);
	    editText.setFilters(filterArray);
	}
	
	private void loadAccountInfo() {
		
		new AccountBalanceLoader(context, passId).load(new AccountBalanceLoader.Callback() {
			
			@Override
			public final void onSuccess(Long balance, Long chargeBalance, Long sendBalance, Long _25Balance) {
				// The pay button is enabled once the balance arrives if a non-zero amount is picked;
				// on failure nothing changes.
				goChargeButton.setEnabled(chargeFee != 0); // 获取到账户余额信息时，解除支付按钮置灰
				SharedPreferences sp = context.getSharedPreferences("params", Context.MODE_PRIVATE);
				// The flag is read from the "params" preferences and defaults to false. Only when
				// it is set does the loader record the current charge balance as initPayMigu.
				boolean isFirstFromPayToCharge = sp.getBoolean("isFirstFromPayToCharge", false);
				if(isFirstFromPayToCharge)
				{
					long initPayMigu = chargeBalance;
					SharedPreferences.Editor editor = context.getSharedPreferences("params", Context.MODE_PRIVATE).edit();
					editor.putLong("initPayMigu", initPayMigu);
					editor.commit();
				}
				accountAvailableView.setText(NumberFormatUtil.formatAmount(balance));
				accountAvailableChargeView.setText(NumberFormatUtil.formatAmount(chargeBalance));
				accountAvailableSendView.setText(NumberFormatUtil.formatAmount(sendBalance));
			}
			
			@Override
			public final void onFailure() {
			}
		});
		
	}
	
	
	// Assigned in onCreate before any click can send a request that would use it.
	private Handler resultHandler;
	
	@Override
	protected void onResume() {
		// Only calls the superclass, so nothing on this page is refreshed when it returns to the
		// foreground.
		super.onResume();
	}

}
