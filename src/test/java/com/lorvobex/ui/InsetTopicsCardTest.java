/*
 * Feeds the topics card two entries, one the server knows and one it does not, and checks the text
 * it renders for each before tapping the loaded one. Results arrive asynchronously, so the check
 * polls the screen's joined text for up to 8000 ms. A tap on the loaded title must then start
 * GroupTopicDetail with that topic id.
 */
package com.lorvobex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.group.activity.GroupTopicDetail;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The elite-posts card loads each topic, offers a retry for one that fails, and opens one. */
public class InsetTopicsCardTest extends AppTestBase {

	/**
	 * Builds an entry of type 0xC0 with only the id and group name set, leaving the rest for the
	 * card to load.
	 */
	private static XBResourceInfo topic(String orid, String group) {
		XBResourceInfo info = new XBResourceInfo(0xC0);
		info.setOrid(orid);
		info.groupName = group;
		return info;
	}

	@Test
	public void cardListsTopicsAndOpensOne() throws Exception {
		final Activity act = start(Activity.class, null);
		ArrayList<XBResourceInfo> topics = new ArrayList<XBResourceInfo>();
		// as a page gives them from its list: the group name is known, the rest is loaded
		topics.add(topic("3007990c14e385f5009070a1a50b0062", "故事妈妈圈"));
		topics.add(topic("00000000000000000000000000000000", null));
		InsetTopicsView card = new InsetTopicsView(act);
		act.setContentView(card);
		card.init(topics, 742);
		assertTrue(waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				String all = ScreenHelp.joined(act);
				// The joined text runs adjacent views together, so the group caption and the title
				// appear as one string, as do the failure message and the reload prompt.
				return all.contains("“故事妈妈圈”的精华帖宝宝睡前仪式") && all.contains("加载失败：该资源不存在点击重新加载");
			}
		}));
		assertTrue(ScreenHelp.texts(act).contains("圈子话题"));
		assertTrue(ScreenHelp.tap(act, "“故事妈妈圈”的精华帖宝宝睡前仪式"));
		Intent next = nextStarted();
		assertEquals(GroupTopicDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("3007990c14e385f5009070a1a50b0062", next.getStringExtra(GroupTopicDetail.INTENT_TOPICID));
	}
}
