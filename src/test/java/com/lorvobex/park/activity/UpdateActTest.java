/*
 * Exercises updating the app, from the launcher routing an out-of-date install to UpdateAct
 * through downloading and handing the package to the installer. It also covers the status records
 * the test server keeps per device, cancelling forced and optional updates, failed or corrupt
 * downloads, and the version page's own check. fromStart builds the intent the launcher would
 * send, and logged waits for a matching server record. download clicks through the download button
 * and the mobile data prompt. Progress across restarts lives in StorageUtils config keys such as
 * isSend, which tests both seed and read back.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.util.StorageUtils;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Updating the app when it starts and from the version page. */
public class UpdateActTest extends AppTestBase {

	/** The update page as the launcher opens it for a server that asks for needUpdate. */
	private static Intent fromStart(int needUpdate, String packageUrl) {
		// Carries the extras UpdateAct reads: the target version name and code, the minor version,
		// the package URL, the needUpdate mode and the release note. In these tests 3 is the
		// forced mode and 2 the optional one.
		return new Intent(RuntimeEnvironment.getApplication(), UpdateAct.class).putExtra("versionName", "1.0")
				.putExtra("upgradeVersionCode", "1").putExtra("upgradeVersionMini", "20160811")
				.putExtra("packageUrl", packageUrl).putExtra("needUpdate", needUpdate).putExtra("info", "新版本");
	}

	/** Waits for the server's update log of this device with the status (and remark start). */
	private static Map<String, String> logged(String status, String remark) throws Exception {
		// Records are matched on this device's IMEI, so entries left by other devices never match.
		String imei = Manager.getIdentify().getImei();
		State state = server().state();
		@SuppressWarnings("unchecked")
		Map<String, String>[] found = new Map[1];
		// The boolean from waitFor is ignored; a timeout shows up instead as the assertNotNull
		// failure below, which names the status and remark.
		waitFor(10000, () -> {
			synchronized (state) {
				for (Map<String, String> m : state.updateLogs) {
					// A null remark matches any record with the status, while "" as a prefix
					// matches any record whose remark is non-null.
					if (imei.equals(m.get("imei")) && status.equals(m.get("status"))
							&& (remark == null || m.get("remark").startsWith(remark))) {
						found[0] = m;
						return true;
					}
				}
			}
			return false;
		});
		assertNotNull("no update log " + status + " " + remark, found[0]);
		return found[0];
	}

	/** Taps the download button, goes on over mobile data, and waits for the download's end. */
	private static void download(UpdateAct act, String button) throws Exception {
		ScreenHelp.label(act, button).performClick();
		// The second click confirms going on over mobile data; without it the download would not
		// start.
		ScreenHelp.label(act, "继续").performClick();
		// Either label ends the wait: the install label after success, or the download button
		// shown again after a failure.
		assertTrue(waitFor(10000, () -> ScreenHelp.label(act, "点击安装") != null || ScreenHelp.label(act, "下载更新") != null));
	}

	@Test
	public void olderAppDownloadsTheUpdateAndReportsItOnTheNextStart() throws Exception {
		// Version code 0 makes the installed app older than the server's version, so the launcher
		// routes to UpdateAct with needUpdate 2.
		Manager.getIdentify().getVersion().setVersionCode(0);
		Intent route = StartupTest.launch(null);
		assertEquals(UpdateAct.class.getName(), route.getComponent().getClassName());
		assertEquals(2, route.getIntExtra("needUpdate", 0));
		UpdateAct act = start(UpdateAct.class, route);
		assertTrue(ScreenHelp.shows(act, "检测到新版本 v1.0"));
		download(act, "下载更新");
		assertNotNull(ScreenHelp.label(act, "点击安装"));
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// Status 1 is the record written once the download completes; isSend "1" marks a done
		// report still owed for the next start.
		String order = logged("1", "").get("orderId");
		assertEquals("1", StorageUtils.getConfig4String(act, "isSend"));

		// the new version is installed and started: the update is reported done, once
		Manager.getIdentify().getVersion().setVersionCode(1);
		StartupTest.launch(null);
		// The status 2 record must carry the same order id as the status 1 record, and isSend
		// drops back to "0" so the report is not sent twice.
		assertEquals(order, logged("2", null).get("orderId"));
		assertTrue(waitFor(5000, () -> "0".equals(StorageUtils.getConfig4String(act, "isSend"))));
	}

