/*
 * Builds the daily recommendation feed as a vertical stack of block views inside a ScrollView.
 * loadData fetches the blocks on the thread pool, flattens them with toShowData, and hands the
 * result to UIHandler on the main thread, which stores it in showData and reports success or
 * failure to HomeActivity. showBlocks turns each title into an XbResBlockTitleUI and each block
 * into the UI of its style, whose items come from lineCallback. Loaded data survives view
 * recreation: onCreateView redraws from showData, and a load starts only while nothing has loaded
 * yet or on relaod.
 */
package com.lorvobex.park.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.adapter.SearchAdapter;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.common.ui.IBlockUI;
import com.lorvobex.park.common.ui.IXbResBlockLineUICallback;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.MiguBlockonlyTextUI;
import com.lorvobex.park.common.ui.MiguBlockpicTextUi;
import com.lorvobex.park.common.ui.XbResBlockBannerUI;
import com.lorvobex.park.common.ui.XbResBlockScrollLineUI;
import com.lorvobex.park.common.ui.XbResBlockSingleLineUI;
import com.lorvobex.park.common.ui.XbResBlockTitleUI;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.ResourceService.Reply;
import com.lorvobex.xingbook.ui.BlockpicTextItemUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Home tab 0, "每日推荐": the daily recommendation feed. It loads r/index.do
 * (NewConstant.SERVER_PARK_TJ_URL), whose reply uses the block format of the app's own index files:
 * <b p="resType`title`style`quality`WxH`showMore`moreParams`LxC,shape,WxH"> blocks of
 * <i t="type"> items. Every block is shown through the block UI of its style: banner, rows of
 * items, a scrolling line, text or picture-text lists, each under its XbResBlockTitleUI (whose
 * "more" TitleMore opens). Loading state and failure (with retry) are shown by HomeActivity's
 * loading view.
 */
public class MiguTodayFragment extends BaseFragment implements IHomeFragment {

	private ScrollView scrollView;
	private LinearLayout blockLayout;
	private float uiScale;

	/**
	 * Flattened titles and blocks from the last successful load; it is written only on the main
	 * thread by UIHandler.
	 */
	private final ArrayList<Object> showData = new ArrayList<Object>();
	/**
	 * loading keeps a second request from starting while one is running; loaded means showData
	 * holds a successful result.
	 */
	private boolean loading = false;
	private boolean loaded = false;

	/** Block whose items are being built, for the tile sizes of the item views. */
	private XbResourceBlock currentBlock;

