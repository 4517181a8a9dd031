package com.lorvobex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvobex.migu.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** The saved member list, its daily re-check, and memberships that ran out. */
public class IdentifyMembersTest extends AppTestBase {

	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void savedListIsReadBackAndRecheckedTheNextDay() throws Exception {
		long uid = login("13911110001");
		State state = server().state();
		synchronized (state) {
			state.user(uid).memberships.put(1, System.currentTimeMillis() - 60000L);
		}
		// the list saved yesterday, with an entry that is no number, read at the next start
		long yesterday = System.currentTimeMillis() - DAY;
		RuntimeEnvironment.getApplication().getSharedPreferences("_openread", Context.MODE_PRIVATE).edit()
				.putString("members", yesterday + ",1,x").commit();
		Identify id = Manager.getIdentify();
		id.load();
		assertEquals(yesterday, id.memberChecktime);
		assertArrayEquals(new int[] { 1, 0 }, id.memberList);
		assertTrue(id.isSuchMember(Constant.MEMBERIDS));

		// a new day: the server is asked again, and the membership has run out
		assertTrue(syncUserData());
		assertFalse(id.isSuchMember(Constant.MEMBERIDS));
		assertTrue(id.memberChecktime > yesterday);

		synchronized (state) {
			state.user(uid).memberships.put(1, System.currentTimeMillis() + DAY);
		}
		id.memberChecktime = yesterday;
		assertTrue(syncUserData());
		assertTrue(id.isSuchMember(Constant.MEMBERIDS));
		id.load();
		assertTrue(id.isSuchMember(Constant.MEMBERIDS));
	}
}
