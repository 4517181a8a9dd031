/*
 * Marshals purchase-flow results from the worker thread onto the thread whose Looper this Handler
 * was created on. Each send method packs its arguments into a Message: a what code, int args and
 * an optional object. handleMessage unpacks them there and calls the matching method of the screen
 * callback.
 */
package com.lorvobex.ecloud.helper;

import android.os.Handler;
import android.os.Message;

import com.lorvobex.ecloud.bean.ECloudBook;

/**
 * Passes the results of the course story book purchase flow (ECloudBookPurchase, run in a thread pool) to the
 * thread that created this object (usually the UI thread), handing them to the screen's
 * ICourseBookPurchaseHandler.
 */
public class ECloudBookPurchaseHandler extends Handler {

	public interface ICourseBookPurchaseHandler {
		void showToast(String msg, int duration);

		void showToast(int resId, int duration);

		void showProgressDialog(int resId, boolean highLight);

		void dismissProgressDialog();

		void downLoadBook(ECloudBook book);
	}

	/**
	 * MSG_TOAST_STRING carries the duration in arg1 and the text in obj. MSG_TOAST_RES carries the
	 * resource id in arg1 and the duration in arg2.
	 */
	private static final int MSG_TOAST_STRING = 1;
	private static final int MSG_TOAST_RES = 2;
	private static final int MSG_SHOW_PROGRESS = 3;
	private static final int MSG_DISMISS_PROGRESS = 4;
	private static final int MSG_DOWNLOAD = 5;

	private ICourseBookPurchaseHandler callback;

	public ECloudBookPurchaseHandler(ICourseBookPurchaseHandler callback) {
		super();
		this.callback = callback;
	}

	public void sendToast(String msg, int duration) {
		obtainMessage(MSG_TOAST_STRING, duration, 0, msg).sendToTarget();
	}

	public void sendToast(int resId, int duration) {
		obtainMessage(MSG_TOAST_RES, resId, duration).sendToTarget();
	}

	public void sendShowProgressDialog(int resId, boolean highLight) {
		// The boolean travels as arg2 = 1 or 0 and is restored by comparing with 1.
		obtainMessage(MSG_SHOW_PROGRESS, resId, highLight ? 1 : 0).sendToTarget();
	}

	public void sendDismissProgressDialog() {
		sendEmptyMessage(MSG_DISMISS_PROGRESS);
	}

	public void sendDownLoadBook(ECloudBook book) {
		obtainMessage(MSG_DOWNLOAD, book).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		// With no callback, messages go to the base Handler, whose default handling does nothing.
		if (callback == null) {
			super.handleMessage(msg);
			return;
		}
		switch (msg.what) {
			case MSG_TOAST_STRING:
				callback.showToast((String) msg.obj, msg.arg1);
				break;
			case MSG_TOAST_RES:
				callback.showToast(msg.arg1, msg.arg2);
				break;
			case MSG_SHOW_PROGRESS:
				callback.showProgressDialog(msg.arg1, msg.arg2 == 1);
				break;
			case MSG_DISMISS_PROGRESS:
				callback.dismissProgressDialog();
				break;
			case MSG_DOWNLOAD:
				callback.downLoadBook((ECloudBook) msg.obj);
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
}
