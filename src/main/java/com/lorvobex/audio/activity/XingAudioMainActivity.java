/*
 * Runs the home page of one audio channel, with ranking, featured and all tabs. dealIntent reads
 * the channel type and the starting tab from the intent, and the title and all three tab adapters
 * are derived from that resType. Each adapter builds its items through
 * AudioAllAdapter.createAudioUI and gets its own item callback, bound to that adapter plus a
 * virtual album id and name. A play tap turns the tracks that tab currently shows into a playlist
 * for TingPlayAct, and a download tap runs AudioPurchase with this activity as its
 * DownloadRequestInterface.
 */
package com.lorvobex.audio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvobex.audio.adapter.AudioAllAdapter;
import com.lorvobex.audio.adapter.AudioCollectAdapter;
import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.helper.AudioPurchase;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.activity.ActivityHelper;
import com.lorvobex.park.activity.BaseXbMainActivity;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.adapter.BaseJXAdapter;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.common.ui.XbResBlockTitleUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.ting.activity.TingPlayAct;

import java.util.ArrayList;

/**
 * Home page of an audio channel: "故事故事" (listening stories, type 80) or "故事儿歌" (children's songs,
 * type 64), chosen by the extra EXTRA_RESTYPE. Three tabs: ranking (排行), featured (精选), all (全部).
 * Tracks are one per row; a tap starts playback with the current list's tracks as the playlist, the download
 * button downloads through AudioPurchase. Albums are shown as covers; a tap opens the album details.
 */
public class XingAudioMainActivity extends BaseXbMainActivity implements DownloadRequestInterface {

	public static final String EXTRA_RESTYPE = "com.lorvobex.audio.activity.XingAudioMainActivity.EXTRA_RESTYPE";
	public static final String EXTRA_PAGE = "com.lorvobex.audio.activity.XingAudioMainActivity.EXTRA_PAGE";

	private int resType = XbResourceType.XBRESTYPE_TINGTING;
	private int page = TAG_INDEX_ALL;

	/**
	 * Opens the channel of the audio base type (80 listening stories, 64 children's songs).
	 */
	public static void startCurActivity(Context context, int resType) {
		Intent intent = new Intent(context, XingAudioMainActivity.class);
		intent.putExtra(EXTRA_RESTYPE, resType);
		ActivityHelper.start(context, intent);
	}

	@Override
	public void dealIntent(Intent intent) {
		if (intent != null) {
			// When the extra is missing, the current resType (story audio by default) is used, and
			// the value goes through getBaseType before the comparison below.
			int type = XbResourceType.getBaseType(intent.getIntExtra(EXTRA_RESTYPE, resType));
			// Only the two audio channels exist; anything else shows story audio.
			resType = type == XbResourceType.XBRESTYPE_ERGE ? XbResourceType.XBRESTYPE_ERGE : XbResourceType.XBRESTYPE_TINGTING;
			// Without EXTRA_PAGE, the page opens on the all tab.
			page = intent.getIntExtra(EXTRA_PAGE, TAG_INDEX_ALL);
		}
	}

	@Override
	public int getResType() {
		return resType;
	}

	private String getChannelName() {
		return resType == XbResourceType.XBRESTYPE_ERGE ? "故事儿歌" : "故事故事";
	}

	@Override
	public void setupTitleUI() {
		titleUI.setData(getChannelName(), page, "排行", "精选", "全部");
	}

	@Override
	public BasePHAdapter createPHAdapter() {
		return new AudioPHAdapter(this);
	}

	@Override
	public BaseJXAdapter createJXAdapter() {
		return new AudioJXAdapter(this, blockTitleCallback);
	}

	@Override
	public BaseAllAdapter createAllAdapter() {
		return new AudioListAdapter(this, allLoadMoreCallback);
	}

	@Override
	public String getTongjiPageName() {
		return getChannelName() + "-主页";
	}

	@Override
	public void requestDownload(String id, String name, String url, int type) {
		// This is the DownloadRequestInterface entry that AudioPurchase receives through
		// downAudio; it passes the request straight to the app's download client.
		Manager.getInstance().getDownloadClient().requestDownload(id, name, url, type);
	}

