/*
 * Shows the current user's education-cloud courses grouped by class, with a "load more" footer at
 * the end of the list. loadData marks a load as running and fetches one page on the shared thread
 * pool through requestPage, which parses the XML reply into GradeCourse records. UIHandler gets
 * the result back on the UI thread, where it clears the flag, merges the page into courses,
 * updates hasMore and needLogin, and refreshes the adapter, loading screen and footer. Scrolling
 * to the end, tapping the footer, tapping the loading screen and returning to the screen after a
 * login all start loads.
 */
package com.lorvobex.ecloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.park.ui.LoadingUI;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;

/**
 * Education cloud "我的故事课" (my story courses): the courses of every class the current user is in,
 * grouped by class and loaded page by page. A tap on a course opens ECloudCourseDetailAct (course id,
 * class id, whether teacher).
 *
 * Request: GET Constant.SERVER_URL_PREFIX + "c/grade.do" with parameters start, limit. Reply:
 *
 * <res result="0"><message/>
 *   <course grade="class id" gradeName="class name" teacher="0|1" id="course id" title="course name"
 *           total="number of items" done="number completed"/> ...
 * </res>
 *
 * A page with fewer than limit entries means there is no more.
 */
public class ECloudGradeDetailAct extends BaseActivity {

	/**
	 * Paged with the start and limit parameters built in requestPage.
	 */
	public static final String GRADE_LIST_URL = Constant.SERVER_URL_PREFIX + "c/grade.do";
	/**
	 * Both the page size asked for and the end test: a page shorter than this ends paging.
	 */
	private static final int PAGE_LIMIT = 20;

	private static final int COLOR_TITLE = 0xff506fa5;

	/** One course record */
	public static class GradeCourse {
		/**
		 * Records without gradeId or courseId are dropped while parsing, so these two are never
		 * null in the list.
		 */
		public String gradeId;
		public String gradeName;
		public boolean isTeacher;
		public String courseId;
		public String title;
		/**
		 * When total is 0 the row's progress line stays empty.
		 */
		public int total;
		public int done;
	}

	private RelativeLayout mainLayout;
	private ListView listView;
	private LoadingUI loadingUI;
	private TextView footerView;
	private CourseAdapter adapter;
	private float uiScale;

	/**
	 * Only changed on the UI thread in UIHandler, and it backs CourseAdapter directly.
	 */
	private final ArrayList<GradeCourse> courses = new ArrayList<GradeCourse>();
	/**
	 * Read and written through synchronized accessors; set in loadData and cleared only when the
	 * result reaches UIHandler.
	 */
	private boolean loading = false;
	private boolean hasMore = true;
	/**
	 * Set from the last result (arg2 of the message) and passed to ListScreen when the loading
	 * screen is tapped or the screen resumes.
	 */
	private boolean needLogin = false;
	private UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every pixel size below is multiplied by this; at scale 1.5, 28 px text becomes 42 px.
		uiScale = Manager.getUiScale(this);
		mainLayout = ListScreen.contentView(this);
		ListScreen.addTitleBar(this, mainLayout, "我的故事课", COLOR_TITLE);

		listView = ListScreen.addListView(this, mainLayout);
		listView.setDivider(null);

