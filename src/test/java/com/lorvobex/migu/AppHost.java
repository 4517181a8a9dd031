package com.lorvobex.migu;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.lorvobex.common.Constant;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.service.download.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * The app's own application class as Robolectric hosts it (robolectric.properties), adding what the
 * device would give: the backend (the stand-in server from stubs/, started on a free loopback port
 * unless -Dmigu.server names one), and a bindService to the app's DownloadService that gets that
 * service's binder (Robolectric hands a null binder by default). Everything else is XbApplication's.
 */
public class AppHost extends XbApplication {

	/** The stand-in server of this sandbox; null when -Dmigu.server named another. */
	public static StubServer server;

	/** The download service as the system holds it (its handler holds it only weakly). */
	public DownloadService downloadService;

	@Override
	public void onCreate() {
		boolean external = System.getProperty("migu.server") != null && System.getProperty("migu.server.host") == null;
		if (server == null && !external) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("migu.server", server.getBaseUrl());
			System.setProperty("migu.server.host", "true");
		}
		// a new process: work the last test left on the shared pool must not answer into this one
		// (a late reply would hand its session id to this app's identity)
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ManagerInterface.threadPool;
		for (int k = 0; k < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); k++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		// nor hold the last test's gift pack
		HomeActivity.mAdBean = null;
		Intent intent = new Intent(this, DownloadService.class);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
				service.get().onBind(intent));
		super.onCreate();
		// a new device's storage is empty (the app's root folder is fixed by the first test)
		clear(new File(Constant.ROOT_DIRECTORY));
		service.create();
		downloadService = service.get();
	}

	private static void clear(File dir) {
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				clear(f);
			} else {
				f.delete();
			}
		}
	}
}
