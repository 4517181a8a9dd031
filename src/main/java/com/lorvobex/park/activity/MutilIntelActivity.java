/*
 * Loads the child's intelligence index and study figures on a pool thread, then draws a summary
 * and one score bar per intelligence. loadData shows the LoadingUI and runs requestIntel, which
 * parses the XML reply into an IntelResult. It posts the result and any error text to UIHandler.
 * On the main thread, handleMessage calls showResult or shows the failure, and the LoadingUI's
 * reload callback runs loadData again. getScore reads each intelligence's 4-bit score out of the
 * index, and createIntelRow draws it as a proportionally filled bar.
 */
package com.lorvobex.park.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.MultIntelUtil;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.ui.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Learning results ("学习成果"): the child's scores in the eight intelligences of MultIntelUtil, as
 * they come from v2/getSuberMutilIntel.do. The reply carries the intelligence index in the layout
 * MultIntelUtil reads (<mi>: one 4-bit score 0..5 per intelligence, 自我认知 in the highest
 * nibble; decimal or "0x" hex), and optionally <num> (resources studied) and
 * <time> (study time in seconds). A tap on an intelligence searches resources that train
 * it.
 */
public class MutilIntelActivity extends BaseActivity {

	/**
	 * Upper bound of a score. getScore turns any nibble above it into 0, and it is also the weight
	 * sum of each bar.
	 */
	private static final int MAX_SCORE = 5;
	/**
	 * One fill color per intelligence row. A row picks its color by k modulo the array length, so
	 * extra names reuse colors instead of overrunning the array.
	 */
	private static final int[] INTEL_COLORS = { 0xfff4523d, 0xffff9f3c, 0xffffd33c, 0xff78e266, 0xff3cc8c8,
			0xff77bcff, 0xffb7b7f7, 0xffff93c7 };

