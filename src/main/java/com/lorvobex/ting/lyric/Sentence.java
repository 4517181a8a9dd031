package com.lorvobex.ting.lyric;

import java.io.Serializable;

/**
 * One lyric sentence: its content and the time span in which it is shown, [fromTime, toTime] (ms,
 * both ends included). Lyric.init sets toTime to 1 ms before the next sentence starts, and to
 * Integer.MAX_VALUE for the last one; until then it equals the start time.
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

	/** Whether time (ms) falls within this sentence's span. */
	public boolean isInTime(long time) {
		return time >= fromTime && time <= toTime;
	}

	@Override
	public String toString() {
		return "{" + fromTime + "(" + content + ")" + toTime + "}";
	}
}
