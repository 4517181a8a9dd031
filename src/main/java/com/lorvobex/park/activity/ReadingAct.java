/*
 * Shows a book's body pages one at a time inside pageContainer, with a bottom bar for the cover,
 * previous, next and contents. showPage tears down the current page view through leavePage, builds
 * a view that fits the page type, runs its enter callbacks and tells the reader which page and
 * group are current. Swipes, bar buttons and the controller's auto-flip and replay callbacks all
 * route through showPage, nextPage and prevPage. readCompleted is the single exit, guarded so it
 * runs once, and the static instance is cleared when this screen ends. onPause and onResume pause
 * and resume the current page view with beforeLeave and afterEnter.
 */
package com.lorvobex.park.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.page.ImagePage;

import com.lorvobex.common.AudioPlayManager;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.reader.BookReader;
import com.lorvobex.reader.ReadingController;
import com.lorvobex.ui.overclass.ActivityTouchListener;
import com.lorvobex.ui.page.BasePageView;
import com.lorvobex.ui.page.ImagePageView;
import com.lorvobex.ui.page.MusicPageView;

/**
 * Body reading: shows the book opened by the reader page by page, starting at the page named by
 * EXTRA_PAGE_ID (without it, at the reader's current page). Swiping left/right or the bottom bar
 * buttons turn pages; "目录" (contents) opens CoverFlowAct to pick a page. Pages with narration play it
 * automatically according to the book's reading settings, and with auto page turning on, the page
 * turns after the narration. Reading past the last page goes to the back cover (BCViewAct); leaving
 * returns to the front cover.
 */
public class ReadingAct extends BaseActivity implements View.OnClickListener, ReadingController.Listener {

	/**
	 * Intent extra holding the body page index to open first.
	 */
	public static final String EXTRA_PAGE_ID = "com.lorvobex.park.PAGE_ID";

	/** States for readCompleted: left midway, back to the front cover; after reading the last page. */
	public static final int READ_STOPPED = 0;
	public static final int READ_TO_END = 1;

	/**
	 * Request code for CoverFlowAct; its reply is handled in onActivityResult.
	 */
	private static final int REQUEST_CATALOG = 1;

	/**
	 * These serve both as the bar views' ids and as the cases in onClick.
	 */
	private static final int BTN_ID_PREV = 1;
	private static final int BTN_ID_NEXT = 2;
	private static final int BTN_ID_CATALOG = 3;
	private static final int BTN_ID_BACK = 4;

	/**
	 * Set only once the book check in onCreate passes. It is cleared only while it still points to
	 * this instance, so a newer screen is never cleared by an older one.
	 */
	private static ReadingAct instance = null;

	private Manager manager;
	private BookReader reader;
	private Book book;
	private ReadingController controller;
	private int pageIndex = 0;
	private BasePageView pageView;
	private FrameLayout pageContainer;
	private TextView pageLabel;
	private View prevBtn;
	private View nextBtn;
	private GestureDetector gestureDetector;
	/**
	 * True only between an onPause that called beforeLeave and the next onResume, so afterEnter is
	 * not run twice on the same page.
	 */
	private boolean paused = false;
	/**
	 * Makes readCompleted run only once, even when Back, the cover button and auto-flip call it
	 * one after another.
	 */
	private boolean completed = false;

	public static ReadingAct getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while a page may be narrating with no touches.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		manager = Manager.getInstance();
		reader = manager.getReader();
		book = reader.getBook();
		// Without pages there is nothing to show. Returning here also skips setting instance, so
		// getInstance keeps its old value.
		if (book == null || book.getPageCount() == 0) {
			finish();
			return;
		}
		instance = this;
		controller = new ReadingController(reader.getBookInfo(), this);
		pageIndex = getIntent().getIntExtra(EXTRA_PAGE_ID, reader.getPageIndex());
		// Clamps to a valid page. With 12 pages, a requested 20 becomes 11 and -3 becomes 0.
		pageIndex = Math.max(0, Math.min(pageIndex, book.getPageCount() - 1));

