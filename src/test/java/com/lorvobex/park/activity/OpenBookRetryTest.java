/*
 * Checks the error paths of OpenBookAct. The first test plants a three-byte .orf file, records it
 * on the shelf as finished, and expects a parse failure with a 重新下载 button. That button finishes
 * the screen and sets the static ReloadXingBookUtil.needReload flag. The next list screen to
 * resume then downloads the book again and clears the flag. The second test covers an id that is
 * not on the shelf, both with and without the go-to-store extra. Each test calls
 * ReloadXingBookUtil.reset first, because the flag is static.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.migu.util.ReloadXingBookUtil;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.activity.XingBookSeriesActivity;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A shelf file that isn't a book gives the parse error, and "重新下载" runs the download again. */
public class OpenBookRetryTest extends AppTestBase {

	static final String BOOK = "3b25152845f3fe5bedb55b8964959c53";

	/**
	 * Opens OpenBookAct for the given id, with a fixed name, the store flag and a matching
	 * XingBookBean, and returns the started activity.
	 */
	static OpenBookAct open(String orid, boolean toStore) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OpenBookAct.class);
		i.putExtra(OpenBookAct.EXTRA_BOOK_ID, orid);
		i.putExtra(OpenBookAct.EXTRA_BOOK_NAME, "小熊过生日");
		i.putExtra(OpenBookAct.EXTRA_TO_STORE, toStore);
		i.putExtra(OpenBookAct.INTENT_BOOK_BEAN, new XingBookBean(orid, "小熊过生日"));
		return start(OpenBookAct.class, i);
	}

	/**
	 * Reads the dialog's button from the activity's dismissBtn field; its caption is the public
	 * text field.
	 */
	static XbLabelView button(OpenBookAct act) {
		return ScreenHelp.field(act, "dismissBtn");
	}

	@Test
	public void brokenBookOffersDownloadAgain() throws Exception {
		ReloadXingBookUtil.reset();
		DatabaseHelper db = Manager.getInstance().getDatabaseHelper();
		// Three bytes written under DOWNLOAD_PATH with the .orf name, which is not a parseable
		// book.
		FileOutputStream out = new FileOutputStream(new File(Constant.DOWNLOAD_PATH + BOOK + ".orf"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		db.insertShelfBook(new XingBookShelfBean(new XingBookBean(BOOK, "小熊过生日")), true);
		// The shelf row together with the done state makes OpenBookAct treat the planted file as a
		// downloaded book.
		db.onStateChanged(BOOK, TaskItem.TASK_TYPE_XINGBOOK, TaskItem.TASK_STATE_DONE);

		OpenBookAct act = open(BOOK, false);
		assertTrue(shows(act, "故事书目录解析失败"));
		assertEquals("重新下载", button(act).text);
		button(act).performClick();
		assertTrue(act.isFinishing());
		assertTrue(ReloadXingBookUtil.needReload);

		// the next list screen that resumes downloads the book again
		start(XingBookSeriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), XingBookSeriesActivity.class)
				.putExtra(XingBookSeriesActivity.INTENT_SERIESID, "178fb36e07bbabc0cd426ba51f070eec"));
		assertTrue(toast("开始下载《小熊过生日》"));
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				// The download lands under BOOK_SHELF_PATH; a length above 3 shows that something
				// larger than the planted bytes was written.
				return new File(Constant.BOOK_SHELF_PATH + BOOK + ".orf").length() > 3;
			}
		}));
		assertEquals(4, db.getShelfBookDownState(BOOK));
		assertTrue(!ReloadXingBookUtil.needReload);
	}

	@Test
	public void bookNotOnShelf() throws Exception {
		ReloadXingBookUtil.reset();
		// An id that no shelf row uses.
		OpenBookAct act = open("0123456789abcdef0123456789abcdef", false);
		assertTrue(shows(act, "故事书正在更新，请稍后再来看！"));
		assertEquals("我知道了", button(act).text);
		button(act).performClick();
		assertTrue(act.isFinishing());
		assertTrue(!ReloadXingBookUtil.needReload);

		// asked to go to the store instead: the detail page of the book
		OpenBookAct toStore = open("0123456789abcdef0123456789abcdef", true);
		started(XingBookDetailActivity.class);
		assertTrue(toStore.isFinishing());
	}
}
