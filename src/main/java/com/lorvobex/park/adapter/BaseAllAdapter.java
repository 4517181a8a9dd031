package com.lorvobex.park.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.ui.IBlockUI;
import com.lorvobex.park.common.ui.IXbResBlockLineUICallback;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.common.ui.MiguBlockonlyTextUI;
import com.lorvobex.park.common.ui.MiguBlockpicTextUi;
import com.lorvobex.park.common.ui.XbResBlockBannerUI;
import com.lorvobex.park.common.ui.XbResBlockScrollLineUI;
import com.lorvobex.park.common.ui.XbResBlockTitleUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.xingbook.ui.BlockpicTextItemUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * List adapter over the display objects that the resource beans produce (XbResourceBlock's
 * getJXDatas / getPHData / getSSData / getXLData): block titles, row blocks (one line of items),
 * special blocks (banner, scrolling line, text lists) and single resources. The item views come
 * from the subclass through getXbResUI(int, boolean). A "load more" footer closes the
 * list. The adapter also hands download events on to the item views that listen for them (a
 * subclass adds those views to downViewRefs).
 */
public abstract class BaseAllAdapter extends BaseAdapter implements ViewDownloadListener {

	private static final int VIEW_TYPE_FOOTER = 0;
	private static final int VIEW_TYPE_TITLE = 1;
	private static final int VIEW_TYPE_ROW = 2;
	private static final int VIEW_TYPE_SINGLE = 3;
	private static final int VIEW_TYPE_SPECIAL = 4;
	private static final int VIEW_TYPE_OTHER = 5;

	protected Activity act;
	protected float uiScale;
	/** Item views that follow download progress, held weakly so the list can drop them. */
	protected ArrayList<WeakReference<ViewDownloadListener>> downViewRefs = new ArrayList<WeakReference<ViewDownloadListener>>();
	/** The shown objects, in list order. */
	protected ArrayList<Object> data = new ArrayList<Object>();
	/** Callback for the "more" link of block titles (may be null). */
	protected XbResBlockTitleUI.Callback blockTitleCallback;

	private LoadingMoreUI moreUI;
	private boolean hasFooter;

	/**
	 * Callback for the block UIs that build their own item views.
	 */
	protected IXbResBlockLineUICallback lineCallback = new IXbResBlockLineUICallback() {
		@Override
		public IXbResUI getXbResUI(int resType) {
			return BaseAllAdapter.this.getXbResUI(resType, false);
		}

		@Override
		public IXbResUI getXbResUI(int resType, int blockStyle, XbResource xbResource, XbResourceBlock xbResourceBlock) {
			if (blockStyle == XbResourceBlock.STYLE_ONLY_TEXT || blockStyle == XbResourceBlock.STYLE_PIC_TEXT) {
				BlockpicTextItemUI ui = new BlockpicTextItemUI(act, uiScale, blockStyle, xbResource, xbResourceBlock);
				addDownView(ui);
				return ui;
			}
			return BaseAllAdapter.this.getXbResUI(resType, false);
		}
	};

