package com.lorvobex.group.activity;

import android.content.Intent;

import com.lorvobex.common.XbResourceType;

/**
 * 话题（或活动）详情：附加项 INTENT_TOPICID 为话题id，界面同圈子详情。
 */
public class GroupTopicDetail extends GroupDetailActivity {

	public static final String INTENT_TOPICID = "com.lorvobex.group.activity.GroupTopicDetail.INTENT_TOPICID";

	@Override
	protected int getResType() {
		return XbResourceType.XBRESTYPE_TOPIC;
	}

	@Override
	protected String getResId(Intent intent) {
		return intent.getStringExtra(INTENT_TOPICID);
	}

	@Override
	protected String getDefaultTitle() {
		return "话题";
	}

	@Override
	public String getTongjiPageName() {
		return "话题详情";
	}
}
