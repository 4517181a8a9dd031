package com.lorvobex.baike.activity;

import android.content.Intent;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.group.activity.GroupDetailActivity;

/**
 * Details of an encyclopedia entry: the extra INTENT_BAIKEID is the entry id; when opened from a course it also
 * carries INTENT_BAIKETYPE (1 teacher, 2 parent) and INTENT_COURSEID (the course it belongs to). The screen is
 * the same as the group details; the description line shows the viewer role.
 */
public class BaikeDetailActivity extends GroupDetailActivity {

	public static final String INTENT_BAIKEID = "com.lorvobex.baike.acticity.BaikeDetailActivity.INTENT_BAIKEID";
	public static final String INTENT_BAIKETYPE = "com.lorvobex.baike.acticity.BaikeDetailActivity.INTENT_BAIKETYPE";

	public static final int BAIKETYPE_TEACHER = 1;
	public static final int BAIKETYPE_PARENT = 2;

	@Override
	protected int getResType() {
		return XbResourceType.XBRESTYPE_BAIKE;
	}

	@Override
	protected String getResId(Intent intent) {
		return intent.getStringExtra(INTENT_BAIKEID);
	}

	@Override
	protected String getDefaultTitle() {
		return "百科";
	}

	@Override
	protected String getInfoText(XBResourceInfo info) {
		int type = getIntent() == null ? 0 : getIntent().getIntExtra(INTENT_BAIKETYPE, 0);
		if (type == BAIKETYPE_TEACHER) {
			return "教师参考";
		} else if (type == BAIKETYPE_PARENT) {
			return "家长参考";
		}
		return super.getInfoText(info);
	}

	@Override
	public String getTongjiPageName() {
		return "百科详情";
	}
}
