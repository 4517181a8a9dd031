/*
 * Holds a one-shot pending book reload in static fields that other code fills before
 * reloadXingBook runs. That call either hands a cached book to the callback or starts a purchase
 * for the stored orid and name, then clears the state.
 */
package com.lorvobex.migu.util;

import android.content.Context;

import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.helper.NormalPurchase;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

public class ReloadXingBookUtil {

	public static XingBookBean book;
	public static String orid = "";
	public static String name = "";
	public static boolean needReload = false;

	public static void reset() {
		orid = "";
		name = "";
		needReload = false;
		book = null;
	}

	public static void reloadXingBook(Context context, DownloadRequestInterface downloader, NormalPurchase.IXingbookPurchase iPurchase, XingBookListItemUI.Callback callback) {
		if (needReload && orid != null && !orid.equals("")) {
			if (book != null && callback != null) {
				callback.down(book);
			} else {
				XingBookBean bookBean = new XingBookBean(orid, name);

				NormalPurchase purchase = new NormalPurchase(context, bookBean, downloader, iPurchase);
				purchase.transact(0);
			}
		}
		// Runs even when nothing was reloaded, so a request is consumed by the first call.
		reset();
	}
}
