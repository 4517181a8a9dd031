/*
 * Tests DownloadClient and DownloadService with real HTTP downloads sent through a local proxy
 * that slows the bodies, so a download can be caught while it is running. fresh starts the proxy
 * and records every Range header it forwards, which lets the resume test check the offset
 * requested; end stops it. Each test shelves a book, requests it, and follows the task through
 * state(), the .orf.tmp file, the shelf's down state and the toasts. The last test runs StartAct
 * over files left in the download folder.
 */
package com.lorvobex.service.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppHost;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.StartAct;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The download engine (queue, pause, Range resume, delete, errors) and the pick-up of finished books at start. */
public class DownloadEngineTest extends AppTestBase {

	static final String BEAR = "3b25152845f3fe5bedb55b8964959c53";
	static final String RABBIT = "f3b138c5a7e17d9aa270d16debe021ba";

	/**
	 * The slow proxy, bound to a free port and created anew for each test.
	 */
	HttpServer slow;
	/**
	 * Copy-on-write because the proxy adds entries from the HTTP server's thread while the test
	 * thread reads them.
	 */
	final List<String> ranges = new CopyOnWriteArrayList<String>();

	/** A slow network in front of the stand-in: bodies come 1 KB per 15 ms; Range goes through. */
	@Before
	public void fresh() throws Exception {
		ScreenHelp.freshProcess();
		// Port 0 picks a free port; 8 is the backlog of pending connections.
		slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 8);
		slow.createContext("/", ex -> {
			// The path's leading slash is cut because it is appended straight to the base URL,
			// matching the replacement in slowUrl.
			HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl()
					+ ex.getRequestURI().toString().substring(1)).openConnection();
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				// Host is left out so the connection sets its own header for the server it really
				// calls.
				if (!h.getKey().equalsIgnoreCase("Host")) {
					c.setRequestProperty(h.getKey(), h.getValue().get(0));
				}
			}
			// String.valueOf turns a missing Range into "null", so every request adds one entry
			// and the last entry is always the latest request.
			ranges.add(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
			int status = c.getResponseCode();
			// Only these three headers are copied back; Content-Range lets the client recognise a
			// partial reply.
			for (String k : new String[] { "Content-Type", "Content-Range", "Last-Modified" }) {
				if (c.getHeaderField(k) != null) {
					ex.getResponseHeaders().set(k, c.getHeaderField(k));
				}
			}
			ex.sendResponseHeaders(status, c.getContentLengthLong());
			// Replies with status 400 or higher are read from the error stream, so the client
			// still gets their body.
			try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream(); OutputStream out = ex.getResponseBody()) {
				byte[] buf = new byte[1024];
				// 1024 bytes every 15 ms is about 66 KB per second. A pause soon after the first
				// bytes therefore finds well under 64 KB written, as the resume test expects.
				for (int n; (n = in.read(buf)) > 0; Thread.sleep(15)) {
					out.write(buf, 0, n);
					out.flush();
				}
			} catch (Exception e) {
				// the app hung up (pause)
			}
			// Closing ends the exchange whether or not the copy finished.
			ex.close();
		});
		slow.start();
	}

	@After
	public void end() {
		slow.stop(0);
	}

	/**
	 * Builds the book's usual download URL and swaps the server's base for the slow proxy's
	 * address.
	 */
	String slowUrl(String orid) {
		XingBookBean b = new XingBookBean(0x30);
		b.setOrid(orid);
		return b.getDownUrl().replace(server().getBaseUrl(), "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
	}

	/**
	 * The book must be on the shelf first, because the shelf row holds the down state. The tests
	 * read 1 while running, 2 once paused and 4 once done.
	 */
	static DatabaseHelper shelve(String orid, String name) {
		DatabaseHelper db = Manager.getInstance().getDatabaseHelper();
		assertTrue(db.insertShelfBook(new XingBookShelfBean(orid, name), true));
		return db;
	}

	/**
	 * Returns false for a task that no longer exists, so it never matches after deletion or
	 * completion.
	 */
	static boolean state(String id, int state) {
		TaskItem t = Manager.getInstance().getDownloadClient().getTask(id);
		return t != null && t.getState() == state;
	}

	@Test
	public void bookDownloadPausesResumesWithRangeAndLandsOnTheShelf() throws Exception {
		DatabaseHelper db = shelve(BEAR, "小熊过生日");
		DownloadClient client = Manager.getInstance().getDownloadClient();
		client.requestDownload(BEAR, "小熊过生日", slowUrl(BEAR), 1);
		assertEquals("开始下载《小熊过生日》", ShadowToast.getTextOfLatestToast());
		// Waiting for real progress means the pause below interrupts a download that is already
		// writing.
		assertTrue(waitFor(5000, () -> state(BEAR, TaskItem.TASK_STATE_RUNNING) && client.getTask(BEAR).getDoneSize() > 0));
		assertEquals(1, db.getShelfBookDownState(BEAR));
		// A second request for a running book only shows the already-downloading toast.
		client.requestDownload(BEAR, "小熊过生日", slowUrl(BEAR), 1);
		assertEquals("该『故事书』内容正在下载", ShadowToast.getTextOfLatestToast());
		client.pause(BEAR);
		assertTrue(waitFor(5000, () -> state(BEAR, TaskItem.TASK_STATE_PAUSED)));
		assertEquals(2, db.getShelfBookDownState(BEAR));
		File tmp = new File(Constant.DOWNLOAD_PATH + BEAR + ".orf.tmp");
		long part = tmp.length();
		// The partial file holds what was written before the pause and stays under 64 KB at the
		// proxy's pace.
		assertTrue(part > 0 && part < 65536);
		// asked again, the paused book resumes from where it stopped
		client.requestDownload(BEAR, "小熊过生日", slowUrl(BEAR), 1);
		assertTrue(waitFor(8000, () -> client.getTask(BEAR) == null && db.getShelfBookDownState(BEAR) == 4));
		// If the pause left, say, 20480 bytes, the last forwarded Range must be bytes=20480-.
		assertEquals("bytes=" + part + "-", ranges.get(ranges.size() - 1));
		assertFalse(tmp.exists());
		// The whole file is fetched straight from the server, bypassing the proxy, and compared
		// byte for byte with the shelf copy.
		byte[] whole = new URL(new XingBookBean(0x30) {
			{
				setOrid(BEAR);
			}
		}.getDownUrl()).openStream().readAllBytes();
		assertArrayEquals(whole, Files.readAllBytes(new File(Constant.BOOK_SHELF_PATH + BEAR + ".orf").toPath()));
	}

	@Test
	public void deleteDropsTheTaskAndItsTempFileAndErrorsAreReported() throws Exception {
		DatabaseHelper db = shelve(RABBIT, "小白兔找妈妈");
		DownloadClient client = Manager.getInstance().getDownloadClient();
		client.requestDownload(RABBIT, "小白兔找妈妈", slowUrl(RABBIT), 1);
		assertTrue(waitFor(5000, () -> state(RABBIT, TaskItem.TASK_STATE_RUNNING) && client.getTask(RABBIT).getDoneSize() > 0));
		DownloadService service = ((AppHost) RuntimeEnvironment.getApplication()).downloadService;
		// While a download runs, the service holds its Wi-Fi lock.
		assertTrue(service.mWifiLock.isHeld());
		// books download one at a time: a second one waits its turn
		shelve(BEAR, "小熊过生日");
		client.requestDownload(BEAR, "小熊过生日", slowUrl(BEAR), 1);
		settle(300);
		// The second book stays NEW while the first one is still running.
		assertTrue(state(BEAR, TaskItem.TASK_STATE_NEW));
		client.delete(RABBIT);
		assertTrue(waitFor(5000, () -> client.getTask(RABBIT) == null));
		assertEquals("已删除下载", ShadowToast.getTextOfLatestToast());
		// Deleting removes the task, its temp file and the service's record, and the book is never
		// marked done.
		assertFalse(new File(Constant.DOWNLOAD_PATH + RABBIT + ".orf.tmp").exists());
		assertNull(service.getTask(RABBIT));
		assertFalse(db.getShelfBookDownState(RABBIT) == 4);
		// With the deleted book gone, the waiting book gets its turn and finishes.
		assertTrue(waitFor(8000, () -> client.getTask(BEAR) == null && db.getShelfBookDownState(BEAR) == 4));
		// a file the server does not have
		client.requestDownload("nobook", "无此书", slowUrl("nobook"), 1);
		assertTrue(waitFor(5000, () -> state("nobook", TaskItem.TASK_STATE_ERROR)));
		assertEquals("网络异常，下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBookDeletedWhileWaitingItsTurnIsNotDownloaded() throws Exception {
		DatabaseHelper db = shelve(RABBIT, "小白兔找妈妈");
		shelve(BEAR, "小熊过生日");
		DownloadClient client = Manager.getInstance().getDownloadClient();
		client.requestDownload(RABBIT, "小白兔找妈妈", slowUrl(RABBIT), 1);
		assertTrue(waitFor(5000, () -> state(RABBIT, TaskItem.TASK_STATE_RUNNING)));
		client.requestDownload(BEAR, "小熊过生日", slowUrl(BEAR), 1);
		settle(300);
		assertTrue(state(BEAR, TaskItem.TASK_STATE_NEW));
		client.delete(BEAR);
		assertTrue(waitFor(5000, () -> client.getTask(BEAR) == null));
		assertTrue(waitFor(8000, () -> client.getTask(RABBIT) == null && db.getShelfBookDownState(RABBIT) == 4));
		// the deleted book's turn comes after the rabbit's: it must not be fetched
		File done = new File(Constant.DOWNLOAD_PATH + BEAR + ".orf");
		// waitFor returning false after one second shows the finished file never appeared.
		assertFalse(waitFor(1000, () -> done.exists()));
		assertFalse(new File(Constant.DOWNLOAD_PATH + BEAR + ".orf.tmp").exists());
		assertFalse(db.getShelfBookDownState(BEAR) == 4);
	}

	@Test
	public void startPicksUpBooksLeftFinishedInTheDownloadFolder() throws Exception {
		DatabaseHelper db = shelve(BEAR, "小熊过生日");
		// A finished .orf in the download folder must move to the shelf folder and mark its book
		// done. A .orf.tmp for another book is an unfinished download and must stay where it is.
		Files.write(new File(Constant.DOWNLOAD_PATH + BEAR + ".orf").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(Constant.DOWNLOAD_PATH + RABBIT + ".orf.tmp").toPath(), new byte[] { 4 });
		start(StartAct.class, null);
		assertTrue(waitFor(10000, () -> db.getShelfBookDownState(BEAR) == 4));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(Constant.BOOK_SHELF_PATH + BEAR + ".orf").toPath()));
		assertFalse(new File(Constant.DOWNLOAD_PATH + BEAR + ".orf").exists());
		assertTrue(new File(Constant.DOWNLOAD_PATH + RABBIT + ".orf.tmp").exists());
	}
}