	@Test
	public void updateNotYetInstalledIsNotReportedDone() throws Exception {
		// Seeds a pending report for target version code 2 in the config keys, then checks that
		// the launch leaves it pending and sends nothing.
		StorageUtils.saveConfig4String(RuntimeEnvironment.getApplication(), "isSend", "1");
		StorageUtils.saveConfig4String(RuntimeEnvironment.getApplication(), "upgradeVersionCode", "2");
		StorageUtils.saveConfig4String(RuntimeEnvironment.getApplication(), "startTime", "" + System.currentTimeMillis());
		StorageUtils.saveConfig4String(RuntimeEnvironment.getApplication(), "imei", Manager.getIdentify().getImei());
		StartupTest.launch(null);
		// Gives the launch's background work time to run before checking that no report was sent.
		settle(500);
		assertEquals("1", StorageUtils.getConfig4String(RuntimeEnvironment.getApplication(), "isSend"));
		synchronized (server().state()) {
			for (Map<String, String> m : server().state().updateLogs) {
				assertTrue(!Manager.getIdentify().getImei().equals(m.get("imei")));
			}
		}
	}

	@Test
	public void cancellingAForcedUpdateQuitsAndAnOptionalOneGoesHome() throws Exception {
		UpdateAct forced = start(UpdateAct.class, fromStart(3, Constant.APK_URL));
		// Back on a forced update asks whether to quit the app; quitting finishes the page, starts
		// no other screen and leaves a status 3 record.
		forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ScreenHelp.joined(forced).contains("是否取消更新，退出应用？"));
		assertTrue(ScreenHelp.tap(forced, "退出"));
		assertTrue(forced.isFinishing());
		assertNull(nextStarted());
		logged("3", "user cancle");

		UpdateAct optional = start(UpdateAct.class, fromStart(2, Constant.APK_URL));
		// Back on an optional update offers to skip it instead, and skipping goes home.
		optional.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ScreenHelp.tap(optional, "暂不更新"));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(optional.isFinishing());
	}

	@Test
	public void aFailedOrCorruptDownloadIsRefused() throws Exception {
		// The test server answers this package URL with 404, so the download fails with a network
		// toast and a status 3 record naming the HTTP error.
		UpdateAct act = start(UpdateAct.class, fromStart(2, Constant.SERVER_URL_PREFIX + "apk/xingbook_0.apk"));
		download(act, "下载更新");
		assertEquals("网络异常，请稍后重试！", ShadowToast.getTextOfLatestToast());
		logged("3", "Server returned HTTP 404");

		// the file comes, but its MD5 is not the one its name carries
		act = start(UpdateAct.class, fromStart(2, Constant.APK_URL + "?v=_0123456789abcdef0123456789abcdef.apk"));
		download(act, "下载更新");
		assertEquals("下载文件错误,请重新下载", ShadowToast.getTextOfLatestToast());
		assertNotNull(ScreenHelp.label(act, "下载更新"));
		assertNull(nextStarted());
		logged("3", "md5_wrong");
	}

	@Test
	public void versionPageChecksForUpdatesAndOpensTheStore() throws Exception {
		VersionAct page = start(VersionAct.class, null);
		ScreenHelp.label(page, "软件更新").performClick();
		// The page's update button starts UpdateAct. The same intent is reused below at two
		// version codes.
		Intent check = nextStarted();
		assertEquals(UpdateAct.class.getName(), check.getComponent().getClassName());
		UpdateAct act = start(UpdateAct.class, check);
		// At the current version code the check reports the app as up to date.
		assertTrue(waitFor(10000, () -> ScreenHelp.label(act, "已经是最新版本") != null));

		// At version code 0 the same check offers the download instead.
		Manager.getIdentify().getVersion().setVersionCode(0);
		UpdateAct old = start(UpdateAct.class, check);
		assertTrue(waitFor(10000, () -> ScreenHelp.label(old, "下载安装") != null));
		assertTrue(ScreenHelp.shows(old, "检测到新版本 v1.0"));
		download(old, "下载安装");
		assertNotNull(ScreenHelp.label(old, "点击安装"));
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());

		// The rating button opens the market URI for the app's own package name.
		ScreenHelp.label(page, "去评分").performClick();
		assertEquals("market://details?id=" + page.getPackageName(), nextStarted().getDataString());
	}
}
