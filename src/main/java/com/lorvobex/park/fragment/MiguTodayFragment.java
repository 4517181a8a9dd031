package com.lorvobex.park.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.audio.activity.XingAudioMainActivity;
import com.lorvobex.baike.activity.XingBaikeMainActivity;
import com.lorvobex.bean.XbResource;
import com.lorvobex.cinema.activity.XingVideoMainActivity;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.activity.HuibenMainActivity;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.activity.SearchAct;
import com.lorvobex.park.adapter.SearchAdapter;
import com.lorvobex.park.bean.TodayBlock;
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
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.park.ui.TodayBaseBlockItemUI;
import com.lorvobex.park.ui.TodayXingbookItemUI;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.activity.XingBookMainActivity;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.ui.BlockpicTextItemUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Home tab 0, "每日推荐": the daily recommendation feed. It loads r/index.do
 * (NewConstant.SERVER_PARK_TJ_URL), whose reply uses the block format of the app's own index files:
 * <b p="resType`title`style`quality`WxH`showMore`moreParams`LxC,shape,WxH"> blocks of
 * <i t="type"> items (and optional <t p="..."> today-blocks, shown as cards). Every
 * block is shown through the block UI of its style: banner, rows of items, a scrolling line, text
 * or picture-text lists, each under its XbResBlockTitleUI. Loading state and failure (with retry)
 * are shown by HomeActivity's loading view.
 */
public class MiguTodayFragment extends BaseFragment implements IHomeFragment {

	private ScrollView scrollView;
	private LinearLayout blockLayout;
	private float uiScale;

	private final ArrayList<Object> showData = new ArrayList<Object>();
	private boolean loading = false;
	private boolean loaded = false;

	/**
	 * The last feed loaded, kept for a while: HomeActivity makes a new page each time the tab is
	 * chosen, and coming back to the tab shows the kept feed instead of loading again.
	 */
	private static ArrayList<Object> cachedData = null;
	private static long cachedTime = 0;
	private static final long CACHE_MILLIS = 10 * 60 * 1000L;

	/** Block whose items are being built, for the tile sizes of the item views. */
	private XbResourceBlock currentBlock;

	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity act = getActivity();
		uiScale = Manager.getUiScale(act);
		Context context = act.getApplicationContext();
		if (!loaded && cachedData != null && System.currentTimeMillis() - cachedTime < CACHE_MILLIS) {
			showData.clear();
			showData.addAll(cachedData);
			loaded = true;
		}

		scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(0xfff0f0f0);
		scrollView.setFillViewport(true);
		scrollView.setVerticalScrollBarEnabled(false);