		footerView = new TextView(this);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(0xff999999);
		footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * uiScale);
		int p = (int) (30 * uiScale);
		footerView.setPadding(p, p, p, p);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingMoreData();
			}
		});
		// The footer is added as not selectable, so it reaches the item listener neither as a
		// click nor as a row; its own click listener retries or loads more.
		listView.addFooterView(footerView, null, false);

		adapter = new CourseAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer's position equals courses.size(), so this check keeps it out of
				// courses.get.
				if (position >= 0 && position < courses.size()) {
					GradeCourse c = courses.get(position);
					openCourseDetailAct(c.gradeId, c.courseId, c.isTeacher);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer, so a list that holds only the footer (total 1)
				// never loads more by scrolling.
				if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadingMoreData();
				}
			}
		});

		loadingUI = ListScreen.addLoadingUI(this, mainLayout, uiScale, new LoadingUI.Callback() {
			@Override
			public void reload() {
				// needLogin comes from the last failed load; the reload action always restarts
				// from the first page.
				ListScreen.reloadOrLogin(ECloudGradeDetailAct.this, needLogin, new Runnable() {
					@Override
					public void run() {
						loadData(true);
					}
				});
			}
		});

		loadData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload when coming back to the screen after signing in or after a failure
		if (ListScreen.loggedInSinceFailure(loadingUI, needLogin)) {
			loadData(true);
		}
	}

	@Override
	public String getTongjiPageName() {
		return "教育云-我的故事课";
	}

	public void openCourseDetailAct(String targetGradeId, String targetCourseId, boolean isTeacher) {
		if (targetGradeId == null || targetCourseId == null) {
			return;
		}
		Intent intent = new Intent(this, ECloudCourseDetailAct.class);
		intent.putExtra(ECloudCourseDetailAct.INTENT_GRADEID, targetGradeId);
		intent.putExtra(ECloudCourseDetailAct.INTENT_COURSEID, targetCourseId);
		intent.putExtra(ECloudCourseDetailAct.INTENT_ISTEACHER, isTeacher);
		startActivity(intent);
	}

	/** Loads the next page */
	public void loadingMoreData() {
		// An empty list means the first page has not arrived yet; that load runs only through
		// loadData(true).
		if (hasMore && !isLoading() && !courses.isEmpty()) {
			loadData(false);
		}
	}

	private synchronized boolean isLoading() {
		return loading;
	}

	private synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	private void loadData(final boolean first) {
		if (isLoading()) {
			return;
		}
		setLoading(true);
		// A next page starts after the courses already shown: with two full pages loaded, start is
		// 40.
		final int start = first ? 0 : courses.size();
		if (first) {
			loadingUI.startLoading(null);
		} else {
			footerView.setText("正在加载…");
		}
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Filled only on the worker thread, then handed to the UI thread in the message
				// and not touched again.
				final ArrayList<GradeCourse> page = new ArrayList<GradeCourse>();
				ListScreen.Result r = ListScreen.load(new ListScreen.Request() {
					@Override
					public ResponseMessage request() {
						return requestPage(start, PAGE_LIMIT, page);
					}
				}, "登录后才能查看我的故事课，轻触屏幕登录");
				// what holds success or failure, arg1 whether this is the first page, arg2 whether
				// login is needed, and obj holds the page or the error text.
				Message msg = uiHandler.obtainMessage(r.ok ? UIHandler.MSG_SUCCEED : UIHandler.MSG_FAILED,
						first ? 1 : 0, r.login ? 1 : 0, r.ok ? page : r.message);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Requests one page of courses; null when the network or parsing fails
	 */
	private static ResponseMessage requestPage(int start, int limit, final ArrayList<GradeCourse> out) {
		// A new client for each request, so pages running on different pool threads share no
		// client.
		HttpClient hc = Manager.getClientNew();
		int rc = hc.methodGet(GRADE_LIST_URL, new NameValuePair("start", String.valueOf(start)),
				new NameValuePair("limit", String.valueOf(limit)));
		// A reply that cannot be parsed gives null, which ListScreen.load treats as a failure.
		if (!HttpClient.checkCanSax(rc)) {
			return null;
		}
		final ResponseMessage rm = new ResponseMessage(rc);
		int code = hc.toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// Reset at each start tag, so the text read at the message end tag holds only that
				// element's content.
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("course")) {
					GradeCourse c = new GradeCourse();
					c.gradeId = attributes.getValue("grade");
					c.gradeName = attributes.getValue("gradeName");
					// Any value other than "1", or a missing attribute, counts as a student.
					c.isTeacher = "1".equals(attributes.getValue("teacher"));
					c.courseId = attributes.getValue("id");
					c.title = attributes.getValue("title");
					// A missing or non-numeric count becomes 0.
					c.total = StringUtil.toInt(attributes.getValue("total"), 0);
					c.done = StringUtil.toInt(attributes.getValue("done"), 0);
					if (c.courseId != null && c.gradeId != null) {
						out.add(c);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (localName.equals("message")) {
					responseMessage.setMessage(text.toString());
				}
				super.endElement(uri, localName, qName);
			}
		});
		// A parse error drops the whole page, even when some courses were already added to out.
		return code == HttpClient.SAX_OK ? rm : null;
	}

	/**
	 * Runs each load result on the UI thread and applies it to the activity it is handed.
	 */
	private static class UIHandler extends ListScreen.WeakHandler<ECloudGradeDetailAct> {
		static final int MSG_SUCCEED = 1;
		static final int MSG_FAILED = 2;

		UIHandler(ECloudGradeDetailAct act) {
			super(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void handle(ECloudGradeDetailAct act, Message msg) {
			// the page is in the list before another may be asked for
			act.setLoading(false);
			boolean first = msg.arg1 == 1;
			act.needLogin = msg.arg2 == 1;
			if (msg.what == MSG_SUCCEED) {
				ArrayList<GradeCourse> page = (ArrayList<GradeCourse>) msg.obj;
				if (first) {
					act.courses.clear();
				}
				act.courses.addAll(page);
				// With PAGE_LIMIT 20, a 20-item page leaves hasMore true and a 13-item page sets
				// it false.
				act.hasMore = page.size() >= PAGE_LIMIT;
				act.adapter.notifyDataSetChanged();
				// An empty result is shown on the loading screen as a failure, so a tap there
				// reloads.
				if (act.courses.isEmpty()) {
					act.loadingUI.failedLoading("还没有加入任何班级的课程，轻触屏幕刷新");
				} else {
					act.loadingUI.succeedLoading();
				}
				act.footerView.setText(act.hasMore ? "加载更多" : "没有更多课程了");
			} else {
				// The first load shows the error on the loading screen; a failed later page keeps
				// the list and only changes the footer, whose click retries.
				if (first) {
					act.loadingUI.failedLoading((String) msg.obj);
				} else {
					act.footerView.setText("加载失败，点击重试");
				}
			}
		}
	}

	private class CourseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			TextView gradeView, titleView, infoView;
			// Recycled rows are always built below with the children in the order class header,
			// title, progress.
			if (convertView instanceof LinearLayout) {
				row = (LinearLayout) convertView;
				gradeView = (TextView) row.getChildAt(0);
				titleView = (TextView) row.getChildAt(1);
				infoView = (TextView) row.getChildAt(2);
			} else {
				row = new LinearLayout(ECloudGradeDetailAct.this);
				row.setOrientation(LinearLayout.VERTICAL);
				gradeView = new TextView(ECloudGradeDetailAct.this);
				gradeView.setTextColor(0xff666666);
				gradeView.setBackgroundColor(0xffefefef);
				gradeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * uiScale);
				int p = (int) (20 * uiScale);
				// At scale 1, p is 20, so the header has 40 px on the left and 10 px above and
				// below.
				gradeView.setPadding(p * 2, p / 2, p, p / 2);
				row.addView(gradeView);
				titleView = new TextView(ECloudGradeDetailAct.this);
				titleView.setTextColor(0xff333333);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * uiScale);
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setPadding(p * 2, p, p * 2, 0);
				row.addView(titleView);
				infoView = new TextView(ECloudGradeDetailAct.this);
				infoView.setTextColor(0xff999999);
				infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * uiScale);
				infoView.setPadding(p * 2, p / 2, p * 2, p);
				row.addView(infoView);
			}
			GradeCourse c = courses.get(position);
			// The header shows only where the class differs from the row above, so it expects the
			// server to group a class's courses together: classes A, A, B give headers at rows 0
			// and 2.
			GradeCourse prev = position > 0 ? courses.get(position - 1) : null;
			// Show the group header when the class changes
			if (prev == null || !TextUtils.equals(prev.gradeId, c.gradeId)) {
				String name = c.gradeName == null || c.gradeName.length() == 0 ? "班级" : c.gradeName;
				gradeView.setText(c.isTeacher ? name + "（老师）" : name);
				gradeView.setVisibility(View.VISIBLE);
			} else {
				gradeView.setVisibility(View.GONE);
			}
			titleView.setText(c.title == null ? "" : c.title);
			// With total 5 and done 3 the line reads "已完成 3/5".
			infoView.setText(c.total > 0 ? "已完成 " + c.done + "/" + c.total : "");
			return row;
		}
	}
}
