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
 * 支付宝支付：生成订单（商户订单号、商品名、描述、金额），交给支付宝 SDK 支付，结果经 AlipayHandler 送回。
 * 支付宝的支付本身由 com.alipay.sdk.app.PayTask 完成（本工程中为不付款的替身，总是回“用户取消”）。
 */
public class PayUtils {

	/** 支付宝结果码：9000 成功，8000 处理中，4000 失败，6001 用户取消，6002 网络错误。 */
	public static final String RESULT_SUCCESS = "9000";
	public static final String RESULT_PROCESSING = "8000";
	public static final String RESULT_CANCELED = "6001";
	public static final String RESULT_NETWORK = "6002";

	private static final Random RANDOM = new Random();

	private PayUtils() {
	}

	/**
	 * @param uid            用户id
	 * @param subject        商品名称
	 * @param body           商品描述
	 * @param price          金额（元）
	 * @param outtradeType   订单类型：1 年会员，2 商品，3 月会员
	 * @param handler        结果回调（主线程）
	 * @param memberId       会员类型id，不是会员订单时为 -1
	 * @param goodsId        商品id，不是商品订单时为 null
	 * @param shippingAddress 收货信息（JSON），没有时为 null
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

	/** 订单信息有误时返回原因，否则 null。 */
	static String checkOrder(String subject, float price) {
		if (subject == null || subject.length() == 0) {
			return "商品信息有误，无法下单";
		}
		if (!(price > 0f)) {
			return "商品价格有误，无法下单";
		}
		return null;
	}

	/** 商户订单号：时间（到秒）+ 订单类型 + 用户id + 4 位随机数。 */
	static String newOutTradeNo(long uid, int outtradeType) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return time + outtradeType + uid + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
	}

	/** 交给支付宝的订单串：key="value" 以 & 连接。 */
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

	/** 从 "resultStatus={9000};memo={..};result={..}" 中取出某一项的值，没有时为 ""。 */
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

	/** 支付未成功时给用户看的说明。 */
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