	/**
	 * Created with the fragment, so UIHandler sends its messages to the looper of the thread that
	 * created the fragment.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity act = getActivity();
		uiScale = Manager.getUiScale(act);
		Context context = act.getApplicationContext();

		scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(0xfff0f0f0);
		scrollView.setFillViewport(true);
		scrollView.setVerticalScrollBarEnabled(false);

		blockLayout = new LinearLayout(context);
		blockLayout.setOrientation(LinearLayout.VERTICAL);
		blockLayout.setBackgroundColor(0xffffffff);
		scrollView.addView(blockLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// When the view is rebuilt after a successful load, the blocks are drawn from the kept
		// data without a new request.
		if (loaded) {
			showBlocks();
		}
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!loaded) {
			loadData();
		}
	}

	@Override
	public void relaod() {
		loadData();
	}

	@Override
	public String getTongjiPageName() {
		return "首页-每日推荐";
	}

	private HomeActivity getHome() {
		Activity act = getActivity();
		return act instanceof HomeActivity ? (HomeActivity) act : null;
	}

	private void loadData() {
		// A repeated call, such as a retry tap during a running load, is dropped; UIHandler clears
		// the flag when the result arrives.
		if (loading) {
			return;
		}
		loading = true;
		HomeActivity home = getHome();
		if (home != null) {
			home.onLoadStart(this);
		}
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Object> data = new ArrayList<Object>();
				String message = null;
				// Failure is the default, so every branch except a successful analysis reports a
				// failure message.
				int what = UIHandler.WHAT_LOAD_FAILED;
				if (!Manager.checkUserData()) {
					message = "用户数据加载失败，轻触屏幕重试！";
				} else {
					ArrayList<Object> blocks = new ArrayList<Object>();
					ResponseMessage rm = loadBlocks(NewConstant.SERVER_PARK_TJ_URL, blocks);
					// Three outcomes: OK shows the data, a server-side failure shows the server's
					// message or a generic one, and anything else is treated as a network failure.
					int analyze = HttpClient.analyzeResponseResult(rm);
					if (analyze == ResponseMessage.ANALYZE_RESULT_OK) {
						data = toShowData(blocks);
						what = UIHandler.WHAT_LOAD_SUCCEED;
					} else if (analyze == ResponseMessage.ANALYZE_RESULT_FAILED) {
						message = rm.getMessage();
						if (message == null || message.length() == 0) {
							message = "数据加载失败，轻触屏幕重试！";
						}
					} else {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				// The result travels as an Object array of data then message; on failure data is
				// the empty list and only the message is used.
				uiHandler.obtainMessage(what, new Object[] { data, message }).sendToTarget();
			}
		});
	}

	private static class UIHandler extends Handler {
		static final int WHAT_LOAD_SUCCEED = 1;
		static final int WHAT_LOAD_FAILED = 2;

		/**
		 * A weak reference lets the fragment be collected while a reply is still queued; a reply
		 * for a collected fragment is dropped.
		 */
		private WeakReference<MiguTodayFragment> ref;

