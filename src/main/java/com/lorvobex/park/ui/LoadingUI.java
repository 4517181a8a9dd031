/*
 * Overlays a parent with two full-size layers that both start hidden. The loading layer holds an
 * animated image and a message; the failed layer holds a refresh icon and a message and calls
 * Callback.reload when tapped. startLoading shows loading and hides failed, failedLoading does the
 * reverse, succeedLoading hides only loading, and resetState hides both. isFailed reads the failed
 * layer's visibility, so the two layers' visibility is all the state there is.
 */
package com.lorvobex.park.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.migu.R;

public class LoadingUI extends RelativeLayout {
	private static final int BASE_PADDING = 30;
	private static final int BASE_FAILED_ICON_SIZE = 108;
	private static final int BASE_LOADING_ICON_SIZE = 180;
	private static final int BASE_LOADING_TEXTSIZE = 35;
	private static final int BASE_FAILED_TEXTSIZE = 35;
	
	private static final int COLOR_FAILED_TEXTCOLOR = 0xff999999;
	private static final int COLOR_LOADING_TEXTCOLOR= 0xff18b0ff;

	private LinearLayout loadingLayout = null;
	private ImageView loadingAniView = null;
	private TextView loadingMsgView = null;

	private LinearLayout failedLayout = null;
	private ImageView failedIconView = null;
	private TextView failedMsgView = null;
	
	private Callback callback = null;
	
	public static LoadingUI setup(Activity act, ViewGroup parent, float uiScale, Callback callback) {
		LoadingUI view = new LoadingUI(act, uiScale, callback);
		
		// Fills the parent before being added, so the layers cover the parent's area inside the
		// scaled padding.
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		parent.addView(view);
		return view;
	}

	public LoadingUI(Context context, float uiScale, Callback callback) {
		super(context);
		
		this.callback = callback;

		int padding = (int) (BASE_PADDING * uiScale);
		// The padding applies to both layers, since each is a child filling this layout.
		setPadding(padding, padding, padding, padding);
		{
			loadingLayout = new LinearLayout(context);
			loadingLayout.setOrientation(LinearLayout.VERTICAL);
			loadingLayout.setGravity(Gravity.CENTER);
			LayoutParams linearParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			loadingLayout.setLayoutParams(linearParams);
			// Both layers stack in the same space; visibility alone decides which one shows.
			loadingLayout.setVisibility(View.GONE);
			addView(loadingLayout);

			{
				loadingAniView = new ImageView(context);
				// Set as background rather than image because showLoadingLayout and
				// hideLoadingLayout cast getBackground() to AnimationDrawable; the resource must
				// be an animation drawable for those casts to succeed.
				loadingAniView.setBackgroundResource(R.drawable.loading_pb_drawable);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						(int) (BASE_LOADING_ICON_SIZE * uiScale), (int) (BASE_LOADING_ICON_SIZE * uiScale));
				loadingAniView.setLayoutParams(param);
				loadingLayout.addView(loadingAniView);
			}

			{
				loadingMsgView = new TextView(context);
				loadingMsgView.setTextColor(COLOR_LOADING_TEXTCOLOR);
				loadingMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_LOADING_TEXTSIZE * uiScale);
				loadingMsgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				loadingLayout.addView(loadingMsgView);
			}
		}
		{
			failedLayout = new LinearLayout(context);
			failedLayout.setBackgroundColor(0x01ffffff);
			failedLayout.setOrientation(LinearLayout.VERTICAL);
			failedLayout.setGravity(Gravity.CENTER);
			failedLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The whole failed layer is the tap target; callback must be non-null when it is
			// tapped.
			failedLayout.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					LoadingUI.this.callback.reload();
				}
			});
			failedLayout.setVisibility(View.GONE);
			addView(failedLayout);

			{
				failedIconView = new ImageView(context);
				failedIconView.setScaleType(ImageView.ScaleType.FIT_XY);
				failedIconView.setImageResource(R.drawable.net_refresh);
				int cellSize = (int) (BASE_FAILED_ICON_SIZE * uiScale);
				failedIconView.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
				failedLayout.addView(failedIconView);
			}

			{
				failedMsgView = new TextView(context);
				failedMsgView.setGravity(Gravity.CENTER);
				failedMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_FAILED_TEXTSIZE * uiScale);
				failedMsgView.setTextColor(COLOR_FAILED_TEXTCOLOR);
				failedMsgView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				failedMsgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				failedLayout.addView(failedMsgView); 
				
			}
		}
	}

	private void showLoadingLayout(String msg) {
		// A null message becomes an empty string.
		loadingMsgView.setText(msg == null ? "" : msg);

		if (loadingLayout.getVisibility() != View.VISIBLE) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		if (failedLayout.getVisibility() == View.VISIBLE) {
			failedLayout.setVisibility(View.GONE);
		}

		AnimationDrawable anim = (AnimationDrawable) loadingAniView.getBackground();
		// The check leaves an animation that is already running untouched.
		if (!anim.isRunning()) {
			anim.start();
		}
	}

	private void hideLoadingLayout() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(GONE);
		}
		// Pairs with the start in showLoadingLayout, so the animation is stopped whenever the
		// loading layer is hidden through here.
		AnimationDrawable anim = (AnimationDrawable) loadingAniView.getBackground();
		if (anim.isRunning()) {
			anim.stop();
		}
	}

	private void showFailedLayout(String msg) {
		// A null message falls back to a built-in retry prompt.
		failedMsgView.setText(msg == null ? "轻触屏幕重试" : msg);
		// Leaves the loading layer alone; failedLoading hides it first.
		failedLayout.setVisibility(View.VISIBLE);
	}

	public void startLoading(String msg) {
		showLoadingLayout(msg);
	}

	public void failedLoading(String msg) {
		hideLoadingLayout();
		showFailedLayout(msg);
	}
	
	public boolean isFailed(){
		// True from failedLoading until startLoading or resetState hides the failed layer;
		// succeedLoading leaves it unchanged.
		return failedLayout.getVisibility() == View.VISIBLE ? true : false;
	}

	public void succeedLoading() {
		// Leaves the failed layer as it is.
		hideLoadingLayout();
	}

	public void resetState() {
		hideLoadingLayout();
		failedLayout.setVisibility(View.GONE);
	}

	public interface Callback {
		void reload();
	}
}
