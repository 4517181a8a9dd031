package com.lorvobex.ui.page;

import android.content.Context;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.ImagePage;

import com.lorvobex.common.Manager;
import com.lorvobex.reader.ReadingController;
import com.lorvobex.ui.item.AudioItemView;
import com.lorvobex.ui.item.BaseItemView;

/**
 * 连续朗读时的页：页上第一个声音条目是本页的朗读，交给 ReadingController 控制（按声音开关自动播放）；
 * 它放完时 onCompletion，再由控制器决定翻页或重读。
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

	/** 本页的朗读放完了。 */
	public void onCompletion() {
	}
}