		float density = getResources().getDisplayMetrics().density;
		int pad = Math.round(10 * density);

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.BLACK);
		pageContainer = new FrameLayout(this);
		root.addView(pageContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		bar.addView(barButton(BTN_ID_BACK, "封面", pad));
		prevBtn = barButton(BTN_ID_PREV, "上一页", pad);
		bar.addView(prevBtn);
		pageLabel = new TextView(this);
		pageLabel.setTextColor(Color.WHITE);
		pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		pageLabel.setGravity(Gravity.CENTER);
		pageLabel.setSingleLine(true);
		// The label takes all the width left over, which keeps the buttons at the two ends of the
		// bar.
		bar.addView(pageLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		nextBtn = barButton(BTN_ID_NEXT, "下一页", pad);
		bar.addView(nextBtn);
		bar.addView(barButton(BTN_ID_CATALOG, "目录", pad));
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(bar, barParams);
		setContentView(root);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// A fling counts as a page turn only when it is mostly horizontal and moves more
				// than 50 px. For example, x moving from 400 to 300 with 20 px of vertical travel
				// gives dx = -100, which turns to the next page.
				if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > 50) {
					if (dx < 0) {
						nextPage();
					} else {
						prevPage();
					}
					return true;
				}
				return false;
			}
		});

		// Called last, because showPage writes into pageContainer, pageLabel and the bar buttons
		// created above.
		showPage(pageIndex);
	}

	private TextView barButton(int id, String text, int pad) {
		TextView btn = new TextView(this);
		btn.setId(id);
		btn.setText(text);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setPadding(pad * 2, pad * 2, pad * 2, pad * 2);
		btn.setOnClickListener(this);
		return btn;
	}

	/** Shows body page index (leaving the current page). */
	void showPage(int index) {
		// Out-of-range indexes are ignored here; going past the last page is handled by nextPage
		// instead.
		if (index < 0 || index >= book.getPageCount()) {
			return;
		}
		// The old page is torn down before pageIndex changes, so its leave callbacks run while it
		// is still the current page.
		leavePage();
		pageIndex = index;
		BasePage page = book.getPage(index);
		if (page instanceof ImagePage) {
			ImagePage imagePage = (ImagePage) page;
			// The screen orientation can change from page to page, following the page's own
			// direction and the book's setup.
			if (book.getSetup() != null) {
				DisplayHelper.changeScreenOrientation(this, imagePage.getScrDirection(),
						book.getSetup().getScreenOrient());
			}
			// Image pages with an audio item get the music variant; other image pages get the
			// plain image view.
			pageView = imagePage.hasItemOfType(BaseItem.TYPE_AUDIO)
					? new MusicPageView(this, imagePage, manager, controller)
					: new ImagePageView(this, imagePage, manager, controller);
		} else {
			pageView = new BasePageView(this, page, manager, controller);
		}
		// The enter order is refresh, beforeEnter, attach, then afterEnter. leavePage mirrors it
		// in reverse.
		pageView.refresh(1);
		pageView.beforeEnter();
		pageContainer.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pageView.afterEnter();

		// The reader is told the page's group before the page itself.
		reader.onGroupChange(reader.getGroupIdOfPage(index));
		reader.onPageChange(index);

		// Produces a label such as "3/12" for index 2 of 12 pages, followed by the page name when
		// it has one.
		StringBuilder label = new StringBuilder().append(index + 1).append('/').append(book.getPageCount());
		if (page != null && page.getName() != null && page.getName().length() > 0) {
			label.append("  ").append(page.getName());
		}
		pageLabel.setText(label.toString());
		prevBtn.setEnabled(index > 0);
		prevBtn.setAlpha(index > 0 ? 1f : 0.4f);
		// Next stays enabled on the last page because it then ends the reading instead.
		nextBtn.setEnabled(true);
	}

	private void leavePage() {
		if (pageView != null) {
			BasePageView old = pageView;
			// The field is cleared before the teardown, so touches and a repeated leavePage no
			// longer reach the old view.
			pageView = null;
			old.beforeLeave();
			pageContainer.removeView(old);
			old.afterLeave();
			old.unload();
		}
	}

	void nextPage() {
		if (pageIndex + 1 < book.getPageCount()) {
			showPage(pageIndex + 1);
		} else {
			// Past the last page, reading ends as read to the end.
			readCompleted(READ_TO_END);
		}
	}

	void prevPage() {
		if (pageIndex > 0) {
			showPage(pageIndex - 1);
		}
	}

	/**
	 * Ends reading: READ_TO_END goes to the back cover if there is one, otherwise to the front cover;
	 * READ_STOPPED goes to the front cover.
	 */
	public void readCompleted(int state) {
		if (completed) {
			return;
		}
		completed = true;
		leavePage();
		// Cleared at once, so getInstance returns null while this screen is still finishing.
		if (instance == this) {
			instance = null;
		}
		// Only an image back page counts as a back cover. Otherwise the front cover's
		// beforeBackFcView is called, if a front cover exists.
		if (state == READ_TO_END && book.getBackPage() instanceof ImagePage) {
			startActivity(new Intent(this, BCViewAct.class), ANITYPE_HYPERSPACE_ENTER);
		} else if (FCViewAct.getInstance() != null) {
			FCViewAct.getInstance().beforeBackFcView();
		}
		finish(ANITYPE_HYPERSPACE_QUIT);
	}

	@Override
	public void onAutoFlip() {
		// Auto flip uses nextPage, so an auto flip on the last page also ends reading.
		nextPage();
	}

	@Override
	public void onReplayPage() {
		// Replay rebuilds the current page through the full leave and enter cycle.
		showPage(pageIndex);
	}

	@Override
	public void onClick(View v) {
		// Every bar tap plays the click sound, even on a disabled button.
		AudioPlayManager.getInstance().playEffectSound(0);
		switch (v.getId()) {
		case BTN_ID_PREV:
			prevPage();
			break;
		case BTN_ID_NEXT:
			nextPage();
			break;
		case BTN_ID_CATALOG: {
			Intent intent = new Intent(this, CoverFlowAct.class);
			intent.putExtra("current", pageIndex);
			startActivityForResult(intent, REQUEST_CATALOG);
			break;
		}
		case BTN_ID_BACK:
			readCompleted(READ_STOPPED);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CoverFlowAct answers the chosen page index, or -1 when the page stays.
		if (requestCode == REQUEST_CATALOG && resultCode >= 0 && resultCode < book.getPageCount()
				&& resultCode != pageIndex) {
			showPage(resultCode);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the page view provides a touch listener, it takes every touch and the fling
		// detector is not consulted, so swipes do not turn pages. UP ends the move; any other
		// event calls windownManagerAddView first when getMovingState is false, then DrawView with
		// screen coordinates.
		ActivityTouchListener atl = pageView == null ? null : pageView.getActivityTouchListener();
		if (atl != null) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				atl.doUp(x, y, true);
				return true;
			}
			atl.setNoMove(false);
			if (!atl.getMovingState()) {
				atl.windownManagerAddView(x, y);
			}
			atl.DrawView(x, y);
			return true;
		}
		// Otherwise the touch goes to fling detection, then to the default handling.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends reading the same way as the cover button.
			readCompleted(READ_STOPPED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FCViewAct fc = FCViewAct.getInstance();
		// On returning, the front cover view's afterLeave is called, if that cover and its view
		// exist.
		if (fc != null && fc.getFcView() != null) {
			fc.getFcView().afterLeave();
		}
		if (paused && pageView != null) {
			paused = false;
			pageView.afterEnter();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing is done when finishing, because leavePage in readCompleted or onDestroy already
		// tears the page down.
		if (pageView != null && !isFinishing()) {
			paused = true;
			pageView.beforeLeave();
		}
	}

	@Override
	protected void onDestroy() {
		// After readCompleted, or after the early return in onCreate, pageView is null and this
		// call does nothing.
		leavePage();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "故事书-阅读正文";
	}
}
