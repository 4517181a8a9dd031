package com.lorvobex.reader;

import com.lorvobex.xingbook.bean.XingBookShelfBean;

/**
 * 连续朗读的控制：阅读设置（声音开关、自动翻页、循环）来自书架上的这本书；一页的朗读放完时
 * （onPageCompleted），开了自动翻页就请 Listener 翻到下一页，开了循环就请它重读本页。
 */
public class ReadingController {

	public interface Listener {
		/** 翻到下一页。 */
		void onAutoFlip();

		/** 重新朗读当前页。 */
		void onReplayPage();
	}

	private final XingBookShelfBean setting;
	private final Listener listener;

	public ReadingController(XingBookShelfBean setting, Listener listener) {
		this.setting = setting == null ? new XingBookShelfBean("", "") : setting;
		this.listener = listener;
	}

	public XingBookShelfBean getSetting() {
		return setting;
	}

	public void onPageCompleted() {
		if (listener == null) {
			return;
		}
		if (setting.isAutoFlip()) {
			listener.onAutoFlip();
		} else if (setting.isLoopPlay()) {
			listener.onReplayPage();
		}
	}
}
