package com.lorvobex.migu;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.lorvobex.service.download.DownloadService;

import java.io.IOException;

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
		Intent intent = new Intent(this, DownloadService.class);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
				service.get().onBind(intent));
		super.onCreate();
		service.create();
	}
}
