/*
 * Covers the book series screen: the book list of a known series, the failure text for an unknown
 * id, and a row button that resumes a paused download and then opens a book. open launches the
 * screen with a series id. row polls the window for the list item whose texts include a name, and
 * buttonSays polls a row's option button for a label. The last test seeds the shelf database and a
 * file on disk before opening the screen, so the rows start from those states. Its clicks must run
 * in order, because each click changes the label the next wait looks for.
 */
package com.lorvobex.xingbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorvobex.cinema.activity.XingVideoBriefAct;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.R;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.xingbook.adapter.XingBookAllAdapter;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A book series lists its books; its rows resume a broken download and open a book after the read check. */
public class XingBookSeriesListTest extends AppTestBase {

	static final String SERIES = "178fb36e07bbabc0cd426ba51f070eec";
	static final String FREE = "3b25152845f3fe5bedb55b8964959c53";
	/**
	 * Same id as PRICED_BOOK in XingBookDetailBuyTest, the book sold for 200 coins there.
	 */
	static final String PRICED = "c7101b981a3826c95bc04f3de9c2640e";

	static XingBookSeriesActivity open(String seriesId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XingBookSeriesActivity.class);
		intent.putExtra(XingBookSeriesActivity.INTENT_SERIESID, seriesId);
		return start(XingBookSeriesActivity.class, intent);
	}

	static XingBookListItemUI row(final XingBookSeriesActivity act, final String name) throws Exception {
		// A one-element array lets the anonymous Callable hand the match back out, since it may
		// only capture final locals.
		final XingBookListItemUI[] found = new XingBookListItemUI[1];
		// The result of waitFor is ignored here; the assertNotNull below fails with the missing
		// name as its message. When several rows match, the last one found wins.
		waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				for (XingBookListItemUI r : ScreenHelp.views(act.getWindow().getDecorView(), XingBookListItemUI.class)) {
					if (ScreenHelp.texts(r).contains(name)) {
						found[0] = r;
					}
				}
				return found[0] != null;
			}
		});
		assertNotNull(name, found[0]);
		return found[0];
	}

	/**
	 * Returns false after 10 s instead of failing, so callers wrap it in assertTrue.
	 */
	static boolean buttonSays(final XingBookListItemUI row, final String text) throws Exception {
		return waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return ScreenHelp.texts(row.findViewById(R.id.xingbookitemui_optionbtn)).contains(text);
			}
		});
	}

	@Test
	public void seriesListsItsBooks() throws Exception {
		final XingBookSeriesActivity act = open(SERIES);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				XingBookAllAdapter a = ScreenHelp.field(act, "adapter");
				// Compared as sets, so the order of the adapter data does not matter, but the list
				// must hold exactly these two names and no others.
				return new HashSet<String>(ScreenHelp.names(a.getData()))
						.equals(new HashSet<String>(Arrays.asList("小熊过生日", "小熊去上学")));
			}
		}));
		assertTrue(ScreenHelp.shows(act, "小熊成长系列"));
		assertTrue(ScreenHelp.texts(row(act, "小熊过生日")).contains("下载"));
		// The title option opens the brief page, carrying the series name as the
		// com.lorvobex.cinema.name extra.
		act.findViewById(R.id.titleuioption).performClick();
		Intent brief = nextStarted();
		assertEquals(XingVideoBriefAct.class.getName(), brief.getComponent().getClassName());
		assertEquals("小熊成长系列", brief.getStringExtra("com.lorvobex.cinema.name"));

		// a series the server does not know
		final XingBookSeriesActivity bad = open("00000000000000000000000000000000");
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				LoadingUI l = ScreenHelp.view(bad.getWindow().getDecorView(), LoadingUI.class);
				return ScreenHelp.texts(l).toString().contains("加载失败：该专辑不存在");
			}
		}));
	}

	@Test
	public void optionIconDoesNothingWithoutASeries() throws Exception {
		final XingBookSeriesActivity bad = open("00000000000000000000000000000000");
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				LoadingUI l = ScreenHelp.view(bad.getWindow().getDecorView(), LoadingUI.class);
				return ScreenHelp.texts(l).toString().contains("加载失败");
			}
		}));
		// The series failed to load, so the click must start nothing and nextStarted returns null.
		bad.findViewById(R.id.titleuioption).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void rowResumesBrokenDownloadThenReadCheckOpensBook() throws Exception {
		DatabaseHelper db = Manager.getInstance().getDatabaseHelper();
		// 小熊过生日 was paused half way and its task is gone (as after a restart)
		db.insertShelfBook(new XingBookShelfBean(new XingBookBean(FREE, "小熊过生日")), true);
		db.onStateChanged(FREE, TaskItem.TASK_TYPE_XINGBOOK, TaskItem.TASK_STATE_PAUSED);
		// 小熊去上学 is on the shelf but this account never bought it
		File part = new File(Constant.DOWNLOAD_PATH + PRICED + ".orf");
		FileOutputStream out = new FileOutputStream(part);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		db.insertShelfBook(new XingBookShelfBean(new XingBookBean(PRICED, "小熊去上学")), true);
		// Marked as finished, so its row offers to open the book with no download, as checked
		// below.
		db.onStateChanged(PRICED, TaskItem.TASK_TYPE_XINGBOOK, TaskItem.TASK_STATE_DONE);

		XingBookSeriesActivity act = open(SERIES);
		XingBookListItemUI free = row(act, "小熊过生日");
		// A paused book with no live task shows the continue label.
		assertTrue(buttonSays(free, "继续"));
		// Resume
		free.findViewById(R.id.xingbookitemui_optionbtn).performClick();
		assertTrue(buttonSays(free, "打开"));
		// After the resume, the shelf state reads 4 and the shelf copy of the book holds more than
		// three bytes.
		assertEquals(4, db.getShelfBookDownState(FREE));
		assertTrue(new File(Constant.BOOK_SHELF_PATH + FREE + ".orf").length() > 3);
		// Clears one pending started intent before the open click.
		nextStarted();
		// The server lets this account read it
		free.findViewById(R.id.xingbookitemui_optionbtn).performClick();
		// The read check passed, so the reader is started with this book's id as EXTRA_BOOK_ID.
		assertEquals(FREE, started(OpenBookAct.class).getStringExtra(OpenBookAct.EXTRA_BOOK_ID));

		// but not the bought-by-nobody one: it goes to the detail page
		XingBookListItemUI priced = row(act, "小熊去上学");
		assertTrue(buttonSays(priced, "打开"));
		priced.findViewById(R.id.xingbookitemui_optionbtn).performClick();
		// The server does not let this account read the book, so the click leads to the detail
		// page instead of the reader, and the row stays visible.
		started(XingBookDetailActivity.class);
		assertEquals(View.VISIBLE, priced.getVisibility());
	}
}
