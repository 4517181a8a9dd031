package com.lorvobex.ecloud.service;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.ecloud.bean.ECloudCourseDetail;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;

/**
 * Education-cloud course requests (c/*.do). Both block on the network: call them off the UI
 * thread. A failed request gives a message with its HTTP status; a reply that is no valid XML
 * gives null.
 */
public class ECloudService {

	public static final String URL_COURSE_DETAIL = Constant.SERVER_URL_PREFIX + "c/course.do";
	public static final String URL_MODIFY_STATE = Constant.SERVER_URL_PREFIX + "c/state.do";

	private static ECloudService instance;

	private ECloudService() {
	}

	public static synchronized ECloudService getInstance() {
		if (instance == null) {
			instance = new ECloudService();
		}
		return instance;
	}

	/**
	 * A course of a class with its contents and the user's progress; obj is the
	 * ECloudCourseDetail.
	 */
	public ResponseMessage getCourseDetail(String courseId, String gradeId) {
		HttpClient client = Manager.getClientNew();
		int status = client.methodPost(URL_COURSE_DETAIL,
				new NameValuePair("id", courseId),
				new NameValuePair("grade", gradeId));
		ResponseMessage rm = new ResponseMessage(status);
		if (!HttpClient.checkCanSax(status)) {
			return rm;
		}
		ECloudCourseDetail detail = new ECloudCourseDetail();
		if (client.toSAXHandler(detail.newSaxHandler(rm)) != HttpClient.SAX_OK) {
			return null;
		}
		if (rm.getResult() == ResponseMessage.RESULT_OK) {
			if (detail.getCourseId() == null) {
				detail.setCourseId(courseId);
			}
			if (detail.getGradeId() == null) {
				detail.setGradeId(gradeId);
			}
			rm.setObj(detail);
		}
		return rm;
	}

	/**
	 * Marks one content of a course (its od) done (state 1) or not done (state 0).
	 */
	public ResponseMessage modifyState(String gradeId, String courseId, int od, int state) {
		return ResourceService.post(URL_MODIFY_STATE, new ResourceService.Reply(),
				new NameValuePair("grade", gradeId),
				new NameValuePair("id", courseId),
				new NameValuePair("od", String.valueOf(od)),
				new NameValuePair("state", String.valueOf(state)));
	}
}
