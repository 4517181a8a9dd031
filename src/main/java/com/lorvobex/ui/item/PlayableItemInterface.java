package com.lorvobex.ui.item;

/**
 * 可播放的条目（声音、视频）。performEvent 为 true 时，播放、暂停、停止会在页面上触发相应事件
 * （5 开始播放，6 暂停，7 停止）。
 */
public interface PlayableItemInterface {

	void itemMediaPlay(boolean performEvent);

	void itemMediaPause(boolean performEvent);

	void itemMediaResume();

	void itemMediaStop(boolean performEvent);

	/** 播放中则暂停，否则播放。 */
	void itemMediaPlayPause();
}
