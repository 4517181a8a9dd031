package com.lorvobex.reader;

import com.lorvobex.xingbook.bean.XingBookShelfBean;

/**
 * Control of continuous read-aloud: the reading settings (sound on/off, auto page turn, loop) come from this
 * book on the bookshelf. When a page's narration finishes (onPageCompleted), with auto page turn on the
 * Listener is asked to turn to the next page, with loop on it is asked to read the page again.
 */
public class ReadingController {

	public interface Listener {
		/** Turn to the next page. */
		void onAutoFlip();

		/** Read the current page aloud again. */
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
