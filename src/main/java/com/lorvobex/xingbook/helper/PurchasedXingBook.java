/*
 * Keeps a process-wide list of purchased book ids plus two flags that decide whether the
 * purchased-books request must be sent again.
 */
package com.lorvobex.xingbook.helper;

import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;

import java.util.ArrayList;

public class PurchasedXingBook {
	public static ArrayList<String> purchaseds = new ArrayList<String>();
	
	private static boolean isInit = false;
	private static boolean needReload = true;
	
	public synchronized static boolean isPurchased(String id){
		return purchaseds.contains(id);
	}
	
	/**
	 * Ignores ids already present, so each id appears once.
	 */
	public synchronized static void add(String id){
		if(!purchaseds.contains(id)){
			purchaseds.add(id);
		}
	}
	
	/**
	 * Resets the flags so the next checkData call sends the request again.
	 */
	public static void clear(){
		purchaseds.clear();
		isInit = false;
		needReload = true;
	}
	
	/**
	 * Requests again while a reload is pending or the list was never initialized. Result 1 clears
	 * both conditions; result 3 marks it initialized but leaves the reload pending, so the next
	 * call requests again; any other result changes nothing. Returns whether initialization has
	 * succeeded.
	 */
	public static boolean checkData(){
		if(needReload || !isInit){
			ResponseMessage rm = UserService.getInstance().getPurchasedBooks();
			int analyzeResult = HttpClient.analyzeResponseResult(rm);
			if(analyzeResult == 1){
				isInit = true;
				needReload = false;
			}
			else if(analyzeResult == 3){
				isInit = true;
			}
		}
		return isInit;
	}
}
