/*
 * Calls TingService's collect and cancel methods directly, then checks both the returned
 * ResponseMessage and the stub server's collected map for the signed-in user.
 */
package com.lorvobex.ting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.park.net.ResponseMessage;

import org.junit.Test;

import stubserver.State;

/** Collecting and uncollecting one audio track (no caller in the first commit: called as its users would). */
public class TingServiceCollectTest extends AppTestBase {

	static final String PIG = "7649d95fb4bac2ec04698f576a4c6744";

	@Test
	public void collectThenCancelATrackAndAnUnknownOneFails() throws Exception {
		ResponseMessage rm = TingService.getInstance().collectAudio(PIG);
		assertEquals(0, rm.getResult());
		assertEquals("收藏成功", rm.getMessage());
		State.User user = serverUser();
		// Reads of the server's user data take the lock on server().state().
		synchronized (server().state()) {
			assertTrue(user.collected.containsKey(PIG));
		}
		rm = TingService.getInstance().cancelCollectAudio(PIG);
		assertEquals(0, rm.getResult());
		synchronized (server().state()) {
			assertFalse(user.collected.containsKey(PIG));
		}
		// An id the server lacks returns result 4007 with the message 该资源不存在, where a success
		// returns 0.
		rm = TingService.getInstance().collectAudio("00000000000000000000000000000000");
		assertEquals(4007, rm.getResult());
		assertEquals("该资源不存在", rm.getMessage());
	}
}
