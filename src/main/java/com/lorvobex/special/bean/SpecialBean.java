package com.lorvobex.special.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * 包月包 / 专区（资源类型 0x120，288）。
 * <p>
 * 通用12项字段中的 sprice 为现价（单位：分，订购页按 1500 显示“15元/月”）；第13项为 "oldPrice,state,topicType"：
 * 原价（整数）、购买状态（0 未购买，1 已购买，2 免费，4 已购买（家长课堂使用））、专题类型（文本，
 * SpecialActivity 以 TOPCITYPE 字符串附加项接收）。缺少的段保持原值。
 * specialBrief / contentBrief 来自数据块的 month_jj / content_jj 标签，由界面设置。
 */
public class SpecialBean extends XbResource {
	private static final long serialVersionUID = 2785406359026271385L;

	public static final int STATE_UNPAID = 0;
	public static final int STATE_PAID = 1;
	public static final int STATE_FREE = 2;

	/** 原价 */
	private int oldPrice = 0;
	/** 购买状态 */
	private int state = STATE_UNPAID;
	/** 专题类型 */
	private String topicType = "";
	/** 包月简介 */
	private String specialBrief;
	/** 内容简介 */
	private String contentBrief;

	public SpecialBean(int resType) {
		super(resType);
	}

	public int getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(int oldPrice) {
		this.oldPrice = oldPrice;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTopicType() {
		return topicType;
	}

	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}

	public String getSpecialBrief() {
		return specialBrief;
	}

	public void setSpecialBrief(String specialBrief) {
		this.specialBrief = specialBrief;
	}

	public String getContentBrief() {
		return contentBrief;
	}

	public void setContentBrief(String contentBrief) {
		this.contentBrief = contentBrief;
	}

	/**
	 * 以分为单位的价格转为元的文字，如 1500 为 "15"，990 为 "9.9"
	 */
	public static String formatYuan(int fen) {
		if (fen % 100 == 0) {
			return String.valueOf(fen / 100);
		}
		String s = String.valueOf(fen / 100) + "." + String.format("%02d", Math.abs(fen % 100));
		return s.endsWith("0") ? s.substring(0, s.length() - 1) : s;
	}

	@Override
	public void parserList13Data(String info) {
		if (info == null) {
			return;
		}
		String[] infos = info.split(",");
		try {
			setOldPrice(StringUtil.toInt(infos[0], oldPrice));
			setState(StringUtil.toInt(infos[1], state));
			setTopicType(infos[2]);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Override
	public void parserList14Data(String cInfo) {
	}

	@Override
	public void parserQita(String qInfo) {
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}
}