		UIHandler(MiguTodayFragment fragment) {
			ref = new WeakReference<MiguTodayFragment>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MiguTodayFragment fragment = ref.get();
			if (fragment == null) {
				return;
			}
			// The flag is cleared before either branch, so a failed load can be retried through
			// relaod.
			fragment.loading = false;
			Object[] result = (Object[]) msg.obj;
			HomeActivity home = fragment.getHome();
			if (msg.what == WHAT_LOAD_SUCCEED) {
				fragment.showData.clear();
				fragment.showData.addAll((ArrayList<Object>) result[0]);
				fragment.loaded = true;
				// Without a view or activity the data is still kept and loaded is set, so
				// onCreateView draws it later.
				if (fragment.blockLayout != null && fragment.getActivity() != null) {
					fragment.showBlocks();
				}
				if (home != null) {
					home.onLoadSucceed(fragment);
				}
			} else {
				if (home != null) {
					home.onLoadFailed(fragment, (String) result[1]);
				}
			}
		}
	}

	private void showBlocks() {
		// Clearing first keeps a reload or rebuilt view from adding the blocks twice.
		blockLayout.removeAllViews();
		Activity act = getActivity();
		for (Object o : showData) {
			View view = null;
			if (o instanceof XbResourceBlockTitle) {
				XbResBlockTitleUI titleUI = new XbResBlockTitleUI(act, uiScale, null);
				titleUI.setData((XbResourceBlockTitle) o);
				view = titleUI;
			} else if (o instanceof XbResourceBlock) {
				view = createBlockView(act, (XbResourceBlock) o);
			}
			if (view != null) {
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				blockLayout.addView(view);
			}
		}
	}

	private View createBlockView(Activity act, XbResourceBlock block) {
		IBlockUI ui;
		// Banner and small banner share one UI; any style not listed falls back to single lines of
		// items.
		switch (block.getStyle()) {
		case XbResourceBlock.STYLE_BANNER:
		case XbResourceBlock.STYLE_SMALL_BANNER:
			ui = new XbResBlockBannerUI(act, uiScale);
			break;
		case XbResourceBlock.STYLE_SCROLLLINE:
			ui = new XbResBlockScrollLineUI(act, uiScale, lineCallback);
			break;
		case XbResourceBlock.STYLE_ONLY_TEXT:
			ui = new MiguBlockonlyTextUI(act, uiScale, lineCallback);
			break;
		case XbResourceBlock.STYLE_PIC_TEXT:
			ui = new MiguBlockpicTextUi(act, uiScale, lineCallback);
			break;
		default:
			ui = new XbResBlockSingleLineUI(act, uiScale, lineCallback);
			break;
		}
		// A block without contents yields no view and showBlocks skips it, but its title is still
		// added.
		if (block.getContents().size() == 0) {
			return null;
		}
		// The field is set only for the duration of setData, so the single-argument getXbResUI
		// sees this block's tile size; outside that call it is null and generic tiles get the
		// default layout.
		currentBlock = block;
		ui.setData(block);
		currentBlock = null;
		return (View) ui;
	}

	private final IXbResBlockLineUICallback lineCallback = new IXbResBlockLineUICallback() {
		@Override
		public IXbResUI getXbResUI(int resType) {
			// Passing false and no callbacks makes books and audios tiles inside a row, never list
			// rows with buttons.
			return SearchAdapter.createResUI(getActivity(), uiScale, resType, false, currentBlock, null, null);
		}

		@Override
		public IXbResUI getXbResUI(int resType, int blockStyle, XbResource xbResource, XbResourceBlock xbResourceBlock) {
			// Text-only and picture-text blocks use their own item view built from the resource
			// and its block.
			if (blockStyle == XbResourceBlock.STYLE_ONLY_TEXT || blockStyle == XbResourceBlock.STYLE_PIC_TEXT) {
				return new BlockpicTextItemUI(getActivity(), uiScale, blockStyle, xbResource, xbResourceBlock);
			}
			return SearchAdapter.createResUI(getActivity(), uiScale, resType, false, xbResourceBlock, null, null);
		}
	};

	/**
	 * Loads a page of resource blocks (GET url with params) in the block format of the index
	 * files into blocks. Shared by the channel pages.
	 *
	 * @return the response, or null when its parsing failed
	 */
	public static ResponseMessage loadBlocks(String url, ArrayList<Object> blocks, NameValuePair... params) {
		Reply reply = new Reply();
		ResponseMessage rm = ResourceService.get(url, reply, params);
		// The parsed blocks are appended whatever the response says; callers decide from the
		// returned response whether to use them.
		blocks.addAll(reply.blocks);
		return rm;
	}

	/**
	 * Turns loaded blocks into the objects the feed shows: each block through getJXDatas() (title,
	 * then the block or its rows). The rows made by getJXDatas() take over the item layout of
	 * their block (grid, shape, item size, names).
	 */
	public static ArrayList<Object> toShowData(ArrayList<Object> blocks) {
		ArrayList<Object> data = new ArrayList<Object>();
		for (Object o : blocks) {
			// Every element must be an XbResourceBlock; anything else throws a ClassCastException
			// here.
			XbResourceBlock block = (XbResourceBlock) o;
			ArrayList<Object> shown = block.getJXDatas();
			for (Object s : shown) {
				// The block itself keeps its own layout; only the derived rows are given it, so
				// for a block with three rows all three get its grid, shape and item size.
				if (s instanceof XbResourceBlock && s != block) {
					copyLayout(block, (XbResourceBlock) s);
				}
			}
			data.addAll(shown);
		}
		return data;
	}

	public static void copyLayout(XbResourceBlock from, XbResourceBlock to) {
		// Copies grid, shape, image size, the name flag and both briefs, so a row is drawn exactly
		// like its source block.
		to.line = from.line;
		to.list = from.list;
		to.shape = from.shape;
		to.imgWidth = from.imgWidth;
		to.imgHeight = from.imgHeight;
		to.hasName = from.hasName;
		to.setContentBrief(from.getContentBrief());
		to.setSpecialBrief(from.getSpecialBrief());
	}
}
