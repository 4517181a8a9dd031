package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Gallery;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.page.ImagePage;

import com.lorvobex.bean.PageBookMark;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.R;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.ui.BookMarkDialog;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * D6, D7, D8: the reader's back cover, page thumbnails and bookmark dialog, on a book given to the
 * reader in code (the .orf format that would give one is unknown here).
 */
public class ReaderPagesTest extends AppTestBase {

	static final String BOOK = "f3b138c5a7e17d9aa270d16debe021ba";

	/** A three-page book on the shelf, opened with its bookmark at mark. */
	static XingBookShelfBean openBook(String mark) throws Exception {
		XingBookShelfBean info = new XingBookShelfBean(new XingBookBean(BOOK, "小白兔找妈妈"));
		Manager.getInstance().getDatabaseHelper().insertShelfBook(info, true);
		info.setBookMark(new PageBookMark(mark));
		// the page thumbnail: a small picture in a file of the book
		File thumb = File.createTempFile("thumb", ".png");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", thumb);
		BasePage[] pages = new BasePage[3];
		for (int i = 0; i < 3; i++) {
			pages[i] = new ImagePage(i + 1, "第" + (i + 1) + "页", 0, null, -1, 0);
		}
		Book book = new Book("小白兔找妈妈", new Setup(720, 1280, 0, 0), new ImagePage(0, "封面", -1, null, -1, 0), pages,
				new ImagePage(9, "封底", -1, null, -1, 0));
		book.addMedia(thumb, 0, thumb.length());
		Manager.getInstance().getReader().setBook(info, book, -1);
		return info;
	}

	@Test
	public void bookmarkDialogContinuesAtTheMark() throws Exception {
		openBook("1");
		FCViewAct cover = start(FCViewAct.class, null);
		assertTrue(ScreenHelp.texts(cover).toString(), ScreenHelp.shows(cover, "上次读到第2页（第2页）"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BookMarkDialog && dialog.isShowing());
		dialog.findViewById(1).performClick();
		assertFalse(dialog.isShowing());
		Intent reading = nextStarted();
		assertEquals(ReadingAct.class.getName(), reading.getComponent().getClassName());
		assertEquals(1, reading.getIntExtra(ReadingAct.EXTRA_PAGE_ID, -1));

		// cancelling the dialog forgets the bookmark
		BookMarkDialog again = new BookMarkDialog(cover, 0);
		again.show();
		again.cancel();
		assertFalse(Manager.getInstance().getReader().getBookmark().hasMark());
	}

	@Test
	public void thumbnailsReturnTheChosenPage() throws Exception {
		openBook("");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverFlowAct.class).putExtra("current", 0);
		CoverFlowAct toc = start(CoverFlowAct.class, intent);
		Gallery gallery = (Gallery) toc.findViewById(R.id.gallery_flow);
		gallery.setSelection(2);
		settle(200);
		assertTrue(ScreenHelp.shows(toc, "第3页"));
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		assertTrue(toc.isFinishing());
		assertEquals(2, shadowOf(toc).getResultCode());

		CoverFlowAct back = start(CoverFlowAct.class, intent);
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(-1, shadowOf(back).getResultCode());
	}

	@Test
	public void backCoverMarksTheBookRead() throws Exception {
		openBook("2");
		FCViewAct cover = start(FCViewAct.class, null);
		ShadowDialog.getLatestDialog().dismiss();
		assertFalse(ScreenHelp.shows(cover, "已读完"));
		BCViewAct bc = start(BCViewAct.class, null);
		// reaching the back cover clears the bookmark, stores the read time and tells the cover
		assertFalse(Manager.getInstance().getReader().getBookmark().hasMark());
		assertTrue(ScreenHelp.shows(cover, "已读完"));
		assertTrue(waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				XingBookShelfBean saved = Manager.getInstance().getDatabaseHelper().findShelfBookInfoFromDb(BOOK);
				return saved.getRtime() > 0 && !saved.getBookMark().hasMark();
			}
		}));
		bc.findViewById(R.id.bcback_img_back).performClick();
		assertTrue(bc.isFinishing());
	}
}
