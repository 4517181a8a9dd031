package com.lorvobex.migu;

import com.lorvobex.common.Manager;

import stubserver.State;

/** The account the stand-in server holds for this test's device (after its first request). */
public class DeviceAccount {

	public static State.User user() {
		State state = AppHost.server.state();
		synchronized (state) {
			State.Device d = state.devices.get(Manager.getIdentify().getDid());
			return d == null ? null : state.user(d.uid);
		}
	}
}
