package com.lorvobex.group.activity;

import android.content.Intent;

import com.lorvobex.common.XbResourceType;

/**
 * Detail of a topic (or activity): the extra INTENT_TOPICID is the topic id; the screen is the same as the group detail.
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
