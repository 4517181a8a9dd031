package com.lorvobex.migu;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.lorvobex.service.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's own application class as Robolectric hosts it (robolectric.properties), adding what Android
 * does and Robolectric doesn't: a bindService to the app's DownloadService gets that service's binder
 * (Robolectric hands a null binder by default). Everything else is XbApplication's.
 */
public class AppHost extends XbApplication {

	@Override
	public void onCreate() {
		Intent intent = new Intent(this, DownloadService.class);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
				service.get().onBind(intent));
		super.onCreate();
		service.create();
	}
}
