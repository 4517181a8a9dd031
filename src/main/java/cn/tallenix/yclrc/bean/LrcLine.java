package cn.tallenix.yclrc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One LRC lyric line: its content and all its start times (ms). "[00:12.30][01:05.00]la la" is
 * one line with two times. A line without time tags has an empty time list.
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

	/** The line's start times (ms), in the order they appear at the start of the line. */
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
