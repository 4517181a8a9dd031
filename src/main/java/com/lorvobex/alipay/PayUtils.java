package com.lorvobex.alipay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Alipay payment: builds an order (merchant order number, goods name, description, amount), hands it to
 * the Alipay SDK to pay, and sends the result back through AlipayHandler. The payment itself is done by
 * com.alipay.sdk.app.PayTask (in this project a stand-in that charges nothing and always answers
 * "user canceled").
 */
public class PayUtils {

	/** Alipay result codes: 9000 success, 8000 processing, 4000 failed, 6001 user canceled, 6002 network error. */
	public static final String RESULT_SUCCESS = "9000";
	public static final String RESULT_PROCESSING = "8000";
	public static final String RESULT_CANCELED = "6001";
	public static final String RESULT_NETWORK = "6002";

	private static final Random RANDOM = new Random();

	private PayUtils() {
	}

	/**
	 * @param uid            user id
	 * @param subject        goods name
	 * @param body           goods description
	 * @param price          amount (yuan)
	 * @param outtradeType   order type: 1 yearly membership, 2 goods, 3 monthly membership
	 * @param handler        result callback (main thread)
	 * @param memberId       membership type id, -1 when not a membership order
	 * @param goodsId        goods id, null when not a goods order
	 * @param shippingAddress shipping information (JSON), null when there is none
	 */
	public static void PayByAlipay(final Activity act, final long uid, final String subject,
			final String body, final float price, final int outtradeType, final AlipayHandler handler,
			final int memberId, final String goodsId, final String shippingAddress) {
		if (handler == null) {
			return;
		}
		if (Manager.accountInfo == null || !Manager.accountInfo.isLogin()) {
			handler.sendEmptyMessage(AlipayHandler.WHAT_OUTTRADE_NOLOGIN);
			return;
		}
		handler.sendEmptyMessage(AlipayHandler.WHAT_START_OUTTRADE);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String error = checkOrder(subject, price);
				String outTradeNo = error == null ? newOutTradeNo(uid, outtradeType) : null;
				handler.sendEmptyMessage(AlipayHandler.WHAT_END_OUTTRADE);
				if (error != null) {
					Message.obtain(handler, AlipayHandler.WHAT_SIGN_ERROR, error).sendToTarget();
					return;
				}
				String fee = String.format(Locale.US, "%.2f", price);
				String orderInfo = getOrderInfo(outTradeNo, subject, body, fee, outtradeType, memberId,
						goodsId, shippingAddress);
				String result = new PayTask(act).pay(orderInfo, true);
				String status = getValue(result, "resultStatus");
				if (RESULT_SUCCESS.equals(status)) {
					Message.obtain(handler, AlipayHandler.WHAT_SIGN_OK,
							new String[] { outTradeNo, subject, fee }).sendToTarget();
				} else {
					Message.obtain(handler, AlipayHandler.WHAT_PAY_ERROR, describe(status, getValue(result, "memo")))
							.sendToTarget();
				}
			}
		});
	}

	/** The reason when the order information is wrong, otherwise null. */
	static String checkOrder(String subject, float price) {
		if (subject == null || subject.length() == 0) {
			return "商品信息有误，无法下单";
		}
		if (!(price > 0f)) {
			return "商品价格有误，无法下单";
		}
		return null;
	}

	/** Merchant order number: time (to the second) + order type + user id + 4 random digits. */
	static String newOutTradeNo(long uid, int outtradeType) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return time + outtradeType + uid + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
	}

	/** The order string handed to Alipay: key="value" pairs joined by &. */
	static String getOrderInfo(String outTradeNo, String subject, String body, String fee,
			int outtradeType, int memberId, String goodsId, String shippingAddress) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append('"');
		sb.append("&subject=\"").append(subject).append('"');
		sb.append("&body=\"").append(body == null ? subject : body).append('"');
		sb.append("&total_fee=\"").append(fee).append('"');
		sb.append("&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
		sb.append("&trade_type=\"").append(outtradeType).append('"');
		if (memberId >= 0) {
			sb.append("&member_id=\"").append(memberId).append('"');
		}
		if (goodsId != null) {
			sb.append("&goods_id=\"").append(goodsId).append('"');
		}
		if (shippingAddress != null) {
			sb.append("&shipping=\"").append(shippingAddress.replace("\"", "'")).append('"');
		}
		return sb.toString();
	}

	/** The value of one key in "resultStatus={9000};memo={..};result={..}", or "" when absent. */
	static String getValue(String result, String key) {
		if (result == null) {
			return "";
		}
		String prefix = key + "={";
		int start = result.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = result.indexOf('}', start);
		return end < 0 ? result.substring(start) : result.substring(start, end);
	}

	/** The message shown to the user when the payment did not succeed. */
	static String describe(String status, String memo) {
		String text;
		if (RESULT_CANCELED.equals(status)) {
			text = "支付已取消";
		} else if (RESULT_PROCESSING.equals(status)) {
			text = "支付结果确认中，请稍后查看订单";
		} else if (RESULT_NETWORK.equals(status)) {
			text = "网络连接出错，支付未完成";
		} else {
			text = "支付失败";
		}
		if (memo != null && memo.length() > 0 && !text.contains(memo)) {
			text = text + "（" + memo + "）";
		}
		return text;
	}
}
