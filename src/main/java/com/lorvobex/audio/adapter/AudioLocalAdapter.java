package com.lorvobex.audio.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.ui.Dialogs;
import com.lorvobex.park.ui.ISelectInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The user's downloaded audio of one category (我的下载): downloaded albums as tiles and single
 * tracks as rows. In select mode rows and tiles show a selector; the selected entries can be
 * deleted, which removes their shelf records (DatabaseHelper.deleteShelfAudios for tracks,
 * deleteAudioAlbum for albums) and then, through DatabaseHelper.filterAudios, the audio files and
 * download tasks no longer used by any shelf entry.
 */
public class AudioLocalAdapter extends AudioCollectAdapter implements ISelectInterface {

	/**
	 * What the owning screen does after selection or data changes.
	 */
	public interface Callback {
		/** The selection changed: redraw the edit bar. */
		void refreshEditUI();

		/** Entries were deleted: load the list again. */
		void reloadData();
	}

	private Callback callback;

	private boolean selectMode = false;
	private LinkedHashSet<String> selected = new LinkedHashSet<String>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public AudioLocalAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback,
			BlockAudioItemUI_Normal.Callback audioCallback, Callback callback) {
		super(aAct, aloadingMoreCallback, audioCallback);
		this.callback = callback;
	}

	@Override
	protected String albumId(String key, int type) {
		return AudioAlbum.getLCAlbumId(key, type);
	}

	@Override
	public void onDataChange() {
		// Entries no longer shown can not stay selected.
		ArrayList<String> ids = shownIds();
		Iterator<String> it = selected.iterator();
		while (it.hasNext()) {
			if (!ids.contains(it.next())) {
				it.remove();
			}
		}
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		IXbResUI vResUI = AudioAllAdapter.createAudioUI(act, uiScale, aReserveID, needPaddingH, audioCallback, this, false);
		addDownView(vResUI);
		return vResUI;
	}

	/**
	 * The shown resources (single entries and the entries of row blocks).
	 */
	private ArrayList<XbResource> shownResources() {
		ArrayList<XbResource> list = new ArrayList<XbResource>();
		for (Object o : data) {
			if (o instanceof XbResource) {
				list.add((XbResource) o);
			} else if (o instanceof XbResourceBlock) {
				list.addAll(((XbResourceBlock) o).getContents());
			}
		}
		return list;
	}

	private ArrayList<String> shownIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (XbResource res : shownResources()) {
			if (res.getOrid() != null) {
				ids.add(res.getOrid());
			}
		}
		return ids;
	}

	private void onSelectChanged() {
		notifyDataSetChanged();
		if (callback != null) {
			callback.refreshEditUI();
		}
	}

	@Override
	public boolean hasSeleted() {
		return selected.size() > 0;
	}

	@Override
	public boolean selectAll() {
		selected.addAll(shownIds());
		onSelectChanged();
		return true;
	}

	@Override
	public boolean clearSelected() {
		selected.clear();
		onSelectChanged();
		return true;
	}

	@Override
	public boolean deleteSelected() {
		if (selected.size() == 0) {
			return false;
		}
		final ArrayList<String> albumIds = new ArrayList<String>();
		final ArrayList<String> audioIds = new ArrayList<String>();
		for (XbResource res : shownResources()) {
			if (res.getOrid() == null || !selected.contains(res.getOrid())) {
				continue;
			}
			if (res instanceof AudioAlbum || XbResourceType.isSeriesType(res.getResType())) {
				albumIds.add(res.getOrid());
			} else if (res instanceof AudioBean) {
				audioIds.add(res.getOrid());
			}
		}
		int count = albumIds.size() + audioIds.size();
		if (count == 0) {
			return false;
		}
		Dialogs.confirmDelete(act, "删除", "确定删除选中的" + count + "项内容吗？", new Runnable() {
			@Override
			public void run() {
				delete(albumIds, audioIds);
			}
		});
		return true;
	}

	private void delete(final ArrayList<String> albumIds, final ArrayList<String> audioIds) {
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper helper = Manager.getInstance().getDatabaseHelper();
				boolean ok = helper != null;
				try {
					if (ok && albumIds.size() > 0) {
						ok = helper.deleteAudioAlbum(albumIds);
					}
					if (ok && audioIds.size() > 0) {
						ok = helper.deleteShelfAudios(audioIds);
					}
				} catch (RuntimeException e) {
					// The shelf records are gone once the transaction committed; only the
					// download-task clean-up after it can fail here, and it skips the deletions
					// after it, so this counts as a failure.
					e.printStackTrace();
					ok = false;
				}
				try {
					if (helper != null) {
						// Removes audio rows, files and tasks that no shelf entry uses any more.
						helper.filterAudios();
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				final boolean result = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						selected.removeAll(albumIds);
						selected.removeAll(audioIds);
						Toast.makeText(act, result ? "删除成功" : "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.reloadData();
							callback.refreshEditUI();
						}
					}
				});
			}
		});
	}

	@Override
	public void setSelectMode(boolean isSelectMode) {
		selectMode = isSelectMode;
		if (!isSelectMode) {
			selected.clear();
		}
		onSelectChanged();
	}

	@Override
	public boolean isSelectMode() {
		return selectMode;
	}

	@Override
	public boolean changeSelected(String id) {
		boolean isSelected = selected.add(id) || !selected.remove(id);
		if (callback != null) {
			callback.refreshEditUI();
		}
		return isSelected;
	}

	@Override
	public boolean isAllSelected() {
		ArrayList<String> ids = shownIds();
		return ids.size() > 0 && selected.containsAll(ids);
	}

	@Override
	public boolean isSelected(String id) {
		return selected.contains(id);
	}
}
