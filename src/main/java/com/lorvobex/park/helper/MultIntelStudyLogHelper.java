/*
 * Submits a study record on the shared thread pool, so callers never wait for the request.
 */
package com.lorvobex.park.helper;

import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.service.ResourceService;

/**<h2>多元智能学习记录帮助类</h2> */
public class MultIntelStudyLogHelper {

	/**
	 * 提交学习记录
	 */
	public static void submitLog(final int resType, final String resId, final int interval, final boolean isComplete) {
		ManagerInterface.threadPool.execute(new Runnable() {
			public void run() {
				// isComplete true is sent as 0 and false as 1.
				ResourceService.addSY(resType, resId,isComplete?0:1, interval);
			}
		});
	}
}
