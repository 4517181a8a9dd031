/*
 * Runs a book purchase: transact shows a progress dialog, calls the purchase service on a pool
 * thread and posts the outcome to a handler, which on success puts the book on the shelf database
 * if absent and starts its download. Results go back through the IXingbookPurchase callbacks when
 * one is given, otherwise mostly through toasts. The handler holds only a weak reference, so a
 * purchase object that has been collected receives no result.
 */
package com.lorvobex.xingbook.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvobex.common.Constant;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.lang.ref.WeakReference;

public class NormalPurchase {

	public XingBookBean book;
	private DownloadRequestInterface downloader;
	private DatabaseHelper bookShelf;
	public Context context;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the constructing thread's
	 * looper; construct this object on the UI thread, since the handler shows toasts and calls the
	 * callbacks.
	 */
	Handler handler = new PurchaseHandler(this);;

	public NormalPurchase(Context context, XingBookBean book, DownloadRequestInterface downloader, IXingbookPurchase iPurchase) {
		this.context = context;
		this.book = book;
		this.downloader = downloader;
		this.iPurchase = iPurchase;
		bookShelf = Manager.getInstance().getDatabaseHelper();
	}
	
	public void transact(final int payType, final int price){
		if(iPurchase != null)iPurchase.showProgressDialog(context.getString(R.string.pay_doing), false);
		ManagerInterface.threadPool.execute(new Runnable(){
			@Override
			public void run() {
				int _payType,_price;
				// A pricetype of 1 forces pay type 1 at price 0; every other value uses the
				// arguments unchanged.
				if(Constant.pricetype==1)//固定支付方式1，价格为0
				{	_payType=1;
					_price=0;
				}
				else if(Constant.pricetype==0)//按传入的支付方式和价格
				{	_payType=payType;
					_price=price;
				}
				else
				{	_payType=payType;
					_price=price;
				}

				Message msg = new Message();
				// Stays -1 unless the server answered with status 200, in which case the thumbnail
				// is also saved to a file named by the book id.
				int result = -1;
				ResponseMessage rm = ResourceService.gm(book.getOrid(), _payType, _price);
				if(rm != null && rm.getStatusCode() == 200){
					ImageHelper.img2File(book.getThumbUrl(false), book.getOrid());
					result = 200;
				}

				msg.what = PAY;
				msg.arg1 = result;
				msg.obj = rm;	
				handler.sendMessage(msg);
			}				
		});
	}
	
	public void transact(final int payType){
		transact(payType, 0);
	}

	public interface IXingbookPurchase{
		void showProgressDialog(String message, boolean isCancelable);
		void dismissProgressDialog();
		void onPaySucceed();
		void onInsufficient();
	}	
	
	private static final int PAY = 0;
	IXingbookPurchase iPurchase;

	static class PurchaseHandler extends Handler{
		private WeakReference<NormalPurchase> ref;
		PurchaseHandler(NormalPurchase purchase){
			ref = new WeakReference<NormalPurchase>(purchase);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NormalPurchase purchase = ref.get();
			if(purchase != null){
				if(purchase.iPurchase != null)purchase.iPurchase.dismissProgressDialog();

				switch(msg.what){
				case(PAY): {
					// Since result is only -1 or 200, every failed request ends here with a
					// network-error toast and no callback.
					if(msg.arg1 != 200){
						if(msg.arg1 == -1){
							Toast.makeText(purchase.context, R.string.net_connect_error, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					
					ResponseMessage rm = (ResponseMessage)msg.obj;
					int result = rm.getResult();
					// 0 is a new purchase and is recorded in the purchased list; 4006 skips that
					// step but still shelves and downloads the book.
					if(result == 0 || result == 4006){
						if(result == 0){
							PurchasedXingBook.add(purchase.book.getOrid());
						}
						XingBookShelfBean shelfXingbook = new XingBookShelfBean(purchase.book);

						// 书架中没有此书时先插入，插入失败则不下载
						if(purchase.bookShelf.getShelfBookDownState(purchase.book.getOrid()) == -1
								&& !purchase.bookShelf.insertShelfBook(shelfXingbook, true)){
							if(purchase.context != null)
								Toast.makeText(purchase.context, "数据库插入失败", Toast.LENGTH_SHORT).show();
						}
						else{
							// On success the response object carries the download URL.
							String down_url = (String)rm.getObj();
							shelfXingbook.setDownUrl(down_url);
							purchase.downloader.requestDownload(purchase.book.getOrid(), purchase.book.getName(), down_url, 1);
							if(purchase.iPurchase != null)purchase.iPurchase.onPaySucceed();
						}
					}
					else if(result == 2004 || result == 2024){
						Toast.makeText(purchase.context, R.string.unlogin, Toast.LENGTH_SHORT).show();
					}
					else if(result == 2030){
						if(purchase.iPurchase != null)purchase.iPurchase.onInsufficient();
						else Toast.makeText(purchase.context, R.string.pay_insufficient, Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(purchase.context, rm.getMessage(), Toast.LENGTH_SHORT).show();
					}
					} break;
				default:super.handleMessage(msg);break;
				}
			}
		}
	}
}
