package com.lorvobex.park.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.ui.BlockAudioItemUI_Donghua;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.audio.ui.BlockAudioItemUI_Series;
import com.lorvobex.bean.XbResource;
import com.lorvobex.cinema.ui.BlockVideoItemUI_DianYing;
import com.lorvobex.cinema.ui.BlockVideoItemUI_Series;
import com.lorvobex.cinema.ui.BlockVideoItemUI_XiaoShiPin;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.ui.SearchTitleItemUI;
import com.lorvobex.ui.item.BlockItemUI;
import com.lorvobex.xingbook.ui.BlockXingBookItemUI_Icon;
import com.lorvobex.xingbook.ui.BlockXingBookItemUI_Series;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Result list of the search page. It shows what ResourceService.ssData delivers: type headers
 * (SearchTitleItemUI with "查看全部"), rows of items and single resources (books and audios as list
 * rows with their own buttons). Audios of one series type are numbered in list order, so that
 * getAlbum(int) can play them as one album from the tapped position.
 */
public class SearchAdapter extends BaseAllAdapter {

	private BlockAudioItemUI_Normal.Callback audioCallback;
	private XingBookListItemUI.Callback xingBookCallback;
	private SearchTitleItemUI.Callback titleCallback;

	public SearchAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback,
			BlockAudioItemUI_Normal.Callback audioCallback, XingBookListItemUI.Callback xingBookCallback,
			SearchTitleItemUI.Callback titleCallback) {
		super(act, loadingMoreCallback);
		this.audioCallback = audioCallback;
		this.xingBookCallback = xingBookCallback;
		this.titleCallback = titleCallback;
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean needPaddingH) {
		IXbResUI ui = createResUI(act, uiScale, resType, needPaddingH, null, audioCallback, xingBookCallback);
		addDownView(ui);
		return ui;
	}

	/**
	 * The item view that fits a resource type.
	 *
	 * @param needPaddingH true for an item alone in a list row (it keeps the margins itself and,
	 *            for books and audios, becomes a list row when its callback is given), false for
	 *            an item inside a row of items
	 * @param block block the item belongs to, used for the size of generic tiles (may be null)
	 * @param audioCallback play/download of single audios in list rows (may be null)
	 * @param xingBookCallback open/download of books in list rows (may be null)
	 */
	public static IXbResUI createResUI(Activity act, float uiScale, int resType, boolean needPaddingH,
			XbResourceBlock block, BlockAudioItemUI_Normal.Callback audioCallback,
			XingBookListItemUI.Callback xingBookCallback) {
		int type = XbResourceType.checkOldType(resType);
		int baseType = XbResourceType.getBaseType(type);
		boolean isSeries = XbResourceType.isSeriesType(type);
		boolean hasSize = block != null && block.imgWidth > 0 && block.imgHeight > 0;

		if (baseType == XbResourceType.XBRESTYPE_XINGBOOK) {
			if (isSeries) {
				return new BlockXingBookItemUI_Series(act, uiScale, needPaddingH, true);
			}
			if (needPaddingH && xingBookCallback != null) {
				return new XingBookListItemUI(act, uiScale, xingBookCallback, null);
			}
			return new BlockXingBookItemUI_Icon(act, uiScale);
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE || baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				return new BlockAudioItemUI_Series(act, uiScale, needPaddingH);
			}
			if (XbResourceType.getNormalType(type) == XbResourceType.XBRESTYPE_ERGE_VIDEO) {
				return new BlockAudioItemUI_Donghua(act, uiScale);
			}
			if (needPaddingH && audioCallback != null) {
				return new BlockAudioItemUI_Normal(act, uiScale, audioCallback, null, true);
			}
		} else if (baseType == XbResourceType.XBRESTYPE_VIDEO) {
			if (isSeries) {
				return new BlockVideoItemUI_Series(act, uiScale, needPaddingH);
			}
			if (XbResourceType.getNormalType(type) == XbResourceType.XBRESTYPE_VIDEO_SMALL) {
				return new BlockVideoItemUI_XiaoShiPin(act, uiScale, needPaddingH);
			}
			return new BlockVideoItemUI_DianYing(act, uiScale, needPaddingH);
		}
		if (hasSize) {
			return new BlockItemUI(act, uiScale, needPaddingH, block.hasName, block);
		}
		return new BlockItemUI(act, uiScale, needPaddingH, true, null);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);
		if (o instanceof XbResourceBlockTitle) {
			// Search titles have their own view, apart from XbResBlockTitleUI.
			return super.getViewTypeCount();
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if (o instanceof XbResourceBlockTitle) {
			SearchTitleItemUI titleUI;
			if (convertView instanceof SearchTitleItemUI) {
				titleUI = (SearchTitleItemUI) convertView;
			} else {
				titleUI = new SearchTitleItemUI(act.getApplicationContext(), uiScale, titleCallback);
				titleUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			}
			titleUI.setData((XbResourceBlockTitle) o, getSearchKey());
			return titleUI;
		}
		return super.getView(position, convertView, parent);
	}

	/**
	 * The searched key: the text of the search page's input box.
	 */
	private String getSearchKey() {
		EditText box = findEditText(act.getWindow().getDecorView());
		if (box != null && box.getText() != null) {
			String key = box.getText().toString().trim();
			if (key.length() > 0) {
				return key;
			}
		}
		return null;
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Numbers the audios of each series type from 1 in list order (the od is their position in
	 * the album built by getAlbum).
	 */
	@Override
	protected void onDataChange() {
		HashMap<Integer, Integer> counters = new HashMap<Integer, Integer>();
		for (AudioBean audio : listAudios(-1)) {
			int seriesType = audio.getSeriesType();
			Integer n = counters.get(seriesType);
			n = n == null ? 1 : n + 1;
			counters.put(seriesType, n);
			audio.setOd(n);
		}
	}

	/**
	 * The audios in the list, in order; seriesType -1 takes every series type.
	 */
	private ArrayList<AudioBean> listAudios(int seriesType) {
		ArrayList<AudioBean> audios = new ArrayList<AudioBean>();
		for (Object o : data) {
			if (o instanceof AudioBean) {
				addAudio(audios, (AudioBean) o, seriesType);
			} else if (o instanceof XbResourceBlock) {
				for (XbResource res : ((XbResourceBlock) o).getContents()) {
					if (res instanceof AudioBean) {
						addAudio(audios, (AudioBean) res, seriesType);
					}
				}
			}
		}
		return audios;
	}

	private static void addAudio(ArrayList<AudioBean> audios, AudioBean audio, int seriesType) {
		if (seriesType == -1 || audio.getSeriesType() == seriesType) {
			audios.add(audio);
		}
	}

	/**
	 * An album of all listed audios of one series type (e.g. 0x8050 stories, 0x8040 songs), to
	 * play them one after the other.
	 */
	public AudioAlbum getAlbum(int seriesType) {
		AudioAlbum album = new AudioAlbum(seriesType);
		album.setName("搜索列表");
		if (XbResourceType.getBaseType(seriesType) == XbResourceType.XBRESTYPE_ERGE) {
			album.setOrid(AudioAlbum.ALBUM_ID_ERGE_SEARCHSTART);
		} else {
			album.setOrid(AudioAlbum.ALBUM_ID_TINGTING_SEARCHSTART);
		}
		album.setAudios(listAudios(seriesType));
		return album;
	}
}