	public BaseAllAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback) {
		this(act, loadingMoreCallback, true);
	}

	protected BaseAllAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback, boolean hasFooter) {
		this.act = act;
		this.uiScale = Manager.getUiScale(act);
		this.hasFooter = hasFooter;
		moreUI = new LoadingMoreUI(act.getApplicationContext(), uiScale, loadingMoreCallback);
		moreUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Creates the item view for one resource type, or null when the type is not shown here.
	 *
	 * @param resType the resource's type
	 * @param needPaddingH true when the item stands alone in its list row (it then keeps the
	 *            block margins itself)
	 */
	public abstract IXbResUI getXbResUI(int resType, boolean needPaddingH);

	/**
	 * Called after the shown data was replaced or extended.
	 */
	protected void onDataChange() {
	}

	public LoadingMoreUI getMoreUI() {
		return moreUI;
	}

	/**
	 * Replaces the shown objects by a copy of list (null empties the list).
	 */
	public void setData(ArrayList<Object> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		onDataChange();
		notifyDataSetChanged();
	}

	/**
	 * Appends a copy of list (one more page).
	 */
	public void addData(ArrayList<Object> list) {
		if (list != null) {
			data.addAll(list);
		}
		onDataChange();
		notifyDataSetChanged();
	}

	public boolean hasData() {
		return data.size() > 0;
	}

	public ArrayList<Object> getData() {
		return data;
	}

	protected void addDownView(Object view) {
		if (view instanceof ViewDownloadListener) {
			synchronized (downViewRefs) {
				downViewRefs.add(new WeakReference<ViewDownloadListener>((ViewDownloadListener) view));
			}
		}
	}

	@Override
	public int getCount() {
		return data.size() + (hasFooter ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < data.size()) {
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		if (position >= data.size()) {
			return VIEW_TYPE_FOOTER;
		}
		Object o = data.get(position);
		if (o instanceof XbResourceBlockTitle) {
			return VIEW_TYPE_TITLE;
		} else if (o instanceof XbResourceBlock) {
			return isRowBlock((XbResourceBlock) o) ? VIEW_TYPE_ROW : VIEW_TYPE_SPECIAL;
		} else if (o instanceof XbResource) {
			return VIEW_TYPE_SINGLE;
		}
		return VIEW_TYPE_OTHER;
	}

	/**
	 * A block shown as one plain line of items (all styles without their own block UI).
	 */
	protected static boolean isRowBlock(XbResourceBlock block) {
		int style = block.getStyle();
		return style != XbResourceBlock.STYLE_BANNER && style != XbResourceBlock.STYLE_SMALL_BANNER
				&& style != XbResourceBlock.STYLE_SCROLLLINE && style != XbResourceBlock.STYLE_ONLY_TEXT
				&& style != XbResourceBlock.STYLE_PIC_TEXT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= data.size()) {
			return moreUI;
		}
		Object o = data.get(position);
		if (o instanceof XbResourceBlockTitle) {
			XbResBlockTitleUI titleUI;
			if (convertView instanceof XbResBlockTitleUI) {
				titleUI = (XbResBlockTitleUI) convertView;
			} else {
				titleUI = new XbResBlockTitleUI(act, uiScale, blockTitleCallback);
			}
			titleUI.setData((XbResourceBlockTitle) o);
			return titleUI;
		} else if (o instanceof XbResourceBlock) {
			XbResourceBlock block = (XbResourceBlock) o;
			if (isRowBlock(block)) {
				RowView row;
				if (convertView instanceof RowView) {
					row = (RowView) convertView;
				} else {
					row = new RowView();
				}
				row.bind(block);
				return row;
			}
			return getBlockView(block, convertView);
		} else if (o instanceof XbResource) {
			return getSingleView((XbResource) o, position, convertView);
		}
		return convertView != null && getItemViewType(position) == VIEW_TYPE_OTHER ? convertView : new View(act);
	}

	/**
	 * View of a block with its own block UI (banner, scrolling line, text lists).
	 */
	protected View getBlockView(XbResourceBlock block, View convertView) {
		IBlockUI ui = null;
		int style = block.getStyle();
		if (style == XbResourceBlock.STYLE_BANNER || style == XbResourceBlock.STYLE_SMALL_BANNER) {
			ui = convertView instanceof XbResBlockBannerUI ? (IBlockUI) convertView : new XbResBlockBannerUI(act, uiScale);
		} else if (style == XbResourceBlock.STYLE_SCROLLLINE) {
			ui = convertView instanceof XbResBlockScrollLineUI ? (IBlockUI) convertView
					: new XbResBlockScrollLineUI(act, uiScale, lineCallback);
		} else if (style == XbResourceBlock.STYLE_ONLY_TEXT) {
			ui = convertView instanceof MiguBlockonlyTextUI ? (IBlockUI) convertView
					: new MiguBlockonlyTextUI(act, uiScale, lineCallback);
		} else {
			ui = convertView instanceof MiguBlockpicTextUi ? (IBlockUI) convertView
					: new MiguBlockpicTextUi(act, uiScale, lineCallback);
		}
		ui.setData(block);
		View view = (View) ui;
		if (!(view.getLayoutParams() instanceof AbsListView.LayoutParams)) {
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	/**
	 * View of one resource that fills a list row.
	 */
	protected View getSingleView(XbResource res, int position, View convertView) {
		IXbResUI ui = null;
		if (convertView instanceof IXbResUI && convertView.getTag() instanceof Integer
				&& ((Integer) convertView.getTag()) == res.getResType()) {
			ui = (IXbResUI) convertView;
		} else {
			ui = getXbResUI(res.getResType(), true);
			if (ui == null) {
				View empty = new View(act);
				empty.setTag(null);
				return empty;
			}
			((View) ui).setTag(res.getResType());
			((View) ui).setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		ui.setData(res, res.getResType(), true);
		return (View) ui;
	}

	/**
	 * One list row holding the items of a row block side by side; item views are reused while
	 * their type stays the same.
	 */
	protected class RowView extends LinearLayout {
		RowView() {
			super(act.getApplicationContext());
			setOrientation(LinearLayout.HORIZONTAL);
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}

		void bind(XbResourceBlock block) {
			ArrayList<XbResource> items = block.getContents();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				XbResource res = items.get(i);
				View child = i < getChildCount() ? getChildAt(i) : null;
				IXbResUI ui = null;
				if (child instanceof IXbResUI && child.getTag() instanceof Integer
						&& ((Integer) child.getTag()) == res.getResType()) {
					ui = (IXbResUI) child;
				} else {
					if (child != null) {
						removeViewAt(i);
					}
					ui = getXbResUI(res.getResType(), false);
					View view;
					if (ui == null) {
						view = new View(act.getApplicationContext());
					} else {
						view = (View) ui;
					}
					view.setTag(res.getResType());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.leftMargin = (int) (XbResBlockUIData.getLeft(res.getResType(), i == 0) * uiScale);
					view.setLayoutParams(lp);
					addView(view, i);
				}
				if (ui != null) {
					ui.setData(res, block.getResType(), true);
				}
			}
			while (getChildCount() > size) {
				removeViewAt(getChildCount() - 1);
			}
		}
	}

	// Download events go to every item view that is still alive.
	private ArrayList<ViewDownloadListener> liveDownViews() {
		ArrayList<ViewDownloadListener> list = new ArrayList<ViewDownloadListener>();
		synchronized (downViewRefs) {
			for (int i = downViewRefs.size() - 1; i >= 0; i--) {
				ViewDownloadListener l = downViewRefs.get(i).get();
				if (l == null) {
					downViewRefs.remove(i);
				} else {
					list.add(l);
				}
			}
		}
		return list;
	}

	@Override
	public void onList() {
		for (ViewDownloadListener l : liveDownViews()) {
			l.onList();
		}
	}

	@Override
	public void onCreateDownloadTask(String url) {
		for (ViewDownloadListener l : liveDownViews()) {
			l.onCreateDownloadTask(url);
		}
	}

	@Override
	public void onDelete(String taskId) {
		for (ViewDownloadListener l : liveDownViews()) {
			l.onDelete(taskId);
		}
	}

	@Override
	public void onState(String taskId, int state) {
		for (ViewDownloadListener l : liveDownViews()) {
			l.onState(taskId, state);
		}
	}

	@Override
	public void onProgress(String taskId, int progress) {
		for (ViewDownloadListener l : liveDownViews()) {
			l.onProgress(taskId, progress);
		}
	}

	@Override
	public void onError(String taskId, int error) {
		for (ViewDownloadListener l : liveDownViews()) {
			l.onError(taskId, error);
		}
	}
}
