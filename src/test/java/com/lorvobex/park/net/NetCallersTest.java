/*
 * Tests the HTTP client and its SAX parsing through real callers: a check-in, collecting and
 * uncollecting an album, and failure handling. Check-in results are compared with the server's
 * session and device records, and with the Manager identity and HomeActivity.mAdBean that the
 * check-in fills. The collect test follows a request through the local CollectedRes cache, the
 * server's collected map and the app's broadcast, then reloads the list from the server. The error
 * test pins how analyzeResponseResult classifies each kind of failure.
 */
package com.lorvobex.park.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvobex.bean.CheckInInfo;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.common.ReceiverActions;
import com.lorvobex.park.helper.CollectedRes;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.Attributes;

import stubserver.State;

/** The network layer through the first commit's callers: check-in, collecting, error paths. */
public class NetCallersTest extends AppTestBase {

	@Test
	public void checkInGivesIdentityVersionAndGift() throws Exception {
		CheckInInfo info = new CheckInInfo();
		// initWithSax sends the check-in and parses the reply into both rm and the fields of info.
		ResponseMessage rm = info.initWithSax();
		assertEquals(ResponseMessage.ANALYZE_RESULT_OK, HttpClient.analyzeResponseResult(rm));
		assertEquals("欢迎使用", rm.getMessage());
		assertTrue(info.uid > 0);
		assertEquals(rm.getSid(), Manager.getIdentify().getSid());
		State state = server().state();
		synchronized (state) {
			State.Session session = state.sessions.get(rm.getSid());
			assertEquals(info.uid, session.uid);
			// The mid sent back must equal the one stored for the device bound to this session.
			assertEquals(state.device(session.did).mid, info.mid);
		}
		assertEquals(CheckInInfo.UPDATE_NONE, info.needUpdate);
		assertEquals("1.0", info.version.getVersionName());
		assertEquals(CheckInInfo.PRICE_NORMAL, info.price);
		assertEquals("0c7a8b878e5a4210b8c422e0997d02db", info.getAdBean().getTopic_orid());
		assertEquals("0", info.getAdBean().getState());
		// assertSame shows that HomeActivity holds the parsed AdBean instance itself.
		assertSame(info.getAdBean(), HomeActivity.mAdBean);
	}

	@Test
	public void collectThenCancel() throws Exception {
		final String album = "8e685edd8fb17d55eb6979aa817b0346";
		// The local cache is cleared first, so isCollected can only turn true through this
		// request.
		CollectedRes.clear();
		CollectedRes.CallBack callback = new CollectedRes.CallBack() {
			public void showToast(String message) {
			}
		};
		// Collecting runs in the background, hence the wait on isCollected.
		CollectedRes.collectRes(0x8050, album, callback);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return CollectedRes.isCollected(album);
			}
		}));
		State state = server().state();
		synchronized (state) {
			assertTrue(serverUser().collected.containsKey(album));
		}
		// The short settle lets the collect broadcast go out before the recorded broadcasts are
		// scanned.
		settle(100);
		boolean announced = false;
		// Any recorded broadcast with the collect action and this album's orid counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			announced |= ReceiverActions.ACTION_COLLECT.equals(i.getAction())
					&& album.equals(i.getStringExtra("orid"));
		}
		assertTrue(announced);
		// the list is read back from the server (r/mc.do)
		CollectedRes.clear();
		assertFalse(CollectedRes.isCollected(album));
		// checkData reloads before it returns: the very next isCollected already sees the album.
		assertTrue(CollectedRes.checkData());
		assertTrue(CollectedRes.isCollected(album));

		CollectedRes.cancelCollectRes(0x8050, album, callback);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return !CollectedRes.isCollected(album);
			}
		}));
		synchronized (state) {
			assertFalse(serverUser().collected.containsKey(album));
		}
	}

	@Test
	public void errorPaths() throws Exception {
		// nothing listens on the port
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		HttpClient client = Manager.getClientNew();
		int status = client.methodPost("http://127.0.0.1:" + port + "/init.do", new NameValuePair("a", "b"));
		// A failed connection gives status 0, which checkCanSax rejects.
		assertEquals(0, status);
		assertFalse(HttpClient.checkCanSax(status));
		ResponseMessage failed = new ResponseMessage(status);
		assertEquals(ResponseMessage.ANALYZE_RESULT_ERROR, HttpClient.analyzeResponseResult(failed));
		assertEquals(ResponseMessage.ANALYZE_RESULT_ERROR, HttpClient.analyzeResponseResult(null));
		// a failed request that still has local data
		failed.setObj("cached");
		// The status is still failed, but with an object set the result becomes CACHE_OK instead
		// of ERROR.
		assertEquals(ResponseMessage.ANALYZE_RESULT_CACHE_OK, HttpClient.analyzeResponseResult(failed));

		// a reply without <res> reads as a failure (102)
		client = Manager.getClientNew();
		// SHAIXUAN_URL answers 200 with a body that has no res element.
		assertEquals(200, client.methodGet(Constant.SHAIXUAN_URL));
		final ResponseMessage noRes = new ResponseMessage(200);
		// The handler sets the result only on a res element. With none present, toSAXHandler
		// returns 100 and the message keeps RESULT_BAD_REQUEST, which analyzes as FAILED.
		assertEquals(100, client.toSAXHandler(new SaxHandler(noRes) {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("res".equals(localName)) {
					responseMessage.setResult(attributes);
				}
			}
		}));
		assertEquals(ResponseMessage.RESULT_BAD_REQUEST, noRes.getResult());
		assertEquals(ResponseMessage.ANALYZE_RESULT_FAILED, HttpClient.analyzeResponseResult(noRes));
	}
}
