/*
 * A footer row that requests more content when tapped and shows a spinner and status text while
 * loading. Callers call startLoading when a load begins and endLoading when it ends. endLoading
 * picks default text based on whether more content remains, and empty text hides the footer.
 */
package com.lorvobex.park.common.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvobex.migu.R;

public class LoadingMoreUI extends LinearLayout implements View.OnClickListener {
	private Callback callback;
	private TextView textView;
	/**
	 * When idle, the bar is INVISIBLE rather than GONE. It keeps its space, so the text does not
	 * shift when the spinner appears.
	 */
	private ProgressBar bar;
	
	private static final int BASE_PADDINGV = 26;
	private static final int BASE_PADDINGH = 26;
	private static final int BASE_BAR_SIZE = 45;
	private static final int BASE_TEXTSIZE = 30;
	
	private static final int COLOR_TEXT = 0xffaaaaaa;
	
	public LoadingMoreUI(Context context, float uiScale, Callback callback) {
		super(context);
		this.callback = callback;
		this.setGravity(Gravity.CENTER);
		this.setOrientation(HORIZONTAL);

		int paddingH = (int) (BASE_PADDINGH*uiScale);
		int paddingV = (int) (BASE_PADDINGV*uiScale);
		this.setPadding(paddingH, paddingV, paddingH, paddingV);

		
		bar = new ProgressBar(context);
		//设置圆形进度条
		bar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.myprogressbar));
		bar.setVisibility(View.INVISIBLE);
		int loading_size = (int) (BASE_BAR_SIZE*uiScale);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(loading_size, loading_size);
		bar.setLayoutParams(lp);
		this.addView(bar);
		
		textView = new TextView(context);
		textView.setTextColor(COLOR_TEXT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE*uiScale);
		textView.setText("↓点击加载更多内容↓");
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp2);
		this.addView(textView);
		
		this.setOnClickListener(this);
	}

	public void startLoading() {
		bar.setVisibility(View.VISIBLE);
		textView.setText("故事正在为您加载···");
		// Shows the footer again in case endLoading hid it with empty text.
		setVisibility(View.VISIBLE);
	}

	public void endLoading(boolean hasMore, String text) {
		bar.setVisibility(View.INVISIBLE);
		if (hasMore) {
			text = (text == null) ? "↓点击加载更多内容↓" : text;
			textView.setText(text);
		} else {
			text = (text == null) ? "☆ 互动童书馆  教出好孩子 ☆" : text;
			textView.setText(text);
		}
		// After the defaults above, text is never null here. Only an empty string hides the
		// footer; any other text keeps it visible.
		if(text==null || "".equals(text)) {
			this.setVisibility(GONE);
		}else {
			this.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A null callback is allowed; taps then do nothing.
		if (callback != null) {
			callback.loadMore();
		}
	}

	public interface Callback {
		public void loadMore();
	}
}
