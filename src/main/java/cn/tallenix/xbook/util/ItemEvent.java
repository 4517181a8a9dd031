package cn.tallenix.xbook.util;

import java.io.Serializable;

/**
 * An event of a book item. The type tells what fires it (BaseItemView sends 0 show, 1 hide,
 * 2 touch down, 3 touch up and 4 click); the time point places it on an audio item's timeline
 * (AudioItemView waits between successive time points).
 */
public class ItemEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private int eventType;
	private int timePoint;

	public ItemEvent(int eventType, int timePoint) {
		this.eventType = eventType;
		this.timePoint = timePoint;
	}

	public int getEventType() {
		return eventType;
	}

	public int getTimePoint() {
		return timePoint;
	}
}
