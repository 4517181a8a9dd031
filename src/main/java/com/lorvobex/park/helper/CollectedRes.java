/*
 * Keeps a shared static list of collected resource ids and updates it from server responses.
 * collectRes and cancelCollectRes call ResourceService.sc on the thread pool. On success they go
 * through add(String, int) or remove, which broadcast a change only when the list really changed.
 * addNetMCData fills the list from a packed id string without any broadcast. checkData calls
 * ResourceService.MCIds(0) until a fresh result has been analyzed.
 */
package com.lorvobex.park.helper;

import android.content.Intent;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** <h2>收藏的资源列表</h2> */
public class CollectedRes {
	/** 已收藏的列表 */
	public static ArrayList<String> collecteds = new ArrayList<String>();
	/** 是否已经初始化 */
	private static boolean isInit = false;
	/** 是否需要重新加载 */
	private static boolean needReload = true;

	public interface CallBack {
		void showToast(String message);
	}

	/**
	 * 是否已经收藏了此资源
	 */
	public synchronized static boolean isCollected(String resOrid) {
		return collecteds.contains(resOrid);
	}

	/** 添加收藏的资源 */
	public synchronized static void add(String resOrid) {
		if (!collecteds.contains(resOrid))
			collecteds.add(resOrid);
	}

	/** 使用id数据添加收藏的资源 */
	public static void addCollects(List<String> strs) {
		for (String str : strs)
			add(str);
	}

	public static void addNetMCData(String data) {
		if (data != null && !"".equals(data)) {
			// Entries are split on ';' and then on ':'; only the part after the first colon is
			// split on ',' and added. For example, "a:x,y;b:z" adds x, y and z, while an entry
			// with no colon is skipped.
			String[] tstrs = data.split(";");
			String[] strs = null;
			for (String tstr : tstrs) {
				strs = tstr.split(":");
				if (strs.length >= 2)
					addCollects(Arrays.asList(strs[1].split(",")));
			}
		}
	}

	/**
	 * 添加收藏的书，并发送收藏变化广播，如果想使用add直接添加收藏，需要自己负责发收藏变化的广播
	 */
	public synchronized static void add(String resOrid, int resType) {
		// The broadcast fires only on a real insert; the one-argument add never broadcasts.
		if (!collecteds.contains(resOrid)) {
			collecteds.add(resOrid);
			Intent intent = new Intent("com.lorvobex.park.commom.Actions.ACTION_COLLECT");
			intent.putExtra("orid", resOrid);
			intent.putExtra("resType", resType);
			Manager.sendBroadcast(intent);
		}
	}

	/** 移除取消收藏的资源 */
	public synchronized static void remove(String orid, int resType) {
		if (collecteds.remove(orid)) {
			Intent intent = new Intent("com.lorvobex.park.commom.Actions.ACTION_COLLECT_CANCEL");
			intent.putExtra("orid", orid);
			intent.putExtra("resType", resType);
			Manager.sendBroadcast(intent);
		}
	}

	public static void clear() {
		collecteds.clear();
		isInit = false;
		needReload = true;
	}

	public static boolean checkData() {
		// An OK result clears needReload, so later calls skip the request. CACHE_OK only sets
		// isInit, so the next call asks again. Any other result leaves both flags as they are, so
		// a failure before the first success returns false.
		if (needReload || !isInit) {
			ResponseMessage rm = ResourceService.MCIds(0);
			int result = HttpClient.analyzeResponseResult(rm);
			if (result == ResponseMessage.ANALYZE_RESULT_OK) {
				isInit = true;
				needReload = false;
			} else if (result == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
				isInit = true;
			}
		}
		return isInit;
	}

	/**
	 * 添加收藏
	 * 
	 * @param resType
	 *            收藏的资源类型
	 * @param resOrid
	 *            收藏的资源Orid
	 */
	public static void collectRes(final int resType, final String resOrid,
								  final CallBack callback) {
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {

				ResponseMessage rm = ResourceService.sc(resOrid, resType, true);
				// A null response or a non-200 status gives the connection toast, while a 200 with
				// a non-OK result shows the server message. The callback runs on the pool thread.
				if (rm != null && rm.getStatusCode() == 200) {
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						add(resOrid, resType);
					} else {
						if (callback != null)
							callback.showToast("收藏失败：" + rm.getMessage());
					}
				} else {
					if (callback != null)
						callback.showToast("无法连接到服务");
				}
			}
		});

	}

	/**
	 * 取消收藏
	 *
	 * @param resType
	 *            取消收藏的资源类型
	 * @param resOrid
	 *            取消收藏的资源Orid
	 */
	public static void cancelCollectRes(final int resType, final String resOrid,
										final CallBack callback) {
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {

				ResponseMessage rm = ResourceService.sc(resOrid, resType, false);
				if (rm != null && rm.getStatusCode() == 200) {
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						remove(resOrid, resType);
					} else {
						if (callback != null) {
							callback.showToast("取消收藏失败：" + rm.getMessage());
						}
					}
				} else {
					if (callback != null) {
						callback.showToast("无法连接到服务");
					}
				}
			}
		});

	}
}