	private LinearLayout content;
	private LoadingUI loadingUI;
	private float scale;
	/**
	 * Created with the activity on the main thread, so its messages are handled on the UI thread
	 * where views may be touched.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/** The loaded result. */
	static class IntelResult {
		/**
		 * Zero gives a score of 0 for every intelligence. A value of -1 in the two counts means
		 * the reply had no such element, and showResult then leaves out that part of the summary.
		 */
		long intelIndex = 0;
		int studyNum = -1;
		long studySeconds = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scale = Manager.getUiScaleX(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xfff5f5f5);

		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "学习成果";
		titleBar.setBackgroundColor(0xFF506FA5);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));

		RelativeLayout body = new RelativeLayout(this);
		// Height 0 with weight 1 makes the body take all the height left under the title bar.
		root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		ScrollView scroll = new ScrollView(this);
		body.addView(scroll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int margin = Math.round(30 * scale);
		content.setPadding(margin, margin, margin, margin);
		scroll.addView(content);

		// The loading overlay sits inside the body, so the title bar stays usable. Its reload
		// callback repeats the whole request.
		loadingUI = LoadingUI.setup(this, body, Manager.getUiScale(this), new LoadingUI.Callback() {
			@Override
			public void reload() {
				loadData();
			}
		});

		setContentView(root);
		loadData();
	}

	private void loadData() {
		// The overlay is shown on the main thread before the request is handed to the worker.
		loadingUI.startLoading(null);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A new result is made for each attempt, so values parsed in a failed attempt
				// never reach a later display.
				IntelResult result = new IntelResult();
				String message;
				// The message type starts as failed, and only an OK or cache-OK analysis turns it
				// into success.
				int what = UIHandler.WHAT_FAILED;
				if (!Manager.checkUserData()) {
					message = "用户数据加载失败，轻触屏幕重试！";
				} else {
					ResponseMessage rm = requestIntel(result);
					int analyze = HttpClient.analyzeResponseResult(rm);
					if (analyze == ResponseMessage.ANALYZE_RESULT_OK || analyze == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.WHAT_SUCCEED;
						message = null;
					} else if (analyze == ResponseMessage.ANALYZE_RESULT_FAILED) {
						// On a failure reported by the server, the text of its message element is
						// shown.
						message = rm.getMessage();
					} else {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				// handleMessage reads this array by position: index 0 is the result and index 1 is
				// the error text, which is null on success.
				uiHandler.obtainMessage(what, new Object[] { result, message }).sendToTarget();
			}
		});
	}

	private static ResponseMessage requestIntel(final IntelResult result) {
		HttpClient client = Manager.getClientNew();
		// A status other than 200 short-circuits the condition: the reply is not parsed and null
		// is returned.
		int status = client.methodGet(Constant.SERVER_PARK_GETSUBERMUTILINTEL_URL);
		final ResponseMessage rm = new ResponseMessage(status);
		if (status != 200 || client.toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// Clearing the shared text buffer on each start tag lets endElement see only the
				// text gathered since the latest tag opened.
				text.delete(0, text.length());
				if (localName.equals("res")) {
					// The res element's attributes hold the result that analyzeResponseResult
					// checks later.
					responseMessage.setResult(attributes);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				String value = text.toString().trim();
				if (localName.equals("message")) {
					responseMessage.setMessage(value);
				} else if (localName.equals("mi")) {
					result.intelIndex = parseIndex(value);
				} else if (localName.equals("num")) {
					// An unparsable number falls back to -1, the same as when the element is
					// missing.
					result.studyNum = StringUtil.toInt(value, -1);
				} else if (localName.equals("time")) {
					result.studySeconds = StringUtil.toLong(value, -1);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * Reads a decimal or "0x"/"0X" hex index. For example, "0x12" and "18" both give 18. Null,
	 * empty or unparsable text gives 0, as does a hex value too large for a long. "-1" parses to
	 * all 1 bits, which getScore turns into all zeros.
	 */
	static long parseIndex(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		try {
			if (value.startsWith("0x") || value.startsWith("0X")) {
				return Long.parseLong(value.substring(2), 16);
			}
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Score 0..5 of intelligence number k (0 = 自我认知 ... 7 = 自然探索) in the index.
	 */
	static int getScore(long intelIndex, int k) {
		// Intelligence k sits (7 - k) * 4 bits from the right, and the mask keeps one nibble. For
		// example, index 0x12345000 gives scores 1, 2, 3, 4, 5, 0, 0, 0 for k = 0 to 7. Bits above
		// the lowest 32 are never read.
		int score = (int) ((intelIndex >> ((7 - k) * 4)) & 0x0F);
		return score > MAX_SCORE ? 0 : score;
	}

	private void showResult(IntelResult result) {
		content.removeAllViews();
		// Without account info, a generic name is used in the summary.
		String childName = Manager.accountInfo != null ? Manager.accountInfo.getChildName() : "宝宝";

		TextView summary = new TextView(this);
		summary.setTextColor(0xff333333);
		summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		// Up to the first three names of the returned list are shown after "最突出". An empty list
		// shows the no-record hint instead.
		ArrayList<String> ranked = MultIntelUtil.getIntelNames(result.intelIndex);
		StringBuilder sb = new StringBuilder(childName).append("的多元智能");
		if (result.studyNum >= 0) {
			sb.append("\n已学习 ").append(result.studyNum).append(" 个内容");
		}
		if (result.studySeconds >= 0) {
			// Whole minutes by integer division, so 150 seconds shows as 2. If the study count is
			// missing, this phrase follows the title line directly.
			sb.append("，累计 ").append(Math.max(0, result.studySeconds / 60)).append(" 分钟");
		}
		if (ranked.size() > 0) {
			sb.append("\n最突出：");
			for (int i = 0; i < ranked.size() && i < 3; i++) {
				if (i > 0) {
					sb.append("、");
				}
				sb.append(ranked.get(i));
			}
		} else {
			sb.append("\n还没有学习记录，快去听故事、看绘本吧~");
		}
		summary.setText(sb.toString());
		summary.setLineSpacing(0, 1.3f);
		content.addView(summary);

		// The loop index is both the name index and the nibble position that getScore reads.
		for (int k = 0; k < MultIntelUtil.INTEL_NAMES.length; k++) {
			content.addView(createIntelRow(k, getScore(result.intelIndex, k)));
		}

		TextView hint = new TextView(this);
		hint.setText("轻触一项智能，查看培养该智能的内容");
		hint.setTextColor(0xff999999);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
		hint.setGravity(Gravity.CENTER_HORIZONTAL);
		hint.setPadding(0, Math.round(30 * scale), 0, 0);
		content.addView(hint);
	}

	private View createIntelRow(int k, int score) {
		final String name = MultIntelUtil.INTEL_NAMES[k];
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padV = Math.round(22 * scale);
		row.setPadding(0, padV, 0, padV);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped intelligence's name becomes the search text.
				SearchAct.startSearchAct(MutilIntelActivity.this, -1, name, true);
			}
		});

		TextView nameView = new TextView(this);
		nameView.setText(name);
		nameView.setTextColor(0xff333333);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		row.addView(nameView, new LinearLayout.LayoutParams(Math.round(170 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));

		// Bar: filled part and empty part weighted by the score.
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		// With a weight sum of MAX_SCORE and the fill weighted by the score, the fill covers
		// score/5 of the bar; a score of 3 fills 60%. The empty part is just the bar's background.
		bar.setWeightSum(MAX_SCORE);
		GradientDrawable barBg = new GradientDrawable();
		barBg.setColor(0xffe5e5e5);
		barBg.setCornerRadius(14 * scale);
		bar.setBackground(barBg);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, Math.round(28 * scale), 1f);
		row.addView(bar, barParams);
		// A score of 0 adds no fill view, leaving only the grey background.
		if (score > 0) {
			View fill = new View(this);
			GradientDrawable fillBg = new GradientDrawable();
			fillBg.setColor(INTEL_COLORS[k % INTEL_COLORS.length]);
			fillBg.setCornerRadius(14 * scale);
			fill.setBackground(fillBg);
			bar.addView(fill, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, score));
		}

		TextView scoreView = new TextView(this);
		scoreView.setText(score + "/" + MAX_SCORE);
		scoreView.setTextColor(0xff999999);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
		scoreView.setGravity(Gravity.RIGHT);
		row.addView(scoreView, new LinearLayout.LayoutParams(Math.round(90 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * Static and holding the activity only weakly, so a pending message does not keep a closed
	 * screen alive. Messages arriving after the screen is gone or finishing are dropped.
	 */
	private static class UIHandler extends Handler {
		static final int WHAT_SUCCEED = 1;
		static final int WHAT_FAILED = 2;
		private WeakReference<MutilIntelActivity> ref;

		UIHandler(MutilIntelActivity act) {
			ref = new WeakReference<MutilIntelActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			MutilIntelActivity act = ref.get();
			if (act == null || act.isFinishing()) {
				return;
			}
			Object[] result = (Object[]) msg.obj;
			if (msg.what == WHAT_SUCCEED) {
				// The result is drawn before the overlay is dismissed, so the list appears already
				// filled.
				act.showResult((IntelResult) result[0]);
				act.loadingUI.succeedLoading();
			} else {
				act.loadingUI.failedLoading((String) result[1]);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back just closes this page.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTongjiPageName() {
		return "学习成果";
	}
}
