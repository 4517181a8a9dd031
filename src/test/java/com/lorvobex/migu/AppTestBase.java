package com.lorvobex.migu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.park.service.UserService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/**
 * Base of the tests that run the app against the stand-in server (started by AppHost). Each test gets
 * a new application, so a new device and a new anonymous account on the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server() {
		return AppHost.server;
	}

	/** Runs the main looper in real time until cond holds (background threads post to it). */
	protected static boolean waitFor(long ms, Callable<Boolean> cond) throws Exception {
		return waitUntil(ms * SLOW_MACHINE_FACTOR, cond);
	}

	/** How much longer than asked waitFor may wait on a slow or busy machine (the condition ends it early). */
	private static final int SLOW_MACHINE_FACTOR = 3;

	private static boolean waitUntil(long ms, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** Lets the app work for ms of real time. */
	protected static void settle(long ms) throws Exception {
		waitUntil(ms, new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		});
	}

	/** Starts an activity as the system would, up to resumed and focused. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
	}

	/** The next activity the app asked to start, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until a visible text of the activity contains text. */
	protected static boolean shows(Activity act, String text) throws Exception {
		return waitFor(10000, () -> ScreenHelp.shows(act, text));
	}

	/** Waits until the latest toast says text. */
	protected static boolean toast(String text) throws Exception {
		return waitFor(10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next activity of the class the app asks to start (others started before it are passed over). */
	protected static Intent started(Class<?> cls) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(15000, () -> {
			Intent i;
			while (found[0] == null && (i = nextStarted()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		assertNotNull("no " + cls.getSimpleName() + " started", found[0]);
		return found[0];
	}

	/** Signs in through the Migu SSO stand-in as the number given; returns the account's uid. */
	protected static long login(String msisdn) throws Exception {
		System.setProperty("migu.sso.msisdn", msisdn);
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		UserService.getInstance().doMiguSSO(new AuthnHelper(RuntimeEnvironment.getApplication()), handler);
		waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		if (got[0] == null || got[0].arg1 != UserService.SSO_OK) {
			throw new AssertionError("sign-in failed: " + (got[0] == null ? "no answer" : got[0].obj));
		}
		return Manager.getIdentify().getUid();
	}

	/** The server's account of this device's session (the account signed in, else the anonymous one). */
	protected static State.User serverUser() {
		State s = server().state();
		synchronized (s) {
			State.Session session = s.sessions.get(Manager.getIdentify().getSid());
			return s.user(session != null ? session.uid : s.devices.get(Manager.getIdentify().getDid()).uid);
		}
	}

	/** The (anonymous) account the server holds for this device after its first request, or null. */
	protected static State.User deviceUser() {
		State state = server().state();
		synchronized (state) {
			State.Device d = state.devices.get(Manager.getIdentify().getDid());
			return d == null ? null : state.user(d.uid);
		}
	}

	/** True when the study log of this device's account has an entry for orid with the not-complete flag nc. */
	protected static boolean studied(String orid, int nc) {
		synchronized (server().state()) {
			State.User user = deviceUser();
			if (user != null) {
				for (Object[] e : user.studyLog) {
					if (orid.equals(e[1]) && e[2].equals(nc)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/** Runs the app's background sync of the account's data (Manager.checkUserData) on a thread of its own. */
	protected static boolean syncUserData() throws Exception {
		boolean[] ok = new boolean[1];
		Thread t = new Thread(() -> ok[0] = Manager.checkUserData());
		t.start();
		t.join(10000);
		return ok[0];
	}

	/** Gives the account coins on the server (only tests can). */
	protected static void giveCoins(long uid, int coins) {
		State state = server().state();
		synchronized (state) {
			state.user(uid).balance += coins;
		}
	}
}
