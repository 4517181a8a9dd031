/*
 * Checks that a story played through the music service is logged as studied and then counted on
 * the learning results page. The service command is captured and run by hand, as in the home
 * tests, because Robolectric does not start services by itself. Destroying the service ends
 * playback, and the base-class studied check is polled until the story appears. The results page
 * then counts one item, names its strongest area, and opens SearchAct when that area is tapped.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.ting.play.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A story listened to is logged as study, and the learning results page shows what it trained. */
public class MutilIntelResultsTest extends AppTestBase {

	/**
	 * The story's id, used both to start playback and to look up its study record.
	 */
	private static final String STORY = "7649d95fb4bac2ec04698f576a4c6744";

	@Test
	public void listeningIsLoggedAndShownInTheResults() throws Exception {
		// Gives each data source a 362000 ms duration and no preparation delay, so the story can
		// play.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(362000, 0));
		Activity host = start(Activity.class, null);
		XbResource story = XbResourceType.getResourceBean(0x50, true);
		story.setOrid(STORY);
		story.setName("三只小猪");
		XbResourceType.startResourceActivity(host, story);
		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Skips other started services until one has a music-service action.
		while (command.getAction() == null || !command.getAction().startsWith("com.lorvobex.migu.musicservice.")) {
			command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, command).create()
				.startCommand(0, 1);
		// Lets playback begin before the service is destroyed.
		settle(300);
		// the player stops: the story counts as studied to the end
		service.destroy();
		assertTrue(waitFor(5000, () -> studied(STORY, 0)));

		MutilIntelActivity results = start(MutilIntelActivity.class, null);
		// Only this one story has been studied, so the count is 1.
		assertTrue(shows(results, "已学习 1 个内容"));
		assertTrue(ScreenHelp.joined(results).contains("最突出：身体运动"));
		assertTrue(ScreenHelp.texts(results).contains("1/5"));
		assertTrue(ScreenHelp.tap(results, "身体运动"));
		// Tapping an area searches by that area's name and sets the multi-intelligence flag on the
		// search.
		Intent search = started(SearchAct.class);
		assertEquals("身体运动", search.getStringExtra("com.lorvobex.park.activity.EXTRA_SEARCH_KEY"));
		assertTrue(search.getBooleanExtra("com.lorvobex.park.activity.EXTRA_ISMULTINTEL", false));
	}
}