		blockLayout = new LinearLayout(context);
		blockLayout.setOrientation(LinearLayout.VERTICAL);
		blockLayout.setBackgroundColor(0xffffffff);
		scrollView.addView(blockLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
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
		cachedData = null;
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
				int what = UIHandler.WHAT_LOAD_FAILED;
				if (!Manager.checkUserData()) {
					message = "用户数据加载失败，轻触屏幕重试！";
				} else {
					ArrayList<Object> blocks = new ArrayList<Object>();
					ResponseMessage rm = loadBlocks(NewConstant.SERVER_PARK_TJ_URL, blocks);
					int analyze = HttpClient.analyzeResponseResult(rm);
					if (analyze == 1 || analyze == 3) {
						data = toShowData(blocks);
						what = UIHandler.WHAT_LOAD_SUCCEED;
						if (analyze == 3) {
							message = ResponseMessage.NET_ERROR_USECACHE_TOAST;
						}
					} else if (analyze == 2) {
						message = rm.getMessage();
						if (message == null || message.length() == 0) {
							message = "数据加载失败，轻触屏幕重试！";
						}
					} else {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				uiHandler.obtainMessage(what, new Object[] { data, message }).sendToTarget();
			}
		});
	}

	private static class UIHandler extends Handler {
		static final int WHAT_LOAD_SUCCEED = 1;
		static final int WHAT_LOAD_FAILED = 2;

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
			fragment.loading = false;
			Object[] result = (Object[]) msg.obj;
			HomeActivity home = fragment.getHome();
			if (msg.what == WHAT_LOAD_SUCCEED) {
				fragment.showData.clear();
				fragment.showData.addAll((ArrayList<Object>) result[0]);
				fragment.loaded = true;
				cachedData = new ArrayList<Object>(fragment.showData);
				cachedTime = System.currentTimeMillis();
				if (fragment.blockLayout != null && fragment.getActivity() != null) {
					fragment.showBlocks();
				}
				if (home != null) {
					home.onLoadSucceed(fragment);
					if (result[1] != null) {
						android.widget.Toast.makeText(home, (String) result[1], android.widget.Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (home != null) {
					home.onLoadFailed(fragment, (String) result[1]);
				}
			}
		}
	}

	private void showBlocks() {
		blockLayout.removeAllViews();
		Activity act = getActivity();
		for (Object o : showData) {
			View view = null;
			if (o instanceof XbResourceBlockTitle) {
				XbResBlockTitleUI titleUI = new XbResBlockTitleUI(act, uiScale, titleCallback);
				titleUI.setData((XbResourceBlockTitle) o);
				view = titleUI;
			} else if (o instanceof XbResourceBlock) {
				view = createBlockView(act, (XbResourceBlock) o);
			} else if (o instanceof TodayBlock) {
				TodayBlock today = (TodayBlock) o;
				if (today.getResType() == XbResourceType.XBRESTYPE_XINGBOOK) {
					today.checkXingbookDownState();
					TodayXingbookItemUI item = new TodayXingbookItemUI(act.getApplicationContext(), uiScale, todayCallback);
					item.setData(today, true);
					view = item;
				}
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
		if (block.getContents().size() == 0) {
			return null;
		}
		currentBlock = block;
		ui.setData(block);
		currentBlock = null;
		return (View) ui;
	}

	private final IXbResBlockLineUICallback lineCallback = new IXbResBlockLineUICallback() {
		@Override
		public IXbResUI getXbResUI(int resType) {
			return SearchAdapter.createResUI(getActivity(), uiScale, resType, false, currentBlock, null, null);
		}

		@Override
		public IXbResUI getXbResUI(int resType, int blockStyle, XbResource xbResource, XbResourceBlock xbResourceBlock) {
			if (blockStyle == XbResourceBlock.STYLE_ONLY_TEXT || blockStyle == XbResourceBlock.STYLE_PIC_TEXT) {
				return new BlockpicTextItemUI(getActivity(), uiScale, blockStyle, xbResource, xbResourceBlock);
			}
			return SearchAdapter.createResUI(getActivity(), uiScale, resType, false, xbResourceBlock, null, null);
		}
	};

	private final XbResBlockTitleUI.Callback titleCallback = new XbResBlockTitleUI.Callback() {
		@Override
		public void showAll(String pictype) {
			Activity act = getActivity();
			if (act != null) {
				openChannel(act, parseType(pictype));
			}
		}
	};

	private final TodayBaseBlockItemUI.Callback todayCallback = new TodayBaseBlockItemUI.Callback() {
		@Override
		public void openXingbook(XingBookBean book) {
			Activity act = getActivity();
			if (act != null && book != null) {
				OpenBookAct.startCurActivity(act, book.getOrid(), true);
			}
		}

		@Override
		public void openXingbookDetail(XingBookBean book) {
			Activity act = getActivity();
			if (act != null && book != null) {
				XingBookDetailActivity.startCuActivity(act, book.getOrid(), false);
			}
		}
	};

	/**
	 * A resource type written in decimal or as "0x" hex; -1 when it is neither.
	 */
	static int parseType(String text) {
		if (text == null) {
			return -1;
		}
		text = text.trim();
		if (text.startsWith("0x") || text.startsWith("0X")) {
			try {
				return Integer.parseInt(text.substring(2), 16);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return StringUtil.toInt(text, -1);
	}

	/**
	 * Opens the channel page of a resource type (story books, picture books, cinema, listening/children's
	 * songs, encyclopedia); any other type opens the search page.
	 *
	 * @return true when a channel page was opened
	 */
	public static boolean openChannel(Context context, int resType) {
		int baseType = resType < 0 ? -1 : XbResourceType.getBaseType(XbResourceType.checkOldType(resType));
		switch (baseType) {
		case XbResourceType.XBRESTYPE_XINGBOOK: {
			Intent intent = new Intent(context, XingBookMainActivity.class);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
		case XbResourceType.XBRESTYPE_HUIBEN:
			HuibenMainActivity.startCurActivity(context);
			return true;
		case XbResourceType.XBRESTYPE_VIDEO:
			XingVideoMainActivity.startCurActivity(context);
			return true;
		case XbResourceType.XBRESTYPE_ERGE:
		case XbResourceType.XBRESTYPE_TINGTING:
			XingAudioMainActivity.startCurActivity(context, baseType);
			return true;
		case XbResourceType.XBRESTYPE_BAIKE: {
			Intent intent = new Intent(context, XingBaikeMainActivity.class);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
		default:
			SearchAct.startSearchAct(context, -1, null, false);
			return false;
		}
	}

	/**
	 * Loads a page of resource blocks (GET url with params) in the block format of the index
	 * files. Each <b> gives an XbResourceBlock, each <t> a TodayBlock, both added to
	 * blocks in reply order. Shared by the channel pages.
	 *
	 * @return the response (result and message of <res>), or null when the request or
	 *         its parsing failed
	 */
	public static ResponseMessage loadBlocks(String url, final ArrayList<Object> blocks, NameValuePair... params) {
		HttpClient client = Manager.getClientNew();
		int status = client.methodGet(url, params);
		final ResponseMessage rm = new ResponseMessage(status);
		if (status != 200 || client.toSAXHandler(new SaxHandler(rm) {
			private XbResourceBlock block = null;
			private TodayBlock todayBlock = null;
			private XbResource item = null;
			private int todayCount = 0;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("b")) {
					block = new XbResourceBlock();
					block.parseData(attributes.getValue("p"));
				} else if (localName.equals("t")) {
					todayBlock = new TodayBlock(StringUtil.toInt(attributes.getValue("total"), 0), 0, todayCount++,
							null, attributes.getValue("thumb"));
					todayBlock.parseData(attributes.getValue("p"));
				} else if (localName.equals("i")) {
					int type = StringUtil.toInt(attributes.getValue("t"), -1);
					if (block != null) {
						if (type == -1) {
							type = block.getResType();
						}
						item = XbResourceType.getResourceBean(type, true);
						block.addXbResource(item);
					} else if (todayBlock != null) {
						if (type == -1) {
							type = todayBlock.getResType();
						}
						item = XbResourceType.getResourceBean(type, true);
					}
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (localName.equals("message")) {
					responseMessage.setMessage(text.toString());
				} else if (localName.equals("i")) {
					if (item != null) {
						item.parserData(text.toString());
						if (block == null && todayBlock != null) {
							todayBlock.addContent(item);
						}
						item = null;
					}
				} else if (localName.equals("b")) {
					if (block != null) {
						blocks.add(block);
						block = null;
					}
				} else if (localName.equals("t")) {
					if (todayBlock != null) {
						blocks.add(todayBlock);
						todayBlock = null;
					}
				} else if (localName.equals("content_jj")) {
					if (block != null) {
						block.setContentBrief(text.toString());
					}
				} else if (localName.equals("month_jj")) {
					if (block != null) {
						block.setSpecialBrief(text.toString());
					}
				}
			}
		}) != 100) {
			return null;
		}
		return rm;
	}

	/**
	 * Turns loaded blocks into the objects the feed shows: each XbResourceBlock through
	 * getJXDatas() (title, then the block or its rows), TodayBlocks as they are. The rows made by
	 * getJXDatas() take over the item layout of their block (grid, shape, item size, names).
	 */
	public static ArrayList<Object> toShowData(ArrayList<Object> blocks) {
		ArrayList<Object> data = new ArrayList<Object>();
		for (Object o : blocks) {
			if (o instanceof XbResourceBlock) {
				XbResourceBlock block = (XbResourceBlock) o;
				ArrayList<Object> shown = block.getJXDatas();
				for (Object s : shown) {
					if (s instanceof XbResourceBlock && s != block) {
						copyLayout(block, (XbResourceBlock) s);
					}
				}
				data.addAll(shown);
			} else if (o != null) {
				data.add(o);
			}
		}
		return data;
	}

	public static void copyLayout(XbResourceBlock from, XbResourceBlock to) {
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
