/*
 * Drives SearchAct against the stub server. The adapter, handler, condition and failure view are
 * read by reflection, and waitShown polls for up to 8000 until a named hit is listed. The tests
 * cover hot keys and the type tabs, show-all with paged loading, the dropping of a reply to an
 * earlier search by its uuid tag, and what a tap on an audio hit or a book hit starts. Type groups
 * are compared through resType & 0xFF0.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.bean.XbResource;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.adapter.SearchAdapter;
import com.lorvobex.park.bean.SearchCondition;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.ui.SearchTitleItemUI;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search by keyword with type tabs, hot keys, show all and load more, acting on a hit. */
public class SearchKeywordTest extends AppTestBase {

	private static SearchAdapter adapter(SearchAct act) {
		return ScreenHelp.field(act, "adapter");
	}

	/**
	 * Returns an empty list until the ListView has an adapter, so polls during the first load do
	 * not touch a missing adapter.
	 */
	private static List<XbResource> shown(SearchAct act) {
		ListView list = ScreenHelp.view(act.getWindow().getDecorView(), ListView.class);
		if (list.getAdapter() == null) {
			return new java.util.ArrayList<XbResource>();
		}
		return ScreenHelp.resources(adapter(act).getData());
	}

	private static void waitShown(final SearchAct act, final String name) throws Exception {
		// On a timeout, the failure message lists the names the adapter held at that moment.
		assertTrue("no " + name + " in " + ScreenHelp.names(adapter(act).getData()), waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				for (XbResource r : shown(act)) {
					if (name.equals(r.getName())) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void hotKeyAndTabsSearchTheServer() throws Exception {
		final SearchAct act = start(SearchAct.class, null);
		final View root = act.getWindow().getDecorView();
		// The hot keys come from the server; a tap searches that key over all types
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// 睡前故事 only shows that the hot keys have arrived from the server.
				return ScreenHelp.text(root, "睡前故事") != null;
			}
		}));
		// Tapping a hot key puts it in the search box and searches all types.
		ScreenHelp.text(root, "小熊").performClick();
		waitShown(act, "小熊过生日");
		assertEquals("小熊", ScreenHelp.view(root, EditText.class).getText().toString());
		List<String> all = ScreenHelp.names(adapter(act).getData());
		assertTrue(all.toString(), all.contains("晚安小熊") && all.contains("小熊成长系列"));
		assertFalse(all.toString(), all.contains("三只小猪"));
		settle(300);
		assertTrue(ScreenHelp.texts(act).toString(), ScreenHelp.shows(act, "查看全部"));
		// The 故事书 tab repeats the search for books only
		root.findViewById(101).performClick();
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				List<XbResource> l = shown(act);
				return !l.isEmpty() && !ScreenHelp.names(adapter(act).getData()).contains("晚安小熊");
			}
		}));
		for (XbResource r : shown(act)) {
			// The mask keeps the type group: 0x8030 & 0xFF0 is 0x30, the same group as a plain
			// book.
			assertEquals(r.getName(), 0x30, r.getResType() & 0xFF0);
		}
		// a key nothing matches
		ScreenHelp.view(root, EditText.class).setText("没有这个词");
		ScreenHelp.label(root, "搜索").performClick();
		assertTrue(shows(act, "暂时没有相关内容"));
		ScreenHelp.view(root, EditText.class).setText("");
		ScreenHelp.label(root, "搜索").performClick();
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showAllThenLoadMorePages() throws Exception {
		// Type -1 and the key 故事 are passed through the static starter; its queued intent is then
		// started.
		SearchAct.startSearchAct(RuntimeEnvironment.getApplication(), -1, "故事", false);
		Intent intent = nextStarted();
		final SearchAct act = start(SearchAct.class, intent);
		// smaller pages than the 24 of the app, so that the catalogue fills three of them
		((SearchCondition) ScreenHelp.field(act, "searchCondition")).setLimit(4);
		waitShown(act, "三只小猪");
		settle(300);
		SearchTitleItemUI audios = null;
		for (SearchTitleItemUI t : ScreenHelp.views(act.getWindow().getDecorView(), SearchTitleItemUI.class)) {
			// Picks the title row of the audio group, 0x50; if there are several, the last one
			// wins.
			if ((ScreenHelp.<Integer>field(t, "resType") & 0xFF0) == 0x50) {
				audios = t;
			}
		}
		assertNotNull(audios);
		ScreenHelp.text(audios, "查看全部 >").performClick();
		// The 听听 tab is searched page by page
		assertTrue(ScreenHelp.texts(act).toString(), waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				List<XbResource> l = shown(act);
				// The first page holds 4 hits, the limit set above, all from the audio group.
				return l.size() == 4 && (l.get(3).getResType() & 0xFF0) == 0x50;
			}
		}));
		final LoadingMoreUI more = adapter(act).getMoreUI();
		assertTrue(ScreenHelp.texts(more).contains("↓点击加载更多内容↓"));
		// Collects ids to prove that no hit repeats across the pages.
		HashSet<String> ids = new HashSet<String>();
		for (int page = 2; page <= 3; page++) {
			// Page 2 expects min(8, 9) = 8 items and page 3 expects min(12, 9) = 9, so the
			// catalogue's nine audio hits leave a last page of just one.
			final int want = Math.min(page * 4, 9);
			more.performClick();
			assertTrue("page " + page, waitFor(8000, new Callable<Boolean>() {
				public Boolean call() {
					return adapter(act).getData().size() == want;
				}
			}));
		}
		settle(300);
		for (XbResource r : shown(act)) {
			assertTrue(r.getName(), ids.add(r.getOrid()));
			assertEquals(0x50, r.getResType() & 0xFF0);
		}
		// the short last page ends paging
		assertFalse(ScreenHelp.texts(more).contains("↓点击加载更多内容↓"));
	}

	@Test
	public void staleReplyIsDropped() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAct.class);
		intent.putExtra("com.lorvobex.park.activity.EXTRA_SEARCH_KEY", "小马");
		final SearchAct act = start(SearchAct.class, intent);
		waitShown(act, "小马过河");
		// A message with what 3 carrying a ResponseMessage is handled as a search reply.
		Handler handler = ScreenHelp.field(act, "uiHandler");
		SearchCondition condition = ScreenHelp.field(act, "searchCondition");
		View failed = ScreenHelp.field(act, "failedView");
		ResponseMessage old = new ResponseMessage(200);
		old.setMessage("旧的回复");
		old.setUuidTag("an-older-search");
		// The tag does not match the latest search, so the reply is ignored and the failure view
		// stays hidden.
		handler.obtainMessage(3, old).sendToTarget();
		settle(200);
		assertEquals(View.GONE, failed.getVisibility());
		ResponseMessage last = new ResponseMessage(200);
		last.setMessage("服务忙");
		// With the latest search's tag, the reply is handled and its message is shown as a load
		// error.
		last.setUuidTag(condition.getUuidTagLast());
		handler.obtainMessage(3, last).sendToTarget();
		settle(200);
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertTrue(ScreenHelp.texts(act).toString(), ScreenHelp.shows(act, "加载错误:服务忙，轻触屏幕重试！"));
	}

	@Test
	public void tappingHitsPlaysAudioAndOpensBookDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAct.class);
		intent.putExtra("com.lorvobex.park.activity.EXTRA_SEARCH_KEY", "小");
		// 80 is 0x50 in decimal, the audio group.
		intent.putExtra("com.lorvobex.park.activity.EXTRA_RESOURCE_TYPE", 80);
		final SearchAct act = start(SearchAct.class, intent);
		waitShown(act, "小马过河");
		settle(300);
		BlockAudioItemUI_Normal row = null;
		for (BlockAudioItemUI_Normal r : ScreenHelp.views(act.getWindow().getDecorView(), BlockAudioItemUI_Normal.class)) {
			if (ScreenHelp.texts(r).contains("小马过河")) {
				row = r;
			}
		}
		assertNotNull(row);
		// Clears earlier services so the next one read is the one the tap starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		row.performClick();
		// Playing through the search list: the hits become the album and the tapped one is selected
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.lorvobex.migu.musicservice.action.ACTION_SELECTED", play.getAction());
		// The index extra selects the tapped hit within the album that TingRetriever now holds.
		AudioBean selected = (AudioBean) TingRetriever.getInstance(act).getAlbum().getItems().get(play.getIntExtra("index", -1));
		assertEquals("小马过河", selected.getName());

		// a book that is not on the shelf goes to its detail page
		act.getWindow().getDecorView().findViewById(101).performClick();
		waitShown(act, "小熊过生日");
		settle(300);
		// Drains one pending start, so that the next captured intent comes from the tap below.
		nextStarted();
		for (XingBookListItemUI r : ScreenHelp.views(act.getWindow().getDecorView(), XingBookListItemUI.class)) {
			if (ScreenHelp.texts(r).contains("小熊过生日")) {
				// A book not on the shelf shows 下载, and its option button opens the detail page
				// for that book's id.
				assertTrue(ScreenHelp.texts(r).toString(), ScreenHelp.texts(r).contains("下载"));
				r.findViewById(com.lorvobex.migu.R.id.xingbookitemui_optionbtn).performClick();
			}
		}
		Intent detail = nextStarted();
		assertEquals(XingBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3b25152845f3fe5bedb55b8964959c53", detail.getStringExtra(XingBookDetailActivity.EXTRA_ORID));
	}
}
