package cn.tallenix.yclrc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一行 LRC 歌词：内容与它的全部开始时间（毫秒）。"[00:12.30][01:05.00]啦啦" 是一行，两个时间。
 * 没有时间标签的行时间表为空。
 */
public class LrcLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String lineContent;
	private final ArrayList<Integer> lineFromTimes = new ArrayList<Integer>();

	public LrcLine(String lineContent) {
		this.lineContent = lineContent == null ? "" : lineContent;
	}

	public String getLineContent() {
		return lineContent;
	}

	/** 本行的开始时间（毫秒），按在行首出现的顺序。 */
	public ArrayList<Integer> getLineFromTimes() {
		return lineFromTimes;
	}

	public void addLineFromTime(int time) {
		lineFromTimes.add(time);
	}

	@Override
	public String toString() {
		return lineFromTimes + lineContent;
	}
}
