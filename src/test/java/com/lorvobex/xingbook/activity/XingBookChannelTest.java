/*
 * Covers the book channel in three ways: the channel's tab lists read through their adapters,
 * deleting a downloaded book from the my-downloads page, and a database created at version 24 that
 * the helper upgrades on first use. The download test seeds a file and shelf rows through
 * DatabaseHelper so the page sees a finished download. The upgrade test writes the old rows with
 * raw SQL and closes the database before Manager's helper opens it.
 */
package com.lorvobex.xingbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.helper.ParkSQLiteOpenHelper;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The book channel's tabs, and my downloaded books with their deletion. */
public class XingBookChannelTest extends AppTestBase {

	/**
	 * Reads a private adapter field by name and converts its data into XbResource entries, so the
	 * lists can be checked without going through views.
	 */
	static List<XbResource> listed(Object act, String field) {
		BaseAllAdapter a = ScreenHelp.field(act, field);
		return ScreenHelp.resources(a.getData());
	}

	@Test
	public void channelTabsListBooks() throws Exception {
		final XingBookMainActivity act = start(XingBookMainActivity.class, null);
		// the whole catalogue of books first
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				// The full catalogue from the stub server is expected to hold exactly 6 entries.
				return listed(act, "allAdapter").size() == 6;
			}
		}));
		for (XbResource r : listed(act, "allAdapter")) {
			// Masking with 0xFF0 drops the lowest four bits, so for example a type of 0x35 passes
			// as 0x30; every listed entry must give 0x30.
			assertEquals(r.getName(), 0x30, r.getResType() & 0xFF0);
		}
		ScreenHelp.tap(act.getWindow().getDecorView(), "排行");
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return listed(act, "phAdapter").size() > 0;
			}
		}));
		for (XbResource r : listed(act, "phAdapter")) {
			assertEquals(r.getName(), 0x30, r.getResType() & 0xFF0);
		}
	}

	@Test
	public void downloadedBooksCanBeDeleted() throws Exception {
		String orid = "43bdbdd18ed17486bb9aa86c4d6ca254";
		DatabaseHelper db = Manager.getInstance().getDatabaseHelper();
		File book = new File(Constant.BOOK_SHELF_PATH + orid + ".orf");
		// Only three bytes are written, since only the file's presence is checked.
		FileOutputStream out = new FileOutputStream(new File(Constant.DOWNLOAD_PATH + orid + ".orf"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		db.insertShelfBook(new XingBookShelfBean(new XingBookBean(orid, "月亮的味道")), true);
		// Marking the task done is expected to put the .orf file under BOOK_SHELF_PATH, which the
		// next check confirms.
		db.onStateChanged(orid, TaskItem.TASK_TYPE_XINGBOOK, TaskItem.TASK_STATE_DONE);
		assertTrue(book.isFile());

		final MyDownXingBookActivity act = start(MyDownXingBookActivity.class, null);
		assertTrue(shows(act, "月亮的味道"));
		View root = act.getWindow().getDecorView();
		// The delete takes effect only after the positive button of the confirm dialog, which is
		// fetched as the latest dialog shown.
		ScreenHelp.tap(root, "编辑");
		ScreenHelp.tap(root, "全选");
		ScreenHelp.tap(root, "删除");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toast("删除成功"));
		settle(300);
		assertFalse(ScreenHelp.shows(act, "月亮的味道"));
		assertTrue(ScreenHelp.shows(act, "还没有下载的故事书哦"));
		// After deletion the database reports down state -1 for the book and the shelf file is
		// gone.
		assertEquals(-1, db.getShelfBookDownState(orid));
		assertFalse(book.exists());
	}

	@Test
	public void shelfKeepsCoversAndVersionsThroughTheUpgradeFromVersion24() throws Exception {
		// an install at database version 24 (same tables) with a downloaded book and audio album
		String orid = "43bdbdd18ed17486bb9aa86c4d6ca254";
		String cover = "http://img.example.cn/43bd.jpg";
		Context context = RuntimeEnvironment.getApplication();
		// Deleting first makes onCreate below run on an empty file instead of a database left over
		// from an earlier test.
		context.deleteDatabase(ParkSQLiteOpenHelper.DATABASE_NAME);
		SQLiteDatabase old = context.openOrCreateDatabase(ParkSQLiteOpenHelper.DATABASE_NAME, 0, null);
		// The current onCreate builds the tables, said to match version 24's, and the rows are
		// inserted with downstate 4, dversion 2 and lversion 3.
		new ParkSQLiteOpenHelper(context).onCreate(old);
		old.execSQL("INSERT INTO books (id,name,downstate,dversion,lversion,imgurl) VALUES (?,?,4,2,3,?)",
				new Object[] { orid, "月亮的味道", cover });
		old.execSQL("INSERT INTO shelfbooks (id) VALUES (?)", new Object[] { orid });
		old.execSQL("INSERT INTO album (id,name,type,mark,imgurl) VALUES (?,?,?,1,?)",
				new Object[] { "a1", "儿歌精选", XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_ERGE_NORMAL), cover });
		// Setting version 24 and closing makes the next open through DatabaseHelper start from
		// version 24.
		old.setVersion(24);
		old.close();

		List<XingBookShelfBean> shelf = Manager.getInstance().getDatabaseHelper().listShelfXingbookInfos();
		assertEquals(1, shelf.size());
		assertEquals(orid, shelf.get(0).getOrid());
		// The book row's imgurl must come back as the shelf entry's thumb, with dversion 2 and
		// lversion 3 kept.
		assertEquals(cover, shelf.get(0).getThumb());
		assertEquals(2, shelf.get(0).getdVersion());
		assertEquals(3, shelf.get(0).getlVersion());
		// The album row keeps its cover through the upgrade as well.
		assertEquals(cover, Manager.getInstance().getDatabaseHelper().getDownAudioAlbum("a1").getThumb());
	}
}
