package com.lorvobex.ui.page;

import android.content.Context;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.ImagePage;

import com.lorvobex.common.Manager;
import com.lorvobex.reader.ReadingController;
import com.lorvobex.ui.item.AudioItemView;
import com.lorvobex.ui.item.BaseItemView;

/**
 * Page in continuous reading: the page's first sound item is its narration, controlled by
 * ReadingController (played automatically according to the sound switch); when it has finished,
 * onCompletion is called and the controller decides whether to turn the page or read it again.
 */
public class MusicPageView extends ImagePageView {

	private AudioItemView mainAudio;

	public MusicPageView(Context context, ImagePage page, Manager manager, ReadingController readingController) {
		super(context, page, manager, readingController);
	}

	@Override
	protected BaseItemView createItemView(BaseItem item) {
		BaseItemView view = super.createItemView(item);
		if (mainAudio == null && view instanceof AudioItemView && readingController != null) {
			mainAudio = (AudioItemView) view;
			mainAudio.asMainReading(readingController);
		}
		return view;
	}

	@Override
	public void unload() {
		super.unload();
		mainAudio = null;
	}

	/** The page's narration has finished. */
	public void onCompletion() {
	}
}
