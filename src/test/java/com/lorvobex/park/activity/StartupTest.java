package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;

import java.util.concurrent.Callable;

import org.junit.Test;

/** A1, A2, A6: the launcher checks in with the server and routes to the home screen. */
public class StartupTest extends AppTestBase {

	@Test
	public void launcherChecksInAndOpensHome() throws Exception {
		StartAct start = start(StartAct.class, null);
		final Intent[] next = new Intent[1];
		assertTrue(waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		}));
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		// the server gave this device an identity at check-in
		assertTrue(Manager.getIdentify().getUid() > 0);
		assertTrue(start.isFinishing());
	}

	@Test
	public void homeShowsTheFeedTab() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		settle(2000);
		assertNotNull(home.findViewById(com.lorvobex.migu.R.id.homecontentview));
		assertTrue(!home.isFinishing());
	}
}
