package com.lorvobex.audio.adapter;

import android.app.Activity;

import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.audio.ui.BlockAudioItemUI_Series;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.common.ui.IXbResUI;

/**
 * Track list of an audio album (and other plain audio lists): each track is a numbered
 * BlockAudioItemUI_Normal row whose play and download taps go to the callback; album entries, if
 * any, are shown as album tiles.
 */
public class AudioAllAdapter extends BaseAllAdapter {

	private BlockAudioItemUI_Normal.Callback callback;

	public AudioAllAdapter(Activity aAct, BlockAudioItemUI_Normal.Callback callback) {
		super(aAct, null);
		this.callback = callback;
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		IXbResUI vResUI = null;
		int vBaseType = XbResourceType.getBaseType(aReserveID);
		boolean vIsSeries = XbResourceType.isSeriesType(aReserveID);
		// 64: 儿歌, 80: 听听
		if (vBaseType == 64 || vBaseType == 80) {
			if (vIsSeries) {
				vResUI = new BlockAudioItemUI_Series(act, uiScale, needPaddingH);
			} else {
				vResUI = new BlockAudioItemUI_Normal(act, uiScale, callback, null, true);
			}
		}
		addDownView(vResUI);
		return vResUI;
	}
}
