package com.lorvobex.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.order.help.MyOrderCondition;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.fragment.MiguTodayFragment;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.ui.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 我的订购：请求 NewConstant.SERVER_PARK_MY_ORDER_URL（tpackage/getOrderList.do），应答为
 * 与首页相同的数据块格式（&lt;b p="..."&gt;&lt;i t=".."&gt;...&lt;/i&gt;&lt;/b&gt;），
 * 包月包块（0x120）和单本故事书块（0x30）按 XbResourceBlock.getOrderData 组装，
 * 分“包月订购”“单本订购”两组列出。点一项按资源类型打开。服务器答未登录（2004/2024）时
 * 提示登录，轻触即进入登录。
 */
public class MyOrderActivity extends BaseActivity {

	private static final int COLOR_TITLE = 0xFF506FA5;

	private RelativeLayout mainLayout;
	private ListView listView;
	private LoadingUI loadingUI;
	private OrderAdapter adapter;
	private float uiScale;
	private final ArrayList<Object> items = new ArrayList<Object>();
	private final MyOrderCondition condition = new MyOrderCondition();
	private boolean loading = false;
	private boolean needLogin = false;
	private UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiScale = Manager.getUiScale(this);
		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "我的订购";
		titleBar.setBackgroundColor(COLOR_TITLE);
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));
		mainLayout.addView(titleBar);

		listView = new ListView(this);
		listView.setCacheColorHint(0x00ffffff);
		listView.setDivider(null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = TitleBarView.height;
		listView.setLayoutParams(params);
		mainLayout.addView(listView);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = items.get(position);
				if (obj instanceof XbResource) {
					XbResourceType.startResourceActivity(MyOrderActivity.this, (XbResource) obj);
				}
			}
		});

		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, new LoadingUI.Callback() {
			@Override
			public void reload() {
				if (needLogin && !Manager.accountInfo.isLogin()) {
					XbResourceType.doLogin(MyOrderActivity.this);
				} else {
					loadData();
				}
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.topMargin = TitleBarView.height;
		loadingUI.setLayoutParams(lp);

		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadingUI.isFailed() && needLogin && Manager.accountInfo.isLogin()) {
			loadData();
		}
	}

	@Override
	public String getTongjiPageName() {
		return "我的订购";
	}

	private void loadData() {
		if (loading) {
			return;
		}
		loading = true;
		loadingUI.startLoading(null);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<XbResourceBlock> blocks = new ArrayList<XbResourceBlock>();
				String message = null;
				int what = UIHandler.MSG_FAILED;
				boolean login = false;
				if (!Manager.checkUserData()) {
					message = "用户数据加载失败，轻触屏幕重试！";
				} else {
					ResponseMessage rm = requestBlocks(NewConstant.SERVER_PARK_MY_ORDER_URL, blocks);
					int state = HttpClient.analyzeResponseResult(rm);
					if (state == ResponseMessage.ANALYZE_RESULT_OK) {
						what = UIHandler.MSG_SUCCEED;
					} else if (state == ResponseMessage.ANALYZE_RESULT_FAILED) {
						if (rm.getResult() == ResponseMessage.RESULT_UNLOGIN
								|| rm.getResult() == ResponseMessage.RESULT_UNREG) {
							login = true;
							message = "登录后才能查看订购记录，轻触屏幕登录";
						} else {
							message = "获取数据失败：" + rm.getMessage() + "，轻触屏幕重试！";
						}
					} else {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				Message msg = uiHandler.obtainMessage(what, login ? 1 : 0, 0,
						what == UIHandler.MSG_SUCCEED ? blocks : message);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * GET url（带参数 pairs），把应答中的数据块（&lt;b&gt;/&lt;i&gt;，格式同首页）解析进 out；
	 * 网络或解析失败时返回 null。在工作线程调用。解析由 MiguTodayFragment.loadBlocks 做，这里只留数据块。
	 */
	public static ResponseMessage requestBlocks(String url, ArrayList<XbResourceBlock> out,
			NameValuePair... pairs) {
		ArrayList<Object> blocks = new ArrayList<Object>();
		ResponseMessage rm = MiguTodayFragment.loadBlocks(url, blocks, pairs);
		for (Object o : blocks) {
			if (o instanceof XbResourceBlock) {
				out.add((XbResourceBlock) o);
			}
		}
		return rm;
	}

	private void showBlocks(ArrayList<XbResourceBlock> blocks) {
		items.clear();
		condition.reset();
		for (XbResourceBlock block : blocks) {
			items.addAll(block.getOrderData(condition));
		}
		adapter.notifyDataSetChanged();
		boolean hasItem = false;
		for (Object obj : items) {
			if (obj instanceof XbResource) {
				hasItem = true;
				break;
			}
		}
		if (hasItem) {
			loadingUI.succeedLoading();
		} else {
			loadingUI.failedLoading("您还没有订购任何内容，轻触屏幕刷新");
		}
	}

	private static class UIHandler extends Handler {
		static final int MSG_SUCCEED = 1;
		static final int MSG_FAILED = 2;
		private WeakReference<MyOrderActivity> ref;

		UIHandler(MyOrderActivity act) {
			ref = new WeakReference<MyOrderActivity>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MyOrderActivity act = ref.get();
			if (act == null) {
				return;
			}
			act.loading = false;
			act.needLogin = msg.arg1 == 1;
			if (msg.what == MSG_SUCCEED) {
				act.showBlocks((ArrayList<XbResourceBlock>) msg.obj);
			} else {
				act.loadingUI.failedLoading((String) msg.obj);
			}
		}
	}

	private class OrderAdapter extends BaseAdapter {
		private static final int TYPE_TITLE = 0;
		private static final int TYPE_ITEM = 1;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position) instanceof XbResource ? TYPE_ITEM : TYPE_TITLE;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == TYPE_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = items.get(position);
			int padding = (int) (30 * uiScale);
			if (!(obj instanceof XbResource)) {
				TextView titleView = convertView instanceof TextView ? (TextView) convertView
						: new TextView(MyOrderActivity.this);
				titleView.setBackgroundColor(0xffefefef);
				titleView.setTextColor(0xff666666);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
				titleView.setPadding(padding, padding / 2, padding, padding / 2);
				String title = obj instanceof XbResourceBlockTitle ? ((XbResourceBlockTitle) obj).getTitle() : null;
				titleView.setText(title == null ? "" : title);
				return titleView;
			}
			XbResource res = (XbResource) obj;
			LinearLayout row;
			ImageView icon;
			TextView name, info;
			if (convertView instanceof LinearLayout) {
				row = (LinearLayout) convertView;
				icon = (ImageView) row.getChildAt(0);
				LinearLayout texts = (LinearLayout) row.getChildAt(1);
				name = (TextView) texts.getChildAt(0);
				info = (TextView) texts.getChildAt(1);
			} else {
				row = new LinearLayout(MyOrderActivity.this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(padding, padding / 2, padding, padding / 2);
				icon = new ImageView(MyOrderActivity.this);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				icon.setBackgroundColor(0xffeeeeee);
				int size = (int) (120 * uiScale);
				icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				row.addView(icon);
				LinearLayout texts = new LinearLayout(MyOrderActivity.this);
				texts.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				tp.leftMargin = padding / 2;
				texts.setLayoutParams(tp);
				row.addView(texts);
				name = new TextView(MyOrderActivity.this);
				name.setTextColor(0xff333333);
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * uiScale);
				name.setSingleLine();
				name.setEllipsize(TextUtils.TruncateAt.END);
				texts.addView(name);
				info = new TextView(MyOrderActivity.this);
				info.setTextColor(0xff999999);
				info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * uiScale);
				info.setMaxLines(2);
				info.setEllipsize(TextUtils.TruncateAt.END);
				texts.addView(info);
			}
			name.setText(res.getName() == null ? "" : res.getName());
			info.setText(describe(res));
			if (res.getOrid() != null) {
				ImageHelper.setImageWithCache(res.getThumbUrl(false), icon, -1, false, true, 0);
			}
			return row;
		}
	}

	/** 订购项的说明：包月包显示订购状态和价格，其他显示简介 */
	private static String describe(XbResource res) {
		StringBuilder sb = new StringBuilder();
		if (res instanceof SpecialBean) {
			SpecialBean special = (SpecialBean) res;
			sb.append(special.getState() == SpecialBean.STATE_PAID || special.getState() == 4
					? "已订购" : "未生效");
			if (special.getSprice() > 0) {
				sb.append("    ").append(SpecialBean.formatYuan(special.getSprice())).append("元/月");
			}
		} else {
			if (res.getSprice() > 0) {
				sb.append("价格：").append(res.getSprice());
			}
			String brief = res.getBrief();
			if (brief != null && brief.length() > 0 && !"-".equals(brief)) {
				if (sb.length() > 0)
					sb.append("    ");
				sb.append(brief);
			}
		}
		return sb.toString();
	}
}
