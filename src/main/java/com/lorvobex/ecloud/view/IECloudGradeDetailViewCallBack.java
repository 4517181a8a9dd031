package com.lorvobex.ecloud.view;

import com.lorvobex.ecloud.bean.ECloudContent;

/**
 * Actions that the child views of the education cloud screens (class courses, course content) send to
 * the host screen.
 */
public interface IECloudGradeDetailViewCallBack {

	/** Opens the topic details */
	public void openTopicDetailAct(String topicId);

	/** Opens the group details */
	public void openGroupDetailAct(String groupId);

	/**
	 * Opens an encyclopedia (baike) entry
	 * @param isTeacher whether viewing as a teacher
	 * @param baikeId baike id
	 * @param topicId id of the related course (topic)
	 */
	public void openBaike(boolean isTeacher, String baikeId, String topicId);

	/** Opens a course of a class */
	public void openCourseDetailAct(String targetGradeId, String targetCourseId, boolean isTeacher);

	/** The list was scrolled to the bottom: load the next page */
	public void loadingMoreData();

	/** Marks content as done / not done */
	public void mark(ECloudContent content, ECloudCourseBookItemView itemView);

	/** Opens a downloaded course story book */
	public void openBook(ECloudContent content, boolean isTeacher);

	/** Starts (or resumes) downloading a course story book */
	public void startDownBook(ECloudContent content);

	/** Pauses the download */
	public void pauseDownBook(String bookId);
}
