package com.lorvobex.park.helper;

import android.content.Intent;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.common.ReceiverActions;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.ResourceService.Reply;

import java.util.ArrayList;

/**
 * List of recommended (liked) resources.
 * The ids the user recommended, loaded from v2/getAllLikes.do on first use; recommending and
 * taking it back go to r/dz.do. Each change is broadcast (ReceiverActions.ACTION_RECOMMEND /
 * ACTION_RECOMMEND_CANCEL with the orid and resType extras).
 */
public class RecommendedRes {
	/** The recommended ids */
	private static ArrayList<String> recommendeds = new ArrayList<String>();
	private static boolean isInit = false;
	private static boolean loading = false;
	/** Counts the likes changed and the clears here, so a list loaded meanwhile is known to be stale. */
	private static int changes = 0;

	public interface CallBack {
		void showToast(String message);
	}

	/**
	 * Whether the resource is recommended. The first call starts loading the list in the
	 * background; an ACTION_RECOMMEND broadcast follows when it has arrived.
	 */
	public static boolean isRecommend(String orid) {
		boolean load = false;
		synchronized (RecommendedRes.class) {
			if (!isInit && !loading) {
				loading = true;
				load = true;
			}
		}
		if (load) {
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					boolean ok = checkData();
					synchronized (RecommendedRes.class) {
						loading = false;
					}
					if (ok) {
						Manager.sendBroadcast(new Intent(ReceiverActions.ACTION_RECOMMEND));
					}
				}
			});
		}
		synchronized (RecommendedRes.class) {
			return recommendeds.contains(orid);
		}
	}

	/** Forgets the list (user changed); it is loaded again on next use. */
	public static synchronized void clear() {
		changes++;
		recommendeds.clear();
		isInit = false;
	}

	/**
	 * Loads the list from the server when it is not loaded yet. Blocks: call off the UI thread.
	 */
	public static boolean checkData() {
		int seen;
		synchronized (RecommendedRes.class) {
			if (isInit) {
				return true;
			}
			seen = changes;
		}
		Reply reply = new Reply();
		ResponseMessage rm = ResourceService.post(Constant.SERVER_PARK_LISTUSERRECOMMENDS_URL, reply);
		if (!ResourceService.isOk(rm)) {
			return false;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (String text : reply.values("ids")) {
			for (String s : text.split(",")) {
				s = s.trim();
				if (s.length() > 0 && !ids.contains(s)) {
					ids.add(s);
				}
			}
		}
		synchronized (RecommendedRes.class) {
			if (changes != seen) {
				// a like changed while the list was on its way: it is stale, load again on next use
				return false;
			}
			recommendeds.clear();
			recommendeds.addAll(ids);
			isInit = true;
		}
		return true;
	}

	/** Recommends a resource */
	public static void recommendRes(final int resType, final String resOrid, final CallBack callback) {
		change(resType, resOrid, true, callback);
	}

	/** Takes back a recommendation */
	public static void cancelRecommendRes(final int resType, final String resOrid, final CallBack callback) {
		change(resType, resOrid, false, callback);
	}

	private static void change(final int resType, final String resOrid, final boolean recommend,
			final CallBack callback) {
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = ResourceService.post(NewConstant.SERVER_PARK_DZ_URL, new Reply(),
						new NameValuePair("i", resOrid),
						new NameValuePair("t", String.valueOf(resType)),
						new NameValuePair("d", recommend ? "1" : "0"));
				if (rm == null || rm.getStatusCode() != 200) {
					if (callback != null) {
						callback.showToast("无法连接到服务");
					}
					return;
				}
				if (rm.getResult() != ResponseMessage.RESULT_OK) {
					if (callback != null) {
						callback.showToast((recommend ? "推荐失败：" : "取消推荐失败：") + rm.getMessage());
					}
					return;
				}
				boolean changed;
				synchronized (RecommendedRes.class) {
					changes++;
					if (recommend) {
						changed = !recommendeds.contains(resOrid) && recommendeds.add(resOrid);
					} else {
						changed = recommendeds.remove(resOrid);
					}
				}
				if (changed) {
					Intent intent = new Intent(recommend ? ReceiverActions.ACTION_RECOMMEND
							: ReceiverActions.ACTION_RECOMMEND_CANCEL);
					intent.putExtra(ReceiverActions.ExtraNames.ORID, resOrid);
					intent.putExtra(ReceiverActions.ExtraNames.XBRESOURCETYPE, resType);
					Manager.sendBroadcast(intent);
				}
				if (callback != null) {
					callback.showToast(recommend ? "推荐成功" : "已取消推荐");
				}
			}
		});
	}

}
