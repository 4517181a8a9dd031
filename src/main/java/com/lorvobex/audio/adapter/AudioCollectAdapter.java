package com.lorvobex.audio.adapter;

import android.app.Activity;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;

import java.util.ArrayList;

/**
 * The user's collected audio of one category ("my collection"): collected albums as tiles and collected
 * tracks as rows. getAlbum gives the shown tracks as one virtual album to play from.
 * AudioLocalAdapter (the downloads) builds on it.
 */
public class AudioCollectAdapter extends BasePHAdapter {

	protected BlockAudioItemUI_Normal.Callback audioCallback;
	/** The category shown: its resource type, title and tag (see CatalogChangeLineUI). */
	private int curResType = -1;
	private String curTitle;
	private String curDataTag;

	public AudioCollectAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback,
			BlockAudioItemUI_Normal.Callback callback) {
		super(aAct, aloadingMoreCallback);
		this.audioCallback = callback;
	}

	/**
	 * Shows one category's objects.
	 *
	 * @param list the category's objects (null for none)
	 * @param resType the category's resource type, -1 for none
	 * @param title the category's title
	 * @param tag the category's tag
	 */
	public void setData(ArrayList<Object> list, int resType, String title, String tag) {
		curResType = resType;
		curTitle = title;
		curDataTag = tag;
		super.setData(list);
	}

	public String getCurDataTag() {
		return curDataTag;
	}

	@Override
	public void onDataChange() {
	}

	/**
	 * The tracks shown, in list order, as a virtual album (tracks numbered 1..n in that order).
	 */
	public AudioAlbum getAlbum() {
		String key = curDataTag != null ? curDataTag : String.valueOf(curResType);
		int type = albumTypeOf(data, curResType);
		return buildAlbum(data, albumId(key, type), curTitle, type);
	}

	/** The id of the virtual album of getAlbum. */
	protected String albumId(String key, int type) {
		return AudioAlbum.getCollectAlbumId(key, type);
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		IXbResUI vResUI = AudioAllAdapter.createAudioUI(act, uiScale, aReserveID, needPaddingH, audioCallback, null, false);
		addDownView(vResUI);
		return vResUI;
	}

	/**
	 * The AudioBeans among list objects (single items and the items of row blocks), in order.
	 */
	public static ArrayList<AudioBean> collectAudios(ArrayList<Object> objects) {
		ArrayList<AudioBean> audios = new ArrayList<AudioBean>();
		if (objects == null) {
			return audios;
		}
		for (Object o : objects) {
			if (o instanceof AudioBean) {
				audios.add((AudioBean) o);
			} else if (o instanceof XbResourceBlock) {
				for (Object res : ((XbResourceBlock) o).getContents()) {
					if (res instanceof AudioBean) {
						audios.add((AudioBean) res);
					}
				}
			}
		}
		return audios;
	}

	/**
	 * Audio base type (0x40 or 0x50) of the shown objects, from the category type or else from
	 * the first track.
	 */
	static int albumTypeOf(ArrayList<Object> objects, int categoryType) {
		int base = categoryType == -1 ? -1 : XbResourceType.getBaseType(categoryType);
		if (base != XbResourceType.XBRESTYPE_ERGE && base != XbResourceType.XBRESTYPE_TINGTING) {
			ArrayList<AudioBean> audios = collectAudios(objects);
			base = audios.size() > 0 ? XbResourceType.getBaseType(audios.get(0).getResType()) : XbResourceType.XBRESTYPE_TINGTING;
		}
		return base;
	}

	/**
	 * A virtual album of the AudioBeans among objects. The tracks are renumbered 1..n in list
	 * order, so a track's od - 1 is its index in the album.
	 */
	public static AudioAlbum buildAlbum(ArrayList<Object> objects, String albumId, String name, int audioType) {
		AudioAlbum album = new AudioAlbum(audioType);
		album.setOrid(albumId);
		album.setName(name == null ? "" : name);
		for (AudioBean audio : collectAudios(objects)) {
			album.addItem(audio);
		}
		album.replanOd();
		return album;
	}
}
