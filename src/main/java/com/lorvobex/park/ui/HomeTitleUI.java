/*
 * Builds a fixed-height title bar with a centered single-line title and a back image on the left.
 * A right-side slot is shared by a search image, an option text and an option image, and
 * visibility decides which one shows. The static setup overloads construct the bar and add it to a
 * parent, with flags choosing which side views start visible. When Constant.isChildApp() holds,
 * search is hidden. On a main page the back image is also hidden, and if the identity's mini
 * version passes a threshold, a "more" image is added that opens this app's store page. Clicks on
 * the other views go through onClick to Callback.
 */
package com.lorvobex.park.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.Constant;

public class HomeTitleUI extends RelativeLayout implements View.OnClickListener {
	private static final int COLOR_TEXT = 0xffffffff;
	private static final int BASE_TEXT_SIZE = 45;
	private static final int BASE_HEIGHT = 110;
	private static final int BASE_OPTIONTEXT_SIZE = 30;
	
	private static final int BASE_BACK_WIDTH = 116;
	private static final int BASE_BACK_HEIGHT = 110;
	private static final int BASE_BACK_PADDINGH = 42;
	private static final int BASE_BACK_PADDINGV = 32;
	
	private static final int BASE_SEARCH_WIDTH = 117;
	private static final int BASE_SEARCH_HEIGHT = 110;
	private static final int BASE_SEARCH_PADDINGH = 35;
	private static final int BASE_SEARCH_PADDINGV = 31;
	
	private TextView textView;
	private TextView optionView;
	
	private LinearLayout centerView;
	private ImageView backView;
	private int realHeight;
	private ImageView searchView;
	private ImageView optionImg;
	private Callback callback;
	private float uiScale;

