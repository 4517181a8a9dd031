package com.lorvobex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.xingbook.helper.PurchasedXingBook;

import org.junit.Test;

import stubserver.State;

/** The background sync of memberships, bought books and collections, and its reset on a user change. */
public class UserDataSyncTest extends AppTestBase {

	private static final String BOOK = "c7101b981a3826c95bc04f3de9c2640e";
	private static final String ALBUM = "8e685edd8fb17d55eb6979aa817b0346";

	@Test
	public void syncFillsTheGatesAndAUserChangeClearsThem() throws Exception {
		// every install is its own device, not the MAC placeholder all Android 6+ phones report
		assertFalse("020000000000".equals(Manager.getIdentify().getDid()));
		long uid = login("13950050001");
		State state = server().state();
		synchronized (state) {
			State.User u = state.user(uid);
			u.owned.put(BOOK, System.currentTimeMillis());
			u.collected.put(ALBUM, 0x8050);
			u.memberships.put(1, System.currentTimeMillis() + 86400000L);
		}
		Manager.getIdentify().setMemberList(null);
		Manager.getIdentify().memberChecktime = 0L;
		assertTrue(syncUserData());
		assertTrue(PurchasedXingBook.isPurchased(BOOK));
		assertTrue(CollectedRes.isCollected(ALBUM));
		assertTrue(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));

		// the membership is asked for at most once a day
		synchronized (state) {
			state.user(uid).memberships.clear();
		}
		assertTrue(syncUserData());
		assertTrue(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));

		long other = login("13950050002");
		assertEquals(other, Manager.getIdentify().getUid());
		assertFalse(PurchasedXingBook.isPurchased(BOOK));
		assertFalse(CollectedRes.isCollected(ALBUM));
		assertFalse(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
		assertTrue(syncUserData());
		assertFalse(PurchasedXingBook.isPurchased(BOOK));
	}
}
