/*
 * Follows a free book from its detail page through OpenBookAct, the cover (FCViewAct), ReadingAct,
 * the catalogue (CoverFlowAct) and the back cover (BCViewAct). Each screen only queues the next
 * one, so every step starts the following activity from the intent just captured, and hands
 * activity results back by hand. downloadAndOpen is shared by both tests, and it skips the
 * download when the detail page already offers 阅读. The study log is checked both locally and in
 * the stub server's readLog. The second test saves a bookmark on closing and restores it through
 * BookMarkDialog on reopen.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Gallery;

import com.lorvobex.common.AudioPlayManager;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.R;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.ui.BookMarkDialog;
import com.lorvobex.ui.item.AudioItemView;
import com.lorvobex.ui.page.ImagePageView;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.activity.XingBookDetailBuyTest;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A free book downloaded from its detail page opens through OpenBookAct, its pages turn with their
 * narration, the catalogue picks a page, the back cover plays its sound (with the study log on closing), and the
 * bookmark survives a reopen.
 */
public class ReaderPagesTest extends AppTestBase {

	/**
	 * The id of the free book used by both tests.
	 */
	static final String BOOK = "f3b138c5a7e17d9aa270d16debe021ba";

	/** Downloads the free book from its detail page and taps 阅读; returns the cover screen it opens. */
	static FCViewAct downloadAndOpen() throws Exception {
		// A short 1000 ms duration lets the narration and the back-cover sound play.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		XingBookDetailActivity detail = XingBookDetailBuyTest.open(BOOK);
		// The download runs only when the detail page's action does not yet read 阅读. A reopen
		// finds the book already downloaded and goes straight to reading. The pause after the
		// download gives the button time to switch to 阅读.
		if (!"阅读".equals(XingBookDetailBuyTest.action(detail).getText().toString())) {
			XingBookDetailBuyTest.action(detail).performClick();
			assertTrue(XingBookDetailBuyTest.waitDownloaded(BOOK));
			settle(500);
		}
		XingBookDetailBuyTest.action(detail).performClick();
		// OpenBookAct is started from its queued intent and in turn queues the cover screen.
		start(OpenBookAct.class, started(OpenBookAct.class));
		return start(FCViewAct.class, started(FCViewAct.class));
	}

	/**
	 * Treats a player that has not been created yet as not playing.
	 */
	static boolean playing(MediaPlayer player) {
		return player != null && player.isPlaying();
	}

	@Test
	public void downloadedBookReadsThroughToTheBackCover() throws Exception {
		FCViewAct cover = downloadAndOpen();
		assertTrue(ScreenHelp.joined(cover), ScreenHelp.shows(cover, "小白兔找妈妈\n共3页"));
		assertNotNull(ScreenHelp.field(cover.getFcView(), "image"));
		assertTrue(ScreenHelp.tap(cover, "开始阅读"));
		final ReadingAct reading = start(ReadingAct.class, started(ReadingAct.class));
		assertTrue(ScreenHelp.shows(reading, "1/3  第1页"));
		assertNotNull(ScreenHelp.field(ScreenHelp.view(reading, ImagePageView.class), "image"));
		// The first page's narration starts without a tap.
		assertTrue(waitFor(3000, new Callable<Boolean>() {
			public Boolean call() {
				return playing(ScreenHelp.view(reading, AudioItemView.class).getPlayer());
			}
		}));
		assertTrue(ScreenHelp.tap(reading, "下一页"));
		assertTrue(ScreenHelp.shows(reading, "2/3  第2页"));

		// The catalogue returns the chosen page
		assertTrue(ScreenHelp.tap(reading, "目录"));
		Intent catalog = started(CoverFlowAct.class);
		CoverFlowAct toc = start(CoverFlowAct.class, catalog);
		Gallery gallery = (Gallery) toc.findViewById(R.id.gallery_flow);
		// Positions are zero-based, so position 2 is the third page. The catalogue returns the
		// choice as its result code, here 2, rather than in result data.
		gallery.setSelection(2);
		settle(200);
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		assertEquals(2, shadowOf(toc).getResultCode());
		// Robolectric does not route the result back on its own, so it is delivered to the reader
		// with code 2 and no data, and the reader moves to page 3/3.
		shadowOf(reading).receiveResult(catalog, 2, null);
		assertTrue(ScreenHelp.shows(reading, "3/3  第3页"));

		// Past the last page the back cover plays the book's sound
		assertTrue(ScreenHelp.tap(reading, "下一页"));
		start(BCViewAct.class, started(BCViewAct.class));
		// The back cover's sound plays on the bgPlayer held by the AudioPlayManager singleton.
		assertTrue(playing(ScreenHelp.<MediaPlayer>field(AudioPlayManager.getInstance(), "bgPlayer")));
		// Closing the book read to its end sends a finished study log
		assertTrue(ScreenHelp.tap(cover, "关闭"));
		assertTrue(waitFor(5000, () -> studied(BOOK, 0)));

		// The read log reached the server
		assertTrue(waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				// Each readLog entry is an array whose first element is a book id; it is scanned
				// while the server state's lock is held.
				synchronized (server().state()) {
					for (Object[] entry : serverUser().readLog) {
						if (BOOK.equals(entry[0])) {
							return true;
						}
					}
					return false;
				}
			}
		}));
	}

	@Test
	public void bookmarkSurvivesAReopen() throws Exception {
		FCViewAct cover = downloadAndOpen();
		assertTrue(ScreenHelp.tap(cover, "开始阅读"));
		ReadingAct reading = start(ReadingAct.class, started(ReadingAct.class));
		assertTrue(ScreenHelp.tap(reading, "下一页"));
		// Going back to the cover from page 2 and closing saves the bookmark, which is written
		// asynchronously, so it is polled from the database.
		assertTrue(ScreenHelp.tap(reading, "封面"));
		assertTrue(ScreenHelp.tap(cover, "关闭"));
		assertTrue(waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				XingBookShelfBean saved = Manager.getInstance().getDatabaseHelper().findShelfBookInfoFromDb(BOOK);
				return saved != null && saved.getBookMark().hasMark();
			}
		}));

		FCViewAct again = downloadAndOpen();
		assertTrue(ScreenHelp.shows(again, "上次读到第2页（第2页）"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BookMarkDialog && dialog.isShowing());
		// The dialog button with id 1 resumes reading; page index 1 is the second page, matching
		// 第2页 in the message.
		dialog.findViewById(1).performClick();
		assertEquals(1, started(ReadingAct.class).getIntExtra(ReadingAct.EXTRA_PAGE_ID, -1));
	}
}
