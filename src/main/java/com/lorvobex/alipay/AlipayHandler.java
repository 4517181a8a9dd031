package com.lorvobex.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Callbacks of the Alipay payment process. PayUtils places the order and pays on a worker thread; every step
 * is sent back to the main thread through this Handler: start fetching the order number -> end of fetching the
 * order number -> payment succeeded (onSignOK) / payment failed or cancelled (onPayError); onSignError when the
 * order info cannot be built, onOutTradeNoLogin when not logged in.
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

	/** Started fetching the order number from the server. */
	public abstract void onStartOutTrade();

	/** Fetching the order number ended (success or not). */
	public abstract void onEndOutTrade();

	/** Payment succeeded: order number, product name, amount (yuan). */
	public abstract void onSignOK(String orderId, String subject, String totalFee);

	/** The order info is wrong, the payment could not be started. */
	public abstract void onSignError(String message);

	/** Payment not completed (cancelled, failed or result unknown). */
	public abstract void onPayError(String error);

	/** Not logged in, cannot place an order. */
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
