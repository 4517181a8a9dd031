/*
 * A single home screen view that places its children once, in setupLayout, with absolute
 * coordinates from the screen size and the horizontal UI scale. The children are a tiled skyline
 * strip, a mute button at the top right, a windmill stand and a WindmillView centred above it.
 * Windmill segment clicks and other view clicks become function ids passed to the
 * FunctionListener. The paused state lives in the mute button's tag, where 1 means running and 0
 * means paused. onLayout does nothing, so children keep the bounds set by their layout() calls.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.ui.HomeBottomBarView;

public class HomeView extends ViewGroup implements WindmillView.WindmillListener, View.OnClickListener{
	private static HomeView instance = null;
	
	/**
	 * Windmill function ids are this base plus the morph index reported by WindmillView, e.g.
	 * morph 3 gives 13, FUNCTION_WM_HUIBEN.
	 */
	private static final int FUNCTION_WM_BASE = 10;
	
	public static final int FUNCTION_CHILD_INFO = 1;
	public static final int FUNCTION_TO_PARENT = 2;
	public static final int FUNCTION_SILENT = 100;
	public static final int FUNCTION_WM_TING = FUNCTION_WM_BASE;
	public static final int FUNCTION_WM_MOVIE = FUNCTION_WM_BASE + 1;
	public static final int FUNCTION_WM_DRAW = FUNCTION_WM_BASE + 2;
	public static final int FUNCTION_WM_HUIBEN = FUNCTION_WM_BASE + 3;
	public static final int FUNCTION_WM_ARTS = FUNCTION_WM_BASE + 4;
	public static final int FUNCTION_WM_ERGE = FUNCTION_WM_BASE + 5;
	public static final int FUNCTION_WM_OTHER = FUNCTION_WM_BASE + 6;
	public static final int FUNCTION_WM_XINGBOOK = FUNCTION_WM_BASE + 7;
	
	private WindmillView windmillView;
	private ImageView childHeadView = null;
	private ImageView parentHeadView = null;
	private XbLabelView childNameView = null;
	private ImageView silentView = null;
	private FunctionListener listener;
	private Resources resources;
	
	/**
	 * Design-size pixel values, multiplied by the horizontal UI scale before use.
	 */
	private static final int BASE_WHEEL_WIDTH = 762;
	private static final int BASE_WHEEL_STAND_OFFSET = 80; // 风车立柱相对于风车的偏移距离
	private static final int BASE_BGC_TOP = 544;
	private static final int BASE_BGC_HEIGHT = 374;
	
	/**
	 * Only the first call builds the view from act; later calls just replace the listener and
	 * ignore act.
	 */
	public static HomeView getInstance(Activity act, FunctionListener listener) {
		if (instance == null) {
			instance = new HomeView(act, listener);
		}else{
			instance.listener = listener;
		}
		return instance;
	}
	
	private HomeView(Activity act, FunctionListener listener) {
		super(act.getApplicationContext());
		this.listener = listener;
		setupLayout(act);
	}
	
	private HomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Left empty on purpose of this layout scheme: children are positioned directly in setupLayout
	 * and are never moved here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	
	private void setupLayout(Activity act) {
		Context context = act.getApplicationContext();
		float scale = Manager.getUiScaleX(act);
		int screenWidth = Manager.getScreenWidth(act);
		int screenHeight = Manager.getScreenHeight(act);
		
		resources = context.getResources();
		setBackgroundColor(Color.argb(255, 153, 230, 255));
		
		ImageView bgc = null;
		Bitmap bgcBitmap = null;
		BitmapDrawable bgcDrawable = null;
		
		// 绘制背景楼群
		bgcBitmap = Manager.decodeBitmap(resources, R.drawable.main_bg_c);
		bgcDrawable = new BitmapDrawable(resources, bgcBitmap);
		bgcDrawable.setGravity(Gravity.FILL);
		bgcDrawable.setTileModeX(Shader.TileMode.REPEAT);
		bgcDrawable.setTileModeY(Shader.TileMode.CLAMP);

		// The strip's top sits BASE_BGC_TOP scaled pixels above the screen bottom. For example, a
		// 1920 px screen at scale 1 gives a top of 1376 and drawable bounds ending at 1750. The
		// ImageView itself reaches the screen bottom.
		int bgcTop = screenHeight - Math.round(BASE_BGC_TOP * scale);
		int bgcBottom = bgcTop + Math.round(BASE_BGC_HEIGHT * scale);
		bgcDrawable.setBounds(0, bgcTop, screenWidth, bgcBottom);
		bgc = new ImageView(context);
		bgc.setImageDrawable(bgcDrawable);
		bgc.setScaleType(ImageView.ScaleType.FIT_XY);
		
		bgc.layout(0, bgcTop, screenWidth, screenHeight);
		addView(bgc);
		
		// 静音按钮
		silentView = new ImageView(context);
		silentView.setId(FUNCTION_SILENT);
		Bitmap silentBitmap = Manager.decodeBitmap(resources, R.drawable.s1);
		silentView.setImageBitmap(silentBitmap);
		// The tag records the pause state that setSilentViewPause, onClick and onWindmillClicked
		// read back.
		silentView.setTag(1);
		silentView.setOnClickListener(this);
		int margin = Math.round(30 * scale);
		// The button is right-aligned with a scaled margin. For example, width 1080, a 100 px
		// bitmap and scale 1 give margin 30, left 950 and right 1050.
		int left = screenWidth - silentBitmap.getWidth() - margin;
		int top = margin;
		int right = screenWidth - margin;
		int bottom = top + silentBitmap.getHeight();
		silentView.layout(left, top, right, bottom);
		addView(silentView);
		
		// 绘制中间风车
		float clothMinLength = BASE_WHEEL_WIDTH * scale;

		Bitmap standImage = Manager.decodeBitmap(resources, R.drawable.main_wm_stand);
		ImageView standLayout = new ImageView(context);
		standLayout.setImageBitmap(standImage);
		// Despite its name, this value is the stand's top edge: the image height plus the bottom
		// bar height measured up from the screen bottom. The windmill centre sits offset pixels
		// above it.
		int absoluteStandBottom = (int) (screenHeight - standImage.getHeight() - HomeBottomBarView.getBarHeight());
		float offset = BASE_WHEEL_STAND_OFFSET * scale;
		float absoluteCenterY = absoluteStandBottom - offset;
		// If the windmill square would cross the top of the screen, the stand and centre move down
		// by the overflow. For example, a centre at 300 with a 762 width gives 300 - 381 = -81, so
		// both shift down 81 and the square's top lands at 0.
		if (absoluteCenterY - clothMinLength / 2 < 0) {
			absoluteStandBottom = absoluteStandBottom - Math.round(absoluteCenterY - clothMinLength / 2);
			absoluteCenterY = absoluteStandBottom - offset;
		}
		// Centres the stand horizontally; the right edge mirrors the left margin.
		int standLeft = Math.round((screenWidth - standImage.getWidth()) / 2f);
		standLayout.layout(standLeft, absoluteStandBottom, screenWidth - standLeft, screenHeight);
		addView(standLayout);
		
		float absoluteCenterX = screenWidth / 2f;
		windmillView = new WindmillView(getContext());
		windmillView.setup(clothMinLength, this);
		windmillView.layout(
				Math.round(absoluteCenterX - clothMinLength / 2f),
				Math.round(absoluteCenterY - clothMinLength / 2f),
				Math.round(absoluteCenterX + clothMinLength / 2f),
				Math.round(absoluteCenterY + clothMinLength / 2f));
		addView(windmillView);
	}

	@Override
	public void onWindmillClicked(int morph) {
		// Morph -1 is the centre; it flips only the mute icon and tag through setSilentViewPause
		// and does not call setPaused on the windmill.
		if (morph == -1) { // 点击了中心区域，切换暂停和运行状态
			boolean current = (Integer) silentView.getTag() == 0;
			setSilentViewPause(!current);
			return;
		}

		// Any other morph is forwarded as FUNCTION_WM_BASE + morph.
		if (listener != null) {
			listener.onFunctionSelected(FUNCTION_WM_BASE + morph);
		}
	}

	@Override
	public void onClick(View v) {
		// The mute button pauses or resumes the windmill and updates the icon together.
		if (v == silentView) {
			boolean current = (Integer) silentView.getTag() == 0;
			setWindmillViewPause(!current);
			return;
		}
		
		// Other clicked views are reported by their view id.
		if (listener != null) {
			listener.onFunctionSelected(v.getId());
		}
	}
	
	private void setSilentViewPause(boolean pause) {
		// Does nothing when the tag already matches the requested state, so the bitmap is decoded
		// only on an actual change.
		boolean current = (Integer) silentView.getTag() == 0;
		if (current != pause) {
			int id = pause ? R.drawable.s0 : R.drawable.s1;
			Bitmap bitmap = Manager.decodeBitmap(resources, id);
			silentView.setImageBitmap(bitmap);
			silentView.setTag(pause ? 0 : 1);
		}
	}

	public interface FunctionListener {
		public void onFunctionSelected(int function_id);
	}
	
	public void refreshHead() {
		
	}
	
	/**
	 * Running shows the unpaused icon, and stopped shows the paused one.
	 */
	public void setAnimating(boolean animating) {
		windmillView.setRunning(animating);
		setSilentViewPause(!animating);
	}
	
	public void setWindmillViewPause(boolean pause) {
		windmillView.setPaused(pause);
		setSilentViewPause(pause);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
