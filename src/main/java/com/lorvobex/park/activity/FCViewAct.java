/*
 * Takes the book held by Manager's reader, draws its front page into an ImagePageView, and lays a
 * panel with the info text and three buttons over the bottom. The buttons, the bookmark dialog and
 * the forced bookmark all lead to startReading, which leaves the cover page and starts ReadingAct
 * at a page index while this screen stays open. getInstance exposes the live cover through a
 * static field set in onCreate and cleared in close and onDestroy. beforeBackFcView starts
 * re-entering the cover and the next onResume finishes it. close sends the study log once, leaves
 * the cover and ends the screen.
 */
package com.lorvobex.park.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.ChapterGroup;
import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.page.ImagePage;
import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.BookMark;
import com.lorvobex.bean.PageBookMark;
import com.lorvobex.common.AudioPlayManager;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.park.helper.MultIntelStudyLogHelper;
import com.lorvobex.park.ui.BookMarkDialog;
import com.lorvobex.reader.BookReader;
import com.lorvobex.ui.page.ImagePageView;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

/**
 * Cover: the cover page of the book open in the reader (the book's name written on it when there
 * is no cover), with the name, page count and bookmark on it, and the buttons "开始阅读" (start),
 * "继续阅读" (continue) and "关闭" (close). Coming from OpenBookAct with FORCE_BOOKMARK
 * ("pageIndex,...") it reads straight from that page; otherwise, when there is a bookmark, it first
 * asks whether to read on from it (BookMarkDialog). After one read-through (back cover)
 * setMultIntelStudyComplete records the book as finished.
 */
public class FCViewAct extends BaseActivity implements View.OnClickListener, BookMarkDialog.BookMarkListener {

	public static final String EXTRA_FORCE_BOOKMARK = "com.lorvobex.park.FORCE_BOOKMARK";

	private static final int BTN_ID_START = 1;
	private static final int BTN_ID_CONTINUE = 2;
	private static final int BTN_ID_CLOSE = 3;

	/**
	 * Cleared only while it still points at this activity, so an older cover being destroyed does
	 * not clear a newer one.
	 */
	private static FCViewAct instance = null;

	private ImagePageView fcView;
	private BookReader reader;
	private Book book;
	private TextView infoView;
	private TextView continueBtn;
	/**
	 * Once set it stays true and is reported by close.
	 */
	private boolean studyComplete = false;
	/**
	 * 0 marks the study log as already sent.
	 */
	private long studyStartTime;
	/**
	 * Set by beforeBackFcView so the next onResume calls afterEnter and refreshes the info.
	 */
	private boolean needAfterEnter = false;

	public static FCViewAct getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Manager manager = Manager.getInstance();
		reader = manager.getReader();
		book = reader.getBook();
		// With no open book there is nothing to show; the screen finishes before instance or any
		// view is set.
		if (book == null) {
			finish();
			return;
		}
		instance = this;
		studyStartTime = System.currentTimeMillis();

