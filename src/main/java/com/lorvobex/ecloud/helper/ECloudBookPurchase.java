package com.lorvobex.ecloud.helper;

import android.widget.Toast;

import com.lorvobex.common.Constant;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.ecloud.bean.ECloudBook;
import com.lorvobex.migu.R;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;

/**
 * Claiming/buying a course story book: asks the server for the book (ResourceService.gm); once the
 * server confirms the right to it (result 0, or already owned 4006 / 8002), starts the download
 * with the returned address (download type 2, course package book). Not logged in, too little
 * balance and other failures only show a message and download nothing.
 */
public class ECloudBookPurchase {

	private ECloudBook book;
	private ECloudBookPurchaseHandler handler;

	public ECloudBookPurchase(ECloudBook book, ECloudBookPurchaseHandler handler) {
		this.book = book;
		this.handler = handler;
	}

	public void transact() {
		if (book == null || handler == null) {
			return;
		}
		handler.sendShowProgressDialog(R.string.pay_doing, false);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// As in the story book purchase: with price type 1, pay type is fixed to 1 and price to 0
				int payType = 0;
				int price = book.getSprice();
				if (Constant.pricetype == 1) {
					payType = 1;
					price = 0;
				}
				ResponseMessage rm = null;
				try {
					rm = ResourceService.gm(book.getOrid(), payType, price);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendDismissProgressDialog();

				if (rm == null || rm.getStatusCode() != 200) {
					handler.sendToast(R.string.net_connect_error, Toast.LENGTH_SHORT);
					return;
				}
				int result = rm.getResult();
				if (result == ResponseMessage.RESULT_OK
						|| result == ResponseMessage.RESULT_HASLOAD_BOOK
						|| result == ResponseMessage.RESULT_HASLOAD_COURSE) {
					Object obj = rm.getObj();
					if (obj instanceof String && ((String) obj).length() > 0) {
						book.setDownUrl((String) obj);
					}
					handler.sendDownLoadBook(book);
				} else if (result == ResponseMessage.RESULT_UNLOGIN
						|| result == ResponseMessage.RESULT_UNREG) {
					handler.sendToast(R.string.unlogin, Toast.LENGTH_SHORT);
				} else if (result == ResponseMessage.RESULT_INSUFFICIENT) {
					handler.sendToast(R.string.pay_insufficient, Toast.LENGTH_SHORT);
				} else {
					String message = rm.getMessage();
					handler.sendToast(message == null || message.length() == 0
							? "获取课程内容失败（" + result + "）" : message, Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
