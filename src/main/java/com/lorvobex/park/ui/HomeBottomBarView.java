/*
 * Draws a bottom menu bar as a filled shape with a top outline and one icon per equal-width
 * column, and turns a tap into a selected column. The constructor scales all sizes by uiScale and
 * decodes the highlighted icon for the selected column and normal icons for the rest. It also
 * records the bar height in a static field shared by every instance. onTouchEvent maps ACTION_UP
 * to a column and hands it to setCurrentMenuIndex, which swaps bitmaps, triggers the redraw that
 * onDraw paints, and reports the index through Callback.
 */
package com.lorvobex.park.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;

public class HomeBottomBarView extends View {
	
	/**
	 * Indexed by menu position and paired with MENU_ICONS_NORMAL; its length sets the column
	 * count.
	 */
	private static final int[] MENU_ICONS_HI = {
		R.drawable.migu_m_01,
		R.drawable.migu_m_41,
	};
	
	private static final int[] MENU_ICONS_NORMAL = {
		R.drawable.migu_m_00,
		R.drawable.migu_m_40,
	};
	
	/** 菜单项总数 **/
	private static final int XB_MENU_COUNT = MENU_ICONS_HI.length;

	/** 背景颜色 (ARGB) **/
	private static final int XB_BG_COLOR = 0xFFF7F7F7;
	/**
	 * Accepted by setCurrentMenuIndex although it lies outside the range of the icon arrays; it
	 * reaches the callback without changing the selection or the icons.
	 */
	public static final int SEARCH_BTN_INDEX = 4;
	
	private static final int XB_BASE_LINE = 100;
	private static final int XB_BAR_HEIGHT = 100;
	
	/** 菜单外边距 **/
	private static final int XB_OUT = 0;
	/** 半径 **/
	private static final int XB_RADIUS = 88;
	
	/** 边框颜色 (ARGB) **/
	private static final int XB_OUTLINE_COLOR = 0xFFA6A6A6;
	
	/**
	 * Static, so the most recently constructed instance sets the value that every getBarHeight
	 * caller sees; it stays 0 until one is built.
	 */
	private static float barHeight = 0.0f;

	private int screenWidth = 0;
	private Paint paint = null;
	private RectF rect = null;
	private Path path = null;
	float _colwidth;
	float _baseline;
	float _out;
	float _stroke;
	float _radius;
	int _currentMenuIndex;
	private Bitmap[] menuBitmaps = null;
	private Callback callback = null;
	
	public HomeBottomBarView(Activity act, float uiScale, Callback callback) {
		super(act.getApplicationContext());
		
		_radius = XB_RADIUS * uiScale;
		_out = XB_OUT * uiScale;
		_stroke = 1.0f * uiScale;
		screenWidth = Manager.getScreenWidth(act);
		
		barHeight = (XB_BAR_HEIGHT ) * uiScale;
		
		// Integer division before conversion to float: a 1081-pixel screen with two items gives
		// 540-pixel columns.
		_colwidth = screenWidth / XB_MENU_COUNT;

		/** 默认选择第一个菜单 **/
		_currentMenuIndex = 0;
		int iconId;
		Resources res = getResources();
		menuBitmaps = new Bitmap[MENU_ICONS_HI.length];
		for (int i = 0; i < XB_MENU_COUNT; i++) {
			// Only the selected column, index 0 at start, gets the highlighted bitmap.
			iconId = (i == _currentMenuIndex ? MENU_ICONS_HI[i] : MENU_ICONS_NORMAL[i]);
			menuBitmaps[i] = Manager.decodeBitmap(res, iconId);
		}

		_baseline = XB_BASE_LINE * uiScale;

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		
		rect = new RectF();
		path = new Path();
		
		this.callback = callback;

		setBackgroundColor(Color.TRANSPARENT);
	}
	
