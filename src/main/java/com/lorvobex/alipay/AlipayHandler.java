package com.lorvobex.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 支付宝支付过程的回调。PayUtils 在工作线程里下单、支付，每一步都经本 Handler 送回主线程：
 * 开始取订单号 → 取订单号结束 → 支付成功（onSignOK）/ 支付失败或取消（onPayError）；
 * 订单信息无法生成时 onSignError，未登录时 onOutTradeNoLogin。
 */
public abstract class AlipayHandler extends Handler {

	static final int WHAT_START_OUTTRADE = 1;
	static final int WHAT_END_OUTTRADE = 2;
	static final int WHAT_SIGN_OK = 3;
	static final int WHAT_SIGN_ERROR = 4;
	static final int WHAT_PAY_ERROR = 5;
	static final int WHAT_OUTTRADE_NOLOGIN = 6;

	public AlipayHandler() {
		super(Looper.getMainLooper());
	}

	/** 开始向服务器取订单号。 */
	public abstract void onStartOutTrade();

	/** 取订单号结束（无论成败）。 */
	public abstract void onEndOutTrade();

	/** 支付成功：订单号、商品名、金额（元）。 */
	public abstract void onSignOK(String orderId, String subject, String totalFee);

	/** 订单信息有误，未能发起支付。 */
	public abstract void onSignError(String message);

	/** 支付未完成（取消、失败或结果未知）。 */
	public abstract void onPayError(String error);

	/** 未登录，不能下单。 */
	public abstract void onOutTradeNoLogin();

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_START_OUTTRADE:
			onStartOutTrade();
			break;
		case WHAT_END_OUTTRADE:
			onEndOutTrade();
			break;
		case WHAT_SIGN_OK: {
			String[] values = (String[]) msg.obj;
			onSignOK(values[0], values[1], values[2]);
			break;
		}
		case WHAT_SIGN_ERROR:
			onSignError((String) msg.obj);
			break;
		case WHAT_PAY_ERROR:
			onPayError((String) msg.obj);
			break;
		case WHAT_OUTTRADE_NOLOGIN:
			onOutTradeNoLogin();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
