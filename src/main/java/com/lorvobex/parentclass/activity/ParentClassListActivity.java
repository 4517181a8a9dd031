package com.lorvobex.parentclass.activity;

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
import com.lorvobex.common.Constant;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.order.activity.MyOrderActivity;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.ui.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 父母课堂系列的课程列表：附加项 "orid" 为系列id，请求 NewConstant.SERVER_CLASSROOM_LIST
 * （r/classroomList.do，参数 orid），应答为数据块格式，各项为父母课堂资源（0x130）。
 * 标题取第一个数据块的标题；点一课按父母课堂的规则打开（XbResourceType.dealOpenClass：
 * 免费直接打开，收费先登录并检查课包购买状态）。
 */
public class ParentClassListActivity extends BaseActivity {

	public static final String INTENT_ORID = "orid";
	private static final int COLOR_TITLE = 0xFF506FA5;

	private RelativeLayout mainLayout;
	private TitleBarView titleBar;
	private ListView listView;
	private LoadingUI loadingUI;
	private ClassAdapter adapter;
	private float uiScale;
	private String seriesOrid;
	private final ArrayList<XbResource> classes = new ArrayList<XbResource>();
	private boolean loading = false;
	private UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiScale = Manager.getUiScale(this);
		seriesOrid = getIntent() == null ? null : getIntent().getStringExtra(INTENT_ORID);

		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		titleBar = new TitleBarView(this, null);
		titleBar.title = "父母课堂";
		titleBar.setBackgroundColor(COLOR_TITLE);
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));
		mainLayout.addView(titleBar);

		listView = new ListView(this);
		listView.setCacheColorHint(0x00ffffff);
		listView.setDividerHeight(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = TitleBarView.height;
		listView.setLayoutParams(params);
		mainLayout.addView(listView);
		adapter = new ClassAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < classes.size()) {
					XbResourceType.dealOpenClass(ParentClassListActivity.this, classes.get(position));
				}
			}
		});

		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, new LoadingUI.Callback() {
			@Override
			public void reload() {
				loadData();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.topMargin = TitleBarView.height;
		loadingUI.setLayoutParams(lp);

		if (seriesOrid == null || seriesOrid.length() == 0) {
			loadingUI.failedLoading("参数错误，无法打开该课程");
			return;
		}
		loadData();
	}

	@Override
	public String getTongjiPageName() {
		return "父母课堂列表";
	}

	private void loadData() {
		if (loading || seriesOrid == null) {
			return;
		}
		loading = true;
		loadingUI.startLoading(null);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<XbResourceBlock> blocks = new ArrayList<XbResourceBlock>();
				String message = null;
				boolean ok = false;
				if (!Manager.checkUserData()) {
					message = "用户数据加载失败，轻触屏幕重试！";
				} else {
					ResponseMessage rm = MyOrderActivity.requestBlocks(NewConstant.SERVER_CLASSROOM_LIST,
							blocks, new NameValuePair("orid", seriesOrid));
					int state = HttpClient.analyzeResponseResult(rm);
					if (state == ResponseMessage.ANALYZE_RESULT_OK) {
						ok = true;
					} else if (state == ResponseMessage.ANALYZE_RESULT_FAILED) {
						message = "获取数据失败：" + rm.getMessage() + "，轻触屏幕重试！";
					} else {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				uiHandler.obtainMessage(ok ? UIHandler.MSG_SUCCEED : UIHandler.MSG_FAILED,
						ok ? blocks : message).sendToTarget();
			}
		});
	}

	private void showBlocks(ArrayList<XbResourceBlock> blocks) {
		classes.clear();
		String title = null;
		for (XbResourceBlock block : blocks) {
			if (title == null && block.getBlockTitle() != null) {
				title = block.getBlockTitle().getTitle();
			}
			classes.addAll(block.getContents());
		}
		if (title != null && title.length() > 0) {
			titleBar.setTitle(title);
		}
		adapter.notifyDataSetChanged();
		if (classes.isEmpty()) {
			loadingUI.failedLoading("暂时没有课程，轻触屏幕刷新");
		} else {
			loadingUI.succeedLoading();
		}
	}

	private static class UIHandler extends Handler {
		static final int MSG_SUCCEED = 1;
		static final int MSG_FAILED = 2;
		private WeakReference<ParentClassListActivity> ref;

		UIHandler(ParentClassListActivity act) {
			ref = new WeakReference<ParentClassListActivity>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ParentClassListActivity act = ref.get();
			if (act == null) {
				return;
			}
			act.loading = false;
			if (msg.what == MSG_SUCCEED) {
				act.showBlocks((ArrayList<XbResourceBlock>) msg.obj);
			} else {
				act.loadingUI.failedLoading((String) msg.obj);
			}
		}
	}

	/** 一课的说明行：讲师/荣誉、收听人数、价格 */
	private static String describe(XbResource res) {
		StringBuilder sb = new StringBuilder();
		if (res instanceof ParentClassBean) {
			ParentClassBean bean = (ParentClassBean) res;
			if (bean.getHonor() != null && bean.getHonor().length() > 0) {
				sb.append(bean.getHonor());
			}
			if (bean.getListenNum() != null && bean.getListenNum().length() > 0) {
				if (sb.length() > 0)
					sb.append("    ");
				sb.append(bean.getListenNum()).append("人在听");
			}
		}
		if (sb.length() > 0)
			sb.append("    ");
		if (res.getSprice() == 0 || Constant.pricetype == 1) {
			sb.append("免费");
		} else {
			sb.append("收费");
		}
		return sb.toString();
	}

	private class ClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return classes.size();
		}

		@Override
		public Object getItem(int position) {
			return classes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int padding = (int) (30 * uiScale);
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
				row = new LinearLayout(ParentClassListActivity.this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(padding, padding / 2, padding, padding / 2);
				icon = new ImageView(ParentClassListActivity.this);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				icon.setBackgroundColor(0xffeeeeee);
				int w = (int) (200 * uiScale);
				icon.setLayoutParams(new LinearLayout.LayoutParams(w, w * 3 / 4));
				row.addView(icon);
				LinearLayout texts = new LinearLayout(ParentClassListActivity.this);
				texts.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				tp.leftMargin = padding / 2;
				texts.setLayoutParams(tp);
				row.addView(texts);
				name = new TextView(ParentClassListActivity.this);
				name.setTextColor(0xff333333);
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * uiScale);
				name.setMaxLines(2);
				name.setEllipsize(TextUtils.TruncateAt.END);
				texts.addView(name);
				info = new TextView(ParentClassListActivity.this);
				info.setTextColor(0xff999999);
				info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * uiScale);
				info.setSingleLine();
				info.setEllipsize(TextUtils.TruncateAt.END);
				texts.addView(info);
			}
			XbResource res = classes.get(position);
			name.setText(res.getName() == null ? "" : res.getName());
			info.setText(describe(res));
			if (res.getOrid() != null) {
				ImageHelper.setImageWithCache(res.getThumbUrl(false), icon, -1, false, true, 0);
			}
			return row;
		}
	}
}
