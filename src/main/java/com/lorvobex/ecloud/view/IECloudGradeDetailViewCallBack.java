package com.lorvobex.ecloud.view;

import com.lorvobex.ecloud.bean.ECloudContent;

/**
 * 教育云界面（班级课程、课程内容）中各子视图向宿主界面发出的操作。
 */
public interface IECloudGradeDetailViewCallBack {

	/** 打开话题详情 */
	public void openTopicDetailAct(String topicId);

	/** 打开圈子详情 */
	public void openGroupDetailAct(String groupId);

	/**
	 * 打开百科
	 * @param isTeacher 是否以老师身份查看
	 * @param baikeId 百科id
	 * @param topicId 关联的课程（话题）id
	 */
	public void openBaike(boolean isTeacher, String baikeId, String topicId);

	/** 打开某班级的某一课程 */
	public void openCourseDetailAct(String targetGradeId, String targetCourseId, boolean isTeacher);

	/** 列表滑到底部，加载下一页 */
	public void loadingMoreData();

	/** 标记内容完成/未完成 */
	public void mark(ECloudContent content, ECloudCourseBookItemView itemView);

	/** 打开已下载的课程故事书 */
	public void openBook(ECloudContent content, boolean isTeacher);

	/** 开始（或继续）下载课程故事书 */
	public void startDownBook(ECloudContent content);

	/** 暂停下载 */
	public void pauseDownBook(String bookId);
}
