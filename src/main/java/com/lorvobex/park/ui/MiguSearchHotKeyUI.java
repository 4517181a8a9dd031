/*
 * Builds a scrollable panel of hot search words and keeps it filled. The constructor builds the
 * views and starts the first load; loadKeys fetches the words on the thread pool and posts the
 * result back through uiHandler. onKeysLoaded either shows the words through setKeys or puts a
 * message in stateView, which becomes a tap-to-retry button after a failure. KeyFlowLayout wraps
 * the word chips into rows. The loading flag keeps a second fetch from starting, and loaded stops
 * show() from fetching again after a success.
 */
package com.lorvobex.park.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.ResourceService.Reply;

import java.util.ArrayList;

/**
 * Hot search words shown on the search page before anything is searched. The words come from
 * v2/hotKeys.do (<res result="0"><key>word</key>...</res>); a tap on one hands it to the
 * callback, which runs the search.
 */
public class MiguSearchHotKeyUI {

	public interface Callback {
		public void doSearch(String key);
	}

	private static final float BASE_TITLE_TEXTSIZE = 32f;
	private static final float BASE_KEY_TEXTSIZE = 30f;
	private static final int BASE_MARGIN = 26;
	private static final int BASE_KEY_SPACING = 20;
	/**
	 * Chip i gets KEY_COLORS[i % 6], so the seventh word reuses the first colour.
	 */
	private static final int[] KEY_COLORS = { 0xfff4523d, 0xff77bcff, 0xffff93c7, 0xff78e266, 0xffffd33c, 0xffb7b7f7 };

	private Activity act;
	private float uiScale;
	private Callback callback;

	private ScrollView rootView;
	private TextView titleView;
	private TextView stateView;
	private KeyFlowLayout keyLayout;

	/**
	 * Bound to the main looper, so the fetch result, the flag reset and all view changes happen on
	 * the UI thread even though the request runs on the thread pool.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private boolean loading = false;
	/**
	 * Set only after a successful reply, even one with no words; after a failure it stays false,
	 * so the next show() retries.
	 */
	private boolean loaded = false;