	public static float getBarHeight() {
		return barHeight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		path.moveTo(0, _out);
		float angle = 0.0f;
		if (_out > 0) {
			// Half-angle, in degrees, of the arc cut by a horizontal line _out below the circle
			// top. For example, _radius 88 and _out 44 give acos(0.5) = 60, so the arc starts at
			// 210 and sweeps 120 degrees over the top.
			angle = (float) (Math.acos((_radius - _out) / _radius) / Math.PI * 180f);
			rect.left = (screenWidth / 2) - _radius;
			rect.top = 0;
			rect.right = rect.left + _radius * 2;
			rect.bottom = _radius * 2;
			path.addArc(rect, 270 - angle, angle * 2);
		}
		path.lineTo(screenWidth, _out);
		path.lineTo(screenWidth, barHeight);
		path.lineTo(0, barHeight);
		path.lineTo(0, _out);
		path.close();
		paint.setColor(XB_BG_COLOR);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);

		// The outline pass redraws only the top edge and arc, reusing rect from the fill pass, so
		// it must run before rect is repurposed for the icons.
		path.rewind();
		path.moveTo(0, _out);
		if (_out > 0) {
			path.addArc(rect, 270 - angle, angle * 2);
		}
		path.lineTo(screenWidth, _out);
		paint.setColor(XB_OUTLINE_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(_stroke);
		canvas.drawPath(path, paint);
		// Empties the path so the next onDraw starts fresh instead of appending to this outline.
		path.reset();

		// Every icon's bottom sits on the baseline; each top is derived from that icon's height.
		rect.bottom = _baseline;
		for (int i = 0; i < XB_MENU_COUNT; i++) {
			Bitmap icon = menuBitmaps[i];
			// Centers the icon in its column: with 540-pixel columns and a 100-pixel icon, column
			// 1 spans 760 to 860.
			rect.left = _colwidth * i + (_colwidth - icon.getWidth()) / 2;
			rect.right = rect.left + icon.getWidth();
			rect.top = _baseline - icon.getHeight();
			canvas.drawBitmap(icon, null, rect, paint);
		}
	}
	
	/**
	 * Highlighted and normal bitmaps are swapped and the replaced bitmaps are recycled.
	 * SEARCH_BTN_INDEX skips the swap but still notifies the callback. Any other idx outside
	 * menuBitmaps is ignored.
	 */
	private void setCurrentMenuIndex(int idx) {
		if (idx != SEARCH_BTN_INDEX && (idx < 0 || idx >= menuBitmaps.length)) {
			return;
		}
		
		if (idx != SEARCH_BTN_INDEX) {
			Resources res = getResources();
			// The old selection gets its normal bitmap before the new one gets its highlight, so
			// reselecting the current index still ends highlighted.
			Bitmap bmp = menuBitmaps[_currentMenuIndex];
			Bitmap nbmp = Manager.decodeBitmap(res, MENU_ICONS_NORMAL[_currentMenuIndex]);
			menuBitmaps[_currentMenuIndex] = nbmp;
			bmp.recycle();
			
			bmp = menuBitmaps[idx];
			nbmp = Manager.decodeBitmap(res, MENU_ICONS_HI[idx]);
			menuBitmaps[idx] = nbmp;
			bmp.recycle();
			this.invalidate();
			_currentMenuIndex = idx;
		}
		// Runs for every accepted index, including a reselection and SEARCH_BTN_INDEX.
		if (callback != null) {
			callback.onMenuSelected(idx);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {

		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
			boolean validate = false;
			float x = e.getX();
			float y = e.getY();

			// Column from x: with 540-pixel columns, x = 700 gives index 1.
			int idx = (int) Math.floor(x / _colwidth);

			// Taps at or below _out always count. Above it, only column index 2 counts, and only
			// inside the circle of _radius centered at (screenWidth / 2, _radius).
			if (y >= _out) {
				validate = true;
			} else if (idx == 2) {
				double distance = Math.sqrt(Math.pow(x - (screenWidth / 2), 2) + Math.pow(y - _radius, 2));
				validate = distance <= _radius;
			}
			if (validate) {
				setCurrentMenuIndex(idx);
				this.performClick();
			}
			break;
		}

		// Consuming every event, ACTION_DOWN included, is what lets this view receive the later
		// ACTION_UP.
		return true;
	}
	
	public interface Callback {
		public void onMenuSelected(int idx);
	}
}