	/**
	 * Plays the tracks shown by an adapter, starting at audio. The tracks keep their shown numbers.
	 */
	private void playFrom(ArrayList<Object> shown, AudioBean audio, String albumId, String albumName) {
		// The playlist type follows the tapped track, not the channel. A track whose base type is
		// not children's songs is played as story audio.
		int type = XbResourceType.getBaseType(audio.getResType()) == XbResourceType.XBRESTYPE_ERGE ? XbResourceType.XBRESTYPE_ERGE : XbResourceType.XBRESTYPE_TINGTING;
		AudioAlbum album = new AudioAlbum(type);
		album.setOrid(albumId);
		album.setName(albumName);
		int index = 0;
		// collectAudios flattens single tracks and the tracks inside row blocks into list order.
		// The start index is found by reference identity, so it stays 0 unless this exact bean
		// object is in the list.
		ArrayList<AudioBean> audios = AudioCollectAdapter.collectAudios(shown);
		for (int i = 0; i < audios.size(); i++) {
			album.addItem(audios.get(i));
			if (audios.get(i) == audio) {
				index = i;
			}
		}
		// When the tab shows no tracks at all, the tapped track is played alone at index 0.
		if (album.getItems().size() == 0) {
			album.addItem(audio);
		}
		TingPlayAct.startPlay(album, index, this, false, false);
	}

	private BlockAudioItemUI_Normal.Callback createItemCallback(final BaseAllAdapter adapter, final String albumId,
			final String albumName) {
		return new BlockAudioItemUI_Normal.Callback() {
			@Override
			public void playAudio(AudioBean audio) {
				// getData is read at tap time, so the playlist holds everything the tab has loaded
				// so far, including pages added by loading more.
				playFrom(adapter.getData(), audio, albumId, albumName);
			}

			@Override
			public void downAudio(AudioBean audio) {
				new AudioPurchase(XingAudioMainActivity.this, audio, XingAudioMainActivity.this).transact();
			}
		};
	}

	/**
	 * Ranking tab: numbered track rows and album tiles.
	 */
	private class AudioPHAdapter extends BasePHAdapter {
		private BlockAudioItemUI_Normal.Callback callback;

		AudioPHAdapter(Activity act) {
			super(act);
			// The ranking album id is derived from the channel type, so the two channels get
			// different ids, for example 80 versus 64.
			callback = createItemCallback(this, AudioAlbum.getPHAlbumId(String.valueOf(XingAudioMainActivity.this.resType), XingAudioMainActivity.this.resType),
					XingAudioMainActivity.this.getChannelName() + "排行");
		}

		/**
		 * Intentionally empty: the ranking tab keeps no state that depends on its data.
		 */
		@Override
		public void onDataChange() {
		}

		@Override
		public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
			// Only the ranking tab passes showOd true, so only its rows show track numbers. No
			// select interface is passed, so these rows have no edit mode.
			IXbResUI ui = AudioAllAdapter.createAudioUI(XingAudioMainActivity.this, uiScale, aReserveID, needPaddingH, callback, null, true);
			addDownView(ui);
			return ui;
		}
	}

	/**
	 * Featured tab: block titles, banners, album tiles and track rows.
	 */
	private class AudioJXAdapter extends BaseJXAdapter {
		private BlockAudioItemUI_Normal.Callback callback;

		AudioJXAdapter(Activity act, XbResBlockTitleUI.Callback blockTitleCallback) {
			super(act, blockTitleCallback);
			// The featured tab plays under one of two fixed hotlist album ids, chosen by channel.
			callback = createItemCallback(this, XingAudioMainActivity.this.resType == XbResourceType.XBRESTYPE_ERGE ? AudioAlbum.ALBUM_ID_BABYMUSIC_HOTLIST
					: AudioAlbum.ALBUM_ID_LISTENSTORY_HOTLIST, XingAudioMainActivity.this.getChannelName() + "精选");
		}

		@Override
		public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
			// createAudioUI returns null for any non-audio type, and that null is passed to
			// addDownView and returned unchanged.
			IXbResUI ui = AudioAllAdapter.createAudioUI(XingAudioMainActivity.this, uiScale, aReserveID, needPaddingH, callback, null, false);
			addDownView(ui);
			return ui;
		}
	}

	/**
	 * All tab: the filtered catalogue, page by page.
	 */
	private class AudioListAdapter extends BaseAllAdapter {
		private BlockAudioItemUI_Normal.Callback callback;

		AudioListAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback) {
			super(act, loadingMoreCallback);
			// The all tab plays under the channel's search album id and uses the bare channel name
			// as the album name.
			callback = createItemCallback(this, XingAudioMainActivity.this.resType == XbResourceType.XBRESTYPE_ERGE ? AudioAlbum.getErgeSearchAlbumId()
					: AudioAlbum.getTingTingSearchAlbumId(), XingAudioMainActivity.this.getChannelName());
		}

		@Override
		public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
			IXbResUI ui = AudioAllAdapter.createAudioUI(XingAudioMainActivity.this, uiScale, aReserveID, needPaddingH, callback, null, false);
			addDownView(ui);
			return ui;
		}
	}
}
