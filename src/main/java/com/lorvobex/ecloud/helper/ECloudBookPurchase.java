package com.lorvobex.ecloud.helper;

import android.widget.Toast;

import com.lorvobex.common.Constant;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.ecloud.bean.ECloudBook;
import com.lorvobex.migu.R;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;

/**
 * 课程故事书的领取/购买：向服务器请求该书（ResourceService.gm），服务器确认有权获得
 * （结果 0，或已拥有 4006 / 8002）后，用返回的下载地址开始下载（下载类型 2，课程包图书）。
 * 未登录、余额不足及其他失败只提示，不下载。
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
				// 与故事书购买相同：价格类型为1时固定支付方式1、价格0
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