		BasePage front = book.getFrontPage();
		// A non-image front page is replaced by an ImagePage carrying the book name; with no front
		// page at all, page id and thumb index are -1.
		ImagePage cover = front instanceof ImagePage ? (ImagePage) front
				: new ImagePage(front == null ? -1 : front.getPageId(), book.getName(),
						front == null ? -1 : front.getThumbIndex(), null, -1, 0);
		Setup setup = book.getSetup();
		if (setup != null) {
			// Orientation follows the cover's direction and the book's setup; without a setup it
			// is left unchanged.
			DisplayHelper.changeScreenOrientation(this, cover.getScrDirection(), setup.getScreenOrient());
		}

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.WHITE);
		fcView = new ImagePageView(this, cover, manager, null);
		// The cover goes through the page enter sequence: refresh, beforeEnter, attach,
		// afterEnter.
		fcView.refresh(1);
		fcView.beforeEnter();
		root.addView(fcView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		fcView.afterEnter();

		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp: at density 2, pad is 24 px, so buttons get 48 px side padding, 12 px
		// margins and a 12 px corner radius.
		int pad = Math.round(12 * density);
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setBackgroundColor(0x99000000);
		panel.setPadding(pad, pad, pad, pad);

		infoView = new TextView(this);
		infoView.setTextColor(Color.WHITE);
		infoView.setGravity(Gravity.CENTER);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		panel.addView(infoView);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, pad, 0, 0);
		buttons.addView(button(BTN_ID_START, "开始阅读", 0xFF6CD047, pad));
		continueBtn = button(BTN_ID_CONTINUE, "继续阅读", 0xFFFF9933, pad);
		buttons.addView(continueBtn);
		buttons.addView(button(BTN_ID_CLOSE, "关闭", 0xFF999999, pad));
		panel.addView(buttons);

		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(panel, panelParams);
		setContentView(root);

		// The reader is put on the front cover group, page 0.
		reader.onGroupChange(ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER);
		reader.onPageChange(0);
		refreshInfo();

		int forcePage = getForcePage(getIntent().getStringExtra(EXTRA_FORCE_BOOKMARK));
		// A forced page inside the book skips the bookmark question: in a 20-page book "12,..."
		// opens page 12, while "30,..." falls through to the bookmark check.
		if (forcePage >= 0 && forcePage < book.getPageCount()) {
			startReading(forcePage);
		} else if (getMarkPage() >= 0) {
			// Asked only when the bookmark points inside the book; the choice comes back through
			// onBookMarkSelected.
			BookMarkDialog dialog = new BookMarkDialog(this, 0);
			dialog.show();
		}
	}

	private TextView button(int id, String text, int color, int pad) {
		TextView btn = new TextView(this);
		btn.setId(id);
		btn.setText(text);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(pad / 2f);
		btn.setBackground(bg);
		btn.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(pad / 2, 0, pad / 2, 0);
		btn.setLayoutParams(params);
		return btn;
	}

	/** The page index before the comma in "12,..."; -1 when there is none. */
	static int getForcePage(String bookMark) {
		if (bookMark == null) {
			return -1;
		}
		int sign = bookMark.indexOf(',');
		// No comma or no number before it gives -1: "5,3" gives 5, "5" gives -1.
		return sign > -1 ? StringUtil.toInt(bookMark.substring(0, sign), -1) : -1;
	}

	/** Page index of the bookmark; -1 when there is none (or it lies beyond the book). */
	private int getMarkPage() {
		BookMark mark = reader.getBookmark();
		// Only page bookmarks count; one past the last page is ignored, e.g. mark 20 in a 20-page
		// book whose pages run 0 to 19.
		if (mark instanceof PageBookMark && mark.hasMark()) {
			int page = ((PageBookMark) mark).getMark();
			if (page < book.getPageCount()) {
				return page;
			}
		}
		return -1;
	}

	private void refreshInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(book.getName() == null ? "" : book.getName());
		sb.append("\n共").append(book.getPageCount()).append("页");
		int markPage = getMarkPage();
		if (markPage >= 0) {
			BasePage page = book.getPage(markPage);
			// Shown 1-based: mark 4 reads as page 5, followed by the page name in brackets when it
			// has one.
			sb.append("，上次读到第").append(markPage + 1).append("页");
			if (page != null && page.getName() != null && page.getName().length() > 0) {
				sb.append("（").append(page.getName()).append("）");
			}
		}
		XingBookShelfBean info = reader.getBookInfo();
		// Finished shows after a read-through in this session, or when the shelf info has a
		// positive rtime.
		if (studyComplete || (info != null && info.getRtime() > 0)) {
			sb.append("\n已读完");
		}
		infoView.setText(sb.toString());
		// Continue shows only with a valid bookmark, and start is disabled for a book with no
		// pages.
		continueBtn.setVisibility(markPage >= 0 ? View.VISIBLE : View.GONE);
		boolean canRead = book.getPageCount() > 0;
		findViewById(BTN_ID_START).setEnabled(canRead);
	}

	public ImagePageView getFcView() {
		return fcView;
	}

	/**
	 * The book was read to its back cover: records it as finished (the reader writes the book's
	 * finish time at the back cover); the study log sent on closing says so.
	 */
	public void setMultIntelStudyComplete() {
		studyComplete = true;
		// infoView is null when onCreate stopped early for lack of a book; the refresh is skipped
		// then.
		if (infoView != null) {
			refreshInfo();
		}
	}

	/**
	 * Called before going back to the cover from the body or the back cover: the cover is entered
	 * again.
	 */
	public void beforeBackFcView() {
		if (fcView == null) {
			return;
		}
		// afterEnter waits for onResume, when the cover is visible again.
		fcView.refresh(1);
		fcView.beforeEnter();
		needAfterEnter = true;
		reader.onGroupChange(ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needAfterEnter && fcView != null) {
			needAfterEnter = false;
			fcView.afterEnter();
			refreshInfo();
		}
	}

	private void startReading(int pageIndex) {
		// Guards the dialog path and the buttons against an empty book.
		if (book == null || book.getPageCount() == 0) {
			return;
		}
		fcView.beforeLeave();
		Intent intent = new Intent(this, ReadingAct.class);
		intent.putExtra(ReadingAct.EXTRA_PAGE_ID, pageIndex);
		// This screen is not finished, so returning from reading lands on the cover again.
		startActivity(intent, ANITYPE_HYPERSPACE_ENTER);
	}

	@Override
	public void onBookMarkSelected(int index) {
		startReading(index);
	}

	@Override
	public void onClick(View v) {
		AudioPlayManager.getInstance().playEffectSound(0);
		switch (v.getId()) {
		case BTN_ID_START:
			startReading(0);
			break;
		case BTN_ID_CONTINUE: {
			int page = getMarkPage();
			// If the bookmark is no longer valid, continue starts at page 0.
			startReading(page < 0 ? 0 : page);
			break;
		}
		case BTN_ID_CLOSE:
			close();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Closes the book: leaves the cover and closes the screen. */
	public void close() {
		XingBookShelfBean info = reader.getBookInfo();
		// studyStartTime is zeroed after the log, so a second close sends nothing; the duration is
		// in milliseconds, cast to int.
		if (studyStartTime > 0 && info != null) {
			MultIntelStudyLogHelper.submitLog(info.getResType(), info.getOrid(),
					(int) (System.currentTimeMillis() - studyStartTime), studyComplete);
			studyStartTime = 0;
		}
		if (fcView != null) {
			fcView.beforeLeave();
			fcView.afterLeave();
		}
		if (instance == this) {
			instance = null;
		}
		finish(ANITYPE_HYPERSPACE_QUIT);
	}

	@Override
	protected void onDestroy() {
		if (fcView != null) {
			// Frees the page view when the screen is destroyed, whether or not close ran first.
			fcView.unload();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "故事书-阅读封面";
	}
}
