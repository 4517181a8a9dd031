package com.lorvobex.special.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * Monthly package / special zone (resource type 0x120, 288).
 *
 * sprice of the common 12 fields is the current price (in fen; the order page shows 1500 as 15 yuan
 * per month); field 13 is "oldPrice,state,topicType": original price (integer), purchase state
 * (0 not bought, 1 bought, 2 free, 4 bought (used by the parent classroom)) and topic type (text,
 * received by SpecialActivity as the TOPCITYPE string extra). Missing parts keep their old values.
 * specialBrief / contentBrief come from the block's month_jj / content_jj tags and are set by the UI.
 */
public class SpecialBean extends XbResource {
	private static final long serialVersionUID = 2785406359026271385L;

	public static final int STATE_UNPAID = 0;
	public static final int STATE_PAID = 1;
	public static final int STATE_FREE = 2;

	/** Original price */
	private int oldPrice = 0;
	/** Purchase state */
	private int state = STATE_UNPAID;
	/** Topic type */
	private String topicType = "";
	/** Monthly package brief */
	private String specialBrief;
	/** Content brief */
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
	 * Converts a price in fen to text in yuan, e.g. 1500 to "15", 990 to "9.9"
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