	public MiguSearchHotKeyUI(Activity act, float uiScale, Callback callback) {
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		Context context = act.getApplicationContext();
		int margin = (int) (BASE_MARGIN * uiScale);

		rootView = new ScrollView(context);
		rootView.setBackgroundColor(0xffffffff);
		// Fill-viewport stretches the content to at least the scroll view's height.
		rootView.setFillViewport(true);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(margin, margin, margin, margin);
		rootView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		titleView = new TextView(context);
		titleView.setText("热门搜索");
		titleView.setTextColor(0xff646464);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		content.addView(titleView);

		keyLayout = new KeyFlowLayout(context, (int) (BASE_KEY_SPACING * uiScale));
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		keyParams.topMargin = margin;
		keyLayout.setLayoutParams(keyParams);
		content.addView(keyLayout);

		stateView = new TextView(context);
		stateView.setTextColor(0xff999999);
		stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_KEY_TEXTSIZE * uiScale);
		stateView.setGravity(Gravity.CENTER_HORIZONTAL);
		stateView.setPadding(0, margin, 0, margin);
		// Registering the listener makes the view clickable, but loadKeys at the end of the
		// constructor turns that off again; only a failed load re-enables it.
		stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadKeys();
			}
		});
		content.addView(stateView);

		loadKeys();
	}

	public View getView() {
		return rootView;
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
		if (!loaded) {
			loadKeys();
		}
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	private void loadKeys() {
		// A tap or a show() that arrives while a fetch is running starts no second request; the
		// flag is cleared on the UI thread just before the result is applied.
		if (loading) {
			return;
		}
		loading = true;
		stateView.setVisibility(View.VISIBLE);
		stateView.setText("正在加载热门搜索…");
		stateView.setClickable(false);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Filled on the worker thread and read only inside the posted runnable, after the
				// fetch has finished.
				final ArrayList<String> keys = new ArrayList<String>();
				final ResponseMessage rm = requestHotKeys(keys);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						onKeysLoaded(rm, keys);
					}
				});
			}
		});
	}

	/**
	 * Fetches the hot words into keys. Returns null when the reply could not be parsed.
	 */
	private static ResponseMessage requestHotKeys(ArrayList<String> keys) {
		Reply reply = new Reply();
		ResponseMessage rm = ResourceService.get(Constant.SERVER_PARK_HOTKEYS_URL, reply);
		// Words are trimmed, and blanks and repeats are dropped in order of first appearance: " a
		// ", "a", "" and "b" give [a, b].
		for (String key : reply.values("key")) {
			key = key.trim();
			if (key.length() > 0 && !keys.contains(key)) {
				keys.add(key);
			}
		}
		return rm;
	}

	private void onKeysLoaded(ResponseMessage rm, ArrayList<String> keys) {
		// OK means the server accepted the request; FAILED means it answered with an error result,
		// whose message is shown when it is not empty; any other state gets the generic network
		// text.
		int analyze = HttpClient.analyzeResponseResult(rm);
		if (analyze == ResponseMessage.ANALYZE_RESULT_OK) {
			loaded = true;
			setKeys(keys);
			// An empty success shows a plain notice that is not clickable, and because loaded is
			// true, show() will not retry.
			if (keys.size() == 0) {
				stateView.setVisibility(View.VISIBLE);
				stateView.setText("暂时没有热门搜索");
				stateView.setClickable(false);
			} else {
				stateView.setVisibility(View.GONE);
			}
		} else {
			stateView.setVisibility(View.VISIBLE);
			stateView.setClickable(true);
			if (analyze == ResponseMessage.ANALYZE_RESULT_FAILED && rm.getMessage() != null && rm.getMessage().length() > 0) {
				stateView.setText(rm.getMessage() + "，轻触重试");
			} else {
				stateView.setText("热门搜索加载失败，轻触重试");
			}
		}
	}

	private void setKeys(ArrayList<String> keys) {
		// Clearing first makes a later load replace the chips instead of appending to them.
		keyLayout.removeAllViews();
		Context context = act.getApplicationContext();
		int padH = (int) (24 * uiScale);
		int padV = (int) (12 * uiScale);
		for (int i = 0; i < keys.size(); i++) {
			final String key = keys.get(i);
			TextView tv = new TextView(context);
			tv.setText(key);
			tv.setSingleLine();
			tv.setTextColor(0xffffffff);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_KEY_TEXTSIZE * uiScale);
			tv.setPadding(padH, padV, padH, padV);
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(30 * uiScale);
			bg.setColor(KEY_COLORS[i % KEY_COLORS.length]);
			tv.setBackground(bg);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.doSearch(key);
					}
				}
			});
			keyLayout.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Lays its children out left to right and starts a new row when one does not fit.
	 */
	private static class KeyFlowLayout extends ViewGroup {
		private int spacing;

		KeyFlowLayout(Context context, int spacing) {
			super(context);
			this.spacing = spacing;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// With an unspecified width everything goes on one row and the width becomes the
			// widest row; otherwise each child is measured at most as wide as the row.
			int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				maxWidth = Integer.MAX_VALUE;
			}
			int x = 0;
			int y = 0;
			int rowHeight = 0;
			int usedWidth = 0;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
						maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				// A row breaks only when it already holds a child, so a word wider than the row
				// sits alone. With width 300, spacing 20 and widths 100, 150, 80, x goes 120 and
				// then 290; 290 + 80 > 300 moves the third word to a new row.
				if (x > 0 && x + w > maxWidth) {
					x = 0;
					y += rowHeight + spacing;
					rowHeight = 0;
				}
				x += w + spacing;
				usedWidth = Math.max(usedWidth, x - spacing);
				rowHeight = Math.max(rowHeight, h);
			}
			int width = maxWidth == Integer.MAX_VALUE ? usedWidth : maxWidth;
			// The height is the top of the last row plus its tallest child.
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Repeats the wrap rule of onMeasure with the laid-out width; the two must stay
			// identical, or the rows placed here would not match the measured height.
			int maxWidth = r - l;
			int x = 0;
			int y = 0;
			int rowHeight = 0;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				if (x > 0 && x + w > maxWidth) {
					x = 0;
					y += rowHeight + spacing;
					rowHeight = 0;
				}
				child.layout(x, y, x + w, y + h);
				x += w + spacing;
				rowHeight = Math.max(rowHeight, h);
			}
		}
	}
}