	/**
	 * showBack controls the back image and hasSearch the search image; isMainPage only matters
	 * when Constant.isChildApp() holds. act is captured by the "more" image's listener to start
	 * activities.
	 */
	public HomeTitleUI(Activity act, float uiScale, Callback callback, boolean showBack,boolean hasSearch,boolean isMainPage) {
		super(act.getApplicationContext());
		final Context context = act.getApplicationContext();

		// Truncated to int; this matches the layout height set below and is what getRealHeight
		// returns.
		realHeight = (int) (BASE_HEIGHT * uiScale);
		
		this.callback = callback;
		this.uiScale = uiScale;

		setBackgroundColor(0xff506fa5);

		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (BASE_HEIGHT * uiScale));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(params);
		{
			centerView = new LinearLayout(context);
			centerView.setOnClickListener(this);
			centerView.setGravity(Gravity.CENTER);
			centerView.setOrientation(LinearLayout.HORIZONTAL);
			// Side padding matches the back and search widths, keeping the centered title out of
			// the areas those buttons occupy.
			centerView.setPadding((int) (BASE_BACK_WIDTH * uiScale), 0, (int) (BASE_SEARCH_WIDTH * uiScale), 0);
			LayoutParams linearParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			centerView.setLayoutParams(linearParams);
			addView(centerView);
			{
				textView = new TextView(context);
				textView.setTextColor(COLOR_TEXT);
				textView.setSingleLine();
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXT_SIZE * uiScale);
				LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(textViewParam);
				centerView.addView(textView);
			}
		}

		{
			searchView = new ImageView(context);
			// onClick identifies the search, option text and back views by these ids.
			searchView.setId(R.id.titleuisearch);

			int paddingH = (int) (BASE_SEARCH_PADDINGH * uiScale);
			int paddingV = (int) (BASE_SEARCH_PADDINGV * uiScale);

			searchView.setPadding(paddingH, paddingV, paddingH, paddingV);
			LayoutParams searchViewParams = new LayoutParams((int)(BASE_SEARCH_WIDTH * uiScale),
					(int) (BASE_SEARCH_HEIGHT * uiScale));
			searchViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			searchView.setImageResource(R.drawable.park_title_search);
			searchView.setLayoutParams(searchViewParams);
			searchView.setOnClickListener(this);
			// The view is added even when hidden, so searchView is non-null after construction.
			if(!hasSearch){
				searchView.setVisibility(View.GONE);
			}
			addView(searchView);
		}

		{
			optionView = new TextView(context);
			optionView.setOnClickListener(this);
			optionView.setId(R.id.titleuioption);
			optionView.setGravity(Gravity.CENTER);
			optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OPTIONTEXT_SIZE * uiScale);
			optionView.setTextColor(COLOR_TEXT);
			optionView.setPadding((int)(BASE_SEARCH_PADDINGH * uiScale), 0, (int)(BASE_SEARCH_PADDINGH * uiScale), 0);
			LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (BASE_BACK_HEIGHT * uiScale));
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			optionView.setLayoutParams(params1);
			addView(optionView);
			// Starts hidden; only setTitle with a non-null optionText shows it.
			optionView.setVisibility(View.GONE);
		}

		{
			backView = new ImageView(context);
			backView.setId(R.id.titleuiback);
			int paddingH = (int) (BASE_BACK_PADDINGH * uiScale);
			int paddingV = (int) (BASE_BACK_PADDINGV * uiScale);
			backView.setPadding(paddingH, paddingV, paddingH, paddingV);
			LayoutParams param = new LayoutParams((int)(BASE_BACK_WIDTH * uiScale), (int) (BASE_BACK_HEIGHT * uiScale));
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backView.setLayoutParams(param);
			backView.setImageResource(R.drawable.park_title_back);
			backView.setOnClickListener(this);
			if (showBack) {
				backView.setVisibility(VISIBLE);
			} else {
				backView.setVisibility(GONE);
			}
			addView(backView);
		}
		// Runs after the hasSearch check, so in the child app search stays hidden regardless of
		// that flag.
		if(Constant.isChildApp()){
			searchView.setVisibility(View.GONE);
		}
		//儿童版待整理
		if(Constant.isChildApp() && isMainPage){
			backView.setVisibility(View.GONE);
			boolean show = false;
			Identify me = Manager.getIdentify();
			if(me != null){
				// Without an identity, show stays false and no "more" image is added; otherwise it
				// depends on the mini version exceeding a fixed value.
				if(me.getVersion().getVersionMini() > 20160811){
					show = true;
				}else {
					show = false;
				}
			}
			
			if(show){
				final int width = (int)(BASE_SEARCH_WIDTH * uiScale);
				final int height = (int)(BASE_BACK_HEIGHT * uiScale);
				final int hMargin = (int)(28 * uiScale);
				final int vMargin = (int)(25 * uiScale);
				optionImg = new ImageView(context);
				// The tag marks this as the "more" image; setOptionImg checks it and then declines
				// to add another image.
				optionImg.setTag("more");
				optionImg.setScaleType(ImageView.ScaleType.FIT_XY);
				optionImg.setPadding(hMargin, vMargin, hMargin, vMargin);
				optionImg.setImageResource(R.drawable.park_title_downpark);
				LayoutParams param = new LayoutParams(width, height);
				param.addRule(ALIGN_PARENT_RIGHT);
				optionImg.setLayoutParams(param);
				// This image has its own listener, so its clicks never reach onClick or Callback.
				optionImg.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							PackageManager manager = getContext().getPackageManager();
							PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
							// Opens a market: URI for this package, with FLAG_ACTIVITY_NEW_TASK
							// added to the intent.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							act.startActivity(intent);
							act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
						} catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
							String url = new StringBuilder(Constant.APK_URL).
									append("?pid=").append(Constant.PID).
									append("&suberId=").append(Manager.getIdentify().getUid()).
									append("&versionCode=").append(Manager.getIdentify().getVersion().getVersionCode()).
									append("&did=").append(Manager.getIdentify().getDid()).
									append("&appId=").append(100).toString();
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							// If no activity can open the fallback URL either, the tap does
							// nothing.
							try{
								act.startActivity(intent);
							}catch(ActivityNotFoundException e2){
								
							}
						}
					}
				});
				addView(optionImg);
			}
		}
	}
	
	public void setUIBg(int bg){
		setBackgroundColor(bg);
	}

	/**
	 * Always shows search and passes isMainPage as false.
	 */
	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack) {
		HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, true,false);
		parent.addView(view);
		return view;
	}
	
	//设置右侧按钮图标，已有“更多”按钮时返回false
	public boolean setOptionImg(int res,int width,int height){
		int paddingH;
		int paddingV;
		if (optionImg != null && optionImg.getTag()!= null && "more".equals(optionImg.getTag())) {
			return false;
		}
		
		// The new image takes the right slot, so search and option text are hidden first.
		if (searchView != null) {
			searchView.setVisibility(View.GONE);
		}

		if (optionView != null) {
			optionView.setVisibility(View.GONE);
		}	
		
		// Sizes are in unscaled units, with height capped at 110 and the aspect ratio kept: 200 x
		// 220 becomes 100 x 110.
		if(height > 110){
			width = 110 * width/height;//等比例缩放
			height = 110;
		}
		// Pads the image up to the 110-unit bar height. Integer division happens before scaling,
		// so height 81 gives 14, which is 21 pixels at uiScale 1.5.
		paddingH = paddingV = (int)((110 - height)/2 *uiScale);
		
		// Outer size adds padding on both sides: width 60 and height 80 at uiScale 1.5 give
		// padding 22, w = 90 + 44 = 134 and h = 120 + 44 = 164.
		int w = (int) (width * uiScale) + paddingH * 2;
		int h = (int) (height * uiScale) + paddingV * 2;
		// Each call creates and adds a new view; the field then points at the newest one, which
		// onClick matches by identity.
		optionImg = new ImageView(getContext());
		optionImg.setScaleType(ImageView.ScaleType.FIT_XY);
		optionImg.setPadding(paddingH, paddingV, paddingH, paddingV);
		optionImg.setImageResource(res);
		LayoutParams param = new LayoutParams(w, h);
		param.addRule(ALIGN_PARENT_RIGHT);
		optionImg.setLayoutParams(param);
		optionImg.setOnClickListener(this);
		addView(optionImg);
		return true;
	}

	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack,int isMainPage) {
		// Only isMainPage == 1 counts as a main page; any other value gives false.
		HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, true,isMainPage == 1?true:false);
		parent.addView(view);
		return view;
	}
	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack,boolean hasSearch) {
		// Never a main page, so this overload never adds the child-app "more" image.
		HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, hasSearch,false);
		parent.addView(view);
		return view;
	}
	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack,boolean hasSearch,int isMainPage) {
		HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, hasSearch,isMainPage == 1?true:false);
		parent.addView(view);
		return view;
	}

	public void setTitle(String title) {
		// Hides the option text but leaves search and any option image as they are.
		textView.setText(title);
		optionView.setVisibility(View.GONE);
	}
	
	public void setTitle(String title,String optionText){
		textView.setText(title);
		// A null optionText changes only the title; otherwise the option text replaces whatever
		// occupied the right slot.
		if(optionText != null){
			if (searchView != null) {
				searchView.setVisibility(View.GONE);
			}
			if (optionImg != null) {
				optionImg.setVisibility(View.GONE);
			}
			optionView.setText(optionText);
			optionView.setVisibility(View.VISIBLE);
		}
	}

	public interface Callback {
		void onSeachClick();

		void onBackClick();
		
		void onOptionClick();
	}

	@Override
	public void onClick(View v) {
		// Search, back and option text are matched by id, and the image from setOptionImg, which
		// has no id, by identity. callback must be non-null by the time any of them is clicked.
		if (v.getId() == R.id.titleuisearch) {
			callback.onSeachClick();
		} else if (v.getId() == R.id.titleuiback) {
			callback.onBackClick();
		}else if(v.getId() == R.id.titleuioption){
			callback.onOptionClick();
		}else if(v.equals(optionImg)){
			callback.onOptionClick();
		}
	}

	public int getRealHeight() {
		return realHeight;
	}

}
