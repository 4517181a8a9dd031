package com.lorvobex.ting.lyric;

import java.io.Serializable;

/**
 * 一句歌词：内容与它显示的时间段 [fromTime, toTime]（毫秒，含两端）。toTime 在 Lyric.init 里设为下一句
 * 开始前 1 毫秒，最后一句为 Integer.MAX_VALUE；设之前与开始时间相同。
 */
public class Sentence implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String content;
	private final long fromTime;
	private long toTime;

	public Sentence(String content, long fromTime) {
		this.content = content == null ? "" : content;
		this.fromTime = fromTime;
		this.toTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	public long getFromTime() {
		return fromTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	/** 时间 time（毫秒）是否落在本句的时间段内。 */
	public boolean isInTime(long time) {
		return time >= fromTime && time <= toTime;
	}

	@Override
	public String toString() {
		return "{" + fromTime + "(" + content + ")" + toTime + "}";
	}
}
