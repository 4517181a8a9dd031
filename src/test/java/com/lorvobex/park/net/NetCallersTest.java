package com.lorvobex.park.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvobex.bean.CheckInInfo;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.bean.SearchCondition;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.service.ResourceService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.Attributes;

import stubserver.State;

/** The network layer through the first commit's callers: check-in, search pages and tags, collecting, error paths. */
public class NetCallersTest extends AppTestBase {

	@Test
	public void checkInGivesIdentityVersionAndGift() throws Exception {
		CheckInInfo info = new CheckInInfo();
		ResponseMessage rm = info.initWithSax();
		assertEquals(ResponseMessage.ANALYZE_RESULT_OK, HttpClient.analyzeResponseResult(rm));
		assertEquals("欢迎使用", rm.getMessage());
		assertTrue(info.uid > 0);
		assertEquals(rm.getSid(), Manager.getIdentify().getSid());
		State state = server().state();
		synchronized (state) {
			State.Session session = state.sessions.get(rm.getSid());
			assertEquals(info.uid, session.uid);
			assertEquals(state.device(session.did).mid, info.mid);
		}
		assertEquals(CheckInInfo.UPDATE_NONE, info.needUpdate);
		assertEquals("1.0", info.version.getVersionName());
		assertEquals(CheckInInfo.PRICE_NORMAL, info.price);
		assertEquals("0c7a8b878e5a4210b8c422e0997d02db", info.getAdBean().getTopic_orid());
		assertEquals("0", info.getAdBean().getState());
		assertSame(info.getAdBean(), HomeActivity.mAdBean);
	}

	@Test
	public void searchPagesAndTags() throws Exception {
		SearchCondition c = new SearchCondition();
		c.setKey("故事");
		c.setType(80);
		c.setLimit(4);
		ArrayList<Object> data = new ArrayList<Object>();
		HashSet<String> seen = new HashSet<String>();
		int[] sizes = { 4, 4, 1 };
		for (int page = 0; page < 3; page++) {
			ResponseMessage rm = ResourceService.ssData(data, c, "tag-" + page);
			assertEquals(ResponseMessage.ANALYZE_RESULT_OK, HttpClient.analyzeResponseResult(rm));
			assertEquals("tag-" + page, rm.getUuidTag());
			List<XbResource> got = ScreenHelp.resources(data);
			assertEquals(sizes[page], got.size());
			for (XbResource r : got) {
				assertTrue(r.getName(), seen.add(r.getOrid()));
				assertEquals(0x50, r.getResType() & 0xFF0);
			}
			assertEquals(9, c.getTotal());
			assertEquals(Math.min(4 * (page + 1), 9), c.getStart());
		}
		// all types: one titled group per kind
		SearchCondition all = new SearchCondition();
		all.setKey("小熊");
		all.setType(Integer.MAX_VALUE);
		ResourceService.ssData(data, all, "t");
		assertTrue(data.get(0) instanceof XbResourceBlockTitle);
		assertTrue(ScreenHelp.names(data).contains("晚安小熊"));
	}

	/** The server's account of this device's session. */
	static State.User me(State state) {
		return state.user(state.sessions.get(Manager.getIdentify().getSid()).uid);
	}

	@Test
	public void collectThenCancel() throws Exception {
		final String album = "8e685edd8fb17d55eb6979aa817b0346";
		CollectedRes.clear();
		final String[] told = new String[1];
		CollectedRes.CallBack callback = new CollectedRes.CallBack() {
			public void showToast(String message) {
				told[0] = message;
			}
		};
		CollectedRes.collectRes(0x8050, album, callback);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return CollectedRes.isCollected(album);
			}
		}));
		State state = server().state();
		synchronized (state) {
			assertTrue(me(state).collected.containsKey(album));
		}
		settle(100);
		boolean announced = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			announced |= "com.lorvobex.park.commom.Actions.ACTION_COLLECT".equals(i.getAction())
					&& album.equals(i.getStringExtra("orid"));
		}
		assertTrue(announced);
		// the list is read back from the server (r/mc.do)
		CollectedRes.clear();
		assertFalse(CollectedRes.isCollected(album));
		assertTrue(CollectedRes.checkData());
		assertTrue(CollectedRes.isCollected(album));

		CollectedRes.cancelCollectRes(0x8050, album, callback);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return !CollectedRes.isCollected(album);
			}
		}));
		synchronized (state) {
			assertFalse(me(state).collected.containsKey(album));
		}
		CollectedRes.collectRes(0x8050, "00000000000000000000000000000000", callback);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return "收藏失败：该资源不存在".equals(told[0]);
			}
		}));
	}

	@Test
	public void errorPaths() throws Exception {
		// nothing listens on the port
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		HttpClient client = Manager.getClientNew();
		int status = client.methodPost("http://127.0.0.1:" + port + "/init.do", new NameValuePair("a", "b"));
		assertEquals(0, status);
		assertFalse(HttpClient.checkCanSax(status));
		ResponseMessage failed = new ResponseMessage(status);
		assertEquals(ResponseMessage.ANALYZE_RESULT_ERROR, HttpClient.analyzeResponseResult(failed));
		assertEquals(ResponseMessage.ANALYZE_RESULT_ERROR, HttpClient.analyzeResponseResult(null));
		// a failed request that still has local data
		failed.setObj("cached");
		assertEquals(ResponseMessage.ANALYZE_RESULT_CACHE_OK, HttpClient.analyzeResponseResult(failed));

		// a reply without <res> reads as a failure (102)
		client = Manager.getClientNew();
		assertEquals(200, client.methodGet(Constant.SHAIXUAN_URL));
		final ResponseMessage noRes = new ResponseMessage(200);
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
