package com.lorvobex.audio.adapter;

import android.app.Activity;

import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.audio.ui.BlockAudioItemUI_Series;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.ui.ISelectInterface;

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
		IXbResUI vResUI = createAudioUI(act, uiScale, aReserveID, needPaddingH, callback, null, true);
		addDownView(vResUI);
		return vResUI;
	}

	/**
	 * Item view of one audio resource (64: 儿歌, 80: 听听): an album tile for a series, else a track
	 * row whose taps go to callback; null for other types. select is the list's select interface
	 * (null when the list has no edit mode); showOd shows the track numbers.
	 */
	public static IXbResUI createAudioUI(Activity act, float uiScale, int resType, boolean needPaddingH,
			BlockAudioItemUI_Normal.Callback callback, ISelectInterface select, boolean showOd) {
		int baseType = XbResourceType.getBaseType(resType);
		if (baseType != XbResourceType.XBRESTYPE_ERGE && baseType != XbResourceType.XBRESTYPE_TINGTING) {
			return null;
		}
		if (XbResourceType.isSeriesType(resType)) {
			return new BlockAudioItemUI_Series(act, uiScale, needPaddingH, select);
		}
		return new BlockAudioItemUI_Normal(act, uiScale, callback, select, showOd);
	}
}
