package com.lorvobex.group.helper;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.park.helper.RecommendedRes;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;

import java.util.ArrayList;

/**
 * <h2>已加入的圈子</h2>
 * Ids of the groups the user joined, loaded from g/joined.do ({@code <ids>id,id</ids>}) while
 * needRefresh is set.
 */
public class JoinedGroup {

	public static final String URL_JOINED = Constant.SERVER_URL_PREFIX + "g/joined.do";

	/** Set when the list must be loaded again (user changed). */
	public static boolean needRefresh = true;

	private static ArrayList<String> joineds = new ArrayList<String>();

	public static synchronized boolean isJoined(String groupId) {
		return joineds.contains(groupId);
	}

	public static synchronized void clear() {
		joineds.clear();
	}

	/**
	 * Loads the list when a refresh is due. Blocks: call off the UI thread.
	 *
	 * @return whether the list is loaded
	 */
	public static boolean checkData() {
		if (!needRefresh) {
			return true;
		}
		final ArrayList<String> ids = new ArrayList<String>();
		HttpClient client = Manager.getClientNew();
		int status = client.methodPost(URL_JOINED);
		ResponseMessage rm = new ResponseMessage(status);
		if (!HttpClient.checkCanSax(status) || client.toSAXHandler(RecommendedRes.idsHandler(rm, ids)) != HttpClient.SAX_OK
				|| rm.getResult() != ResponseMessage.RESULT_OK) {
			return false;
		}
		synchronized (JoinedGroup.class) {
			joineds.clear();
			joineds.addAll(ids);
		}
		needRefresh = false;
		return true;
	}
}
