/*
 * Drives the launcher, StartAct, through its check-in with the server and checks which screen it
 * routes to. The cases are the home screen, the child home, refused identities, saved tokens, deep
 * links, and a filter refresh after a minor data version change. launch is also used by
 * UpdateActTest. It starts StartAct, polls nextStarted until some screen has been started, and
 * requires the launcher to be finishing by then. Several tests change the shared Manager identity
 * or stored files before calling launch, so the routing they check depends on that setup.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.helper.FilterHelper;
import com.lorvobex.xingbook.activity.XingBookSeriesActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher checks in with the server and routes to the next screen. */
public class StartupTest extends AppTestBase {

	/**
	 * Series id placed in the deep link path and expected back as the series extra of the screen
	 * that home finally opens.
	 */
	private static final String SERIES = "178fb36e07bbabc0cd426ba51f070eec";

	/** Starts the launcher with the intent (null: from the home screen icon); the screen it routes to. */
	static Intent launch(Intent intent) throws Exception {
		final StartAct start = start(StartAct.class, intent);
		// One-element array so the anonymous Callable can hand the intent it found out to the
		// enclosing method.
		final Intent[] next = new Intent[1];
		// Polls for up to 15000 ms; if waitFor returns false, nothing was started and the
		// assertion fails the test.
		assertTrue(waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		}));
		// Once the launcher has routed, it has called finish on itself, so tests also check that
		// it does not stay in the back stack.
		assertTrue(start.isFinishing());
		return next[0];
	}

	@Test
	public void launcherChecksInAndOpensHome() throws Exception {
		Intent next = launch(null);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// the server gave this device an identity at check-in
		assertTrue(Manager.getIdentify().getUid() > 0);
	}

	@Test
	public void refusedCheckInWarnsAndStillEntersHome() throws Exception {
		// a device whose stored key no longer matches its id: the server refuses it (103)
		Identify id = Manager.getIdentify();
		// Rewrites the stored identity record in the "_openread" preferences, keeping this
		// device's id but not its key, in the comma-separated layout Identify reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("_openread", Context.MODE_PRIVATE).edit()
				.putString("identify", "0,,0," + id.getDid() + ",,0,0,0,0123456789abcdef,0").commit();
		// Re-reading makes the in-memory identity match the rewritten record before the launcher
		// checks in with it.
		id.load();
		Intent next = launch(null);
		// The refusal is shown only as a toast, yet routing still ends at home and the uid stays 0
		// because no identity was granted.
		assertEquals("故事开小差了，请稍后再试~", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, id.getUid());
	}

	@Test
	public void savedTokenWithoutPassidIsReadBack() throws Exception {
		// a sign-in that gave a token but no passid, saved and read again at the next start
		Identify id = Manager.getIdentify();
		id.token = "5f2c9a7e";
		id.tokenTime = System.currentTimeMillis();
		// An empty passid is the case under test: save followed by load must still restore the
		// token.
		id.passid = "";
		id.save();
		// Clearing the in-memory token fields means the values asserted below can only have come
		// from load.
		id.token = "";
		id.tokenTime = 0L;
		id.load();
		assertEquals("5f2c9a7e", id.token);
		// checkToken passes because tokenTime was set to the current time just before saving.
		assertTrue(id.checkToken());
	}

	@Test
	public void deepLinkOpensTheResourceFromHome() throws Exception {
		String link = "xbmg://com.lorvobex.migu/" + 0x8030 + "/" + SERIES + "?from=push";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(),
				StartAct.class);
		Intent home = launch(view);
		// The launcher does not open the resource itself; it passes the whole link on to home in
		// the INTENT_EXT extra.
		assertEquals(link, home.getStringExtra(HomeActivity.INTENT_EXT));
		start(HomeActivity.class, home);
		Intent opened = nextStarted();
		// Home can start other screens first, so started intents are skipped until the series
		// screen appears; opened ends null if the queue runs out.
		while (opened != null && !XingBookSeriesActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = nextStarted();
		}
		assertNotNull(opened);
		assertEquals(SERIES, opened.getStringExtra(XingBookSeriesActivity.INTENT_SERIESID));
	}

	@Test
	public void deepLinkWithoutAQueryOpensTheResource() throws Exception {
		// Same link without the query string, checking that the series id is still found without a
		// trailing query.
		String link = "xbmg://com.lorvobex.migu/" + 0x8030 + "/" + SERIES;
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(),
				StartAct.class);
		start(HomeActivity.class, launch(view));
		assertEquals(SERIES, started(XingBookSeriesActivity.class).getStringExtra(XingBookSeriesActivity.INTENT_SERIESID));
	}

	@Test
	public void childHomeOpensAgainOnTheNextStartUntilLeft() throws Exception {
		// Opening the child home first makes the next launch route back to it instead of to the
		// home screen.
		MiguLeyuanActivity child = start(MiguLeyuanActivity.class, null);
		assertEquals(MiguLeyuanActivity.class.getName(), launch(null).getComponent().getClassName());
		// Tapping the parent mode label leaves child mode, starts home and clears the
		// last-child-mode flag.
		ScreenHelp.tap(child, "家长模式");
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(Manager.getInstance().getLastChildMode());
	}

	@Test
	public void minorUpdateFetchesTheFiltersAgain() throws Exception {
		// an install whose data is one minor version behind, with an old filter file
		File filters = new File(Constant.SHAIXUAN_FILE);
		// Writes a near-empty filter file so that refreshed content can be told apart from it
		// afterwards.
		FileWriter w = new FileWriter(filters);
		w.write("<sx></sx>");
		w.close();
		// Stored minor version 20160810 is one below the 20160811 the launch is expected to leave
		// behind, which triggers the filter fetch.
		Manager.getIdentify().getVersion().setVersionMini(20160810L);
		launch(null);
		assertEquals(20160811L, Manager.getIdentify().getVersion().getVersionMini());
		// After the launch the file holds the server's filter list with type 208, and FilterHelper
		// can resolve that filter.
		assertTrue(new String(Files.readAllBytes(filters.toPath()), StandardCharsets.UTF_8).contains("type=\"208\""));
		assertNotNull(FilterHelper.getFilter(208));
	}
}
