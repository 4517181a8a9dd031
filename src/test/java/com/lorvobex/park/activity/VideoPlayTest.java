/*
 * Checks how XbResourceType.startVideo picks a player by play type: 0 opens the stream player, 2
 * the web player, and 3 only shows a toast. video builds a resource with just the fields the
 * routing needs. Each test starts a plain host activity to launch from, then drives the player
 * through Robolectric shadows. It then waits for studied to confirm that the play was recorded.
 */
package com.lorvobex.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A video plays in the stream player (play type 0) or the web player (1, 2). */
public class VideoPlayTest extends AppTestBase {

	/**
	 * EP2 is the episode expected to follow EP1 when the first one completes.
	 */
	private static final String EP1 = "39141da3d2cc3c2b4a42453cc5c200a1";
	private static final String EP2 = "6806f940f8b773e914339d7b2c0b2908";

	private static XBResourceInfo video(int type, String orid, String name, int playType) {
		XBResourceInfo res = new XBResourceInfo(type);
		res.setOrid(orid);
		res.setName(name);
		res.setVideoPlayType(playType);
		return res;
	}

	private static Intent startedActivity() {
		Intent next = nextStarted();
		assertNotNull(next);
		return next;
	}

	@Test
	public void streamPlayerPlaysTheSeriesOnAndLogsEachEpisode() throws Exception {
		Activity host = start(Activity.class, null);
		// Passes the series type and id as well, so the stream player can load the series list it
		// moves through.
		XbResourceType.startVideo(host, video(0x62, EP1, "森林小分队 第1集", 0), 0x8062, "409699f7cdd6a38aae2e9f29bad17fde");
		Intent intent = startedActivity();
		assertEquals(VideoPlayStreamActivity.class.getName(), intent.getComponent().getClassName());
		VideoPlayStreamActivity act = start(VideoPlayStreamActivity.class, intent);
		final ShadowVideoView video = shadowOf(ScreenHelp.view(act, VideoView.class));
		// The stream URL asks with t=98 and carries the episode id.
		assertTrue(video.getVideoURIString().contains("r/xz.do?fs=1&t=98&i=" + EP1));
		assertTrue(ScreenHelp.texts(act).contains("森林小分队 第1集"));
		// the series list loads in the background; at the end the next episode follows
		settle(2000);
		// Prepared and completion are fired by hand through the shadow's listeners; completion
		// switches the title and URL to episode 2.
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(ScreenHelp.texts(act).contains("森林小分队 第2集"));
		assertTrue(video.getVideoURIString().contains("&i=" + EP2));
		// The first episode's play record reaches the server once it has finished.
		assertTrue(waitFor(5000, () -> studied(EP1, 0)));
		// a stream that fails offers a retry
		video.getOnErrorListener().onError(null, 1, 0);
		assertTrue(ScreenHelp.tap(act, "视频加载失败，轻触屏幕重试"));
		assertTrue(video.getVideoURIString().contains("&i=" + EP2));
		assertFalse(ScreenHelp.texts(act).contains("视频加载失败，轻触屏幕重试"));
	}

	@Test
	public void webPlayerLoadsThePlayPageAndLogsOnClose() throws Exception {
		Activity host = start(Activity.class, null);
		XbResourceType.startVideo(host, video(0x63, "0e0a0052a785f9b476c953dbe4c46eca", "刷牙歌", 2), -1, null);
		Intent intent = startedActivity();
		assertEquals(VideoPlayWebActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<VideoPlayWebActivity> c = Robolectric.buildActivity(VideoPlayWebActivity.class, intent).setup();
		WebView web = ScreenHelp.view(c.get(), WebView.class);
		// The web player loads the play page with t=99 instead of the stream URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("r/xz.do?fs=1&t=99&i=0e0a0052a785f9b476c953dbe4c46eca"));
		// a page that fails to load is replaced by the error page
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "x");
		assertTrue(shadowOf(web).getLastLoadData().data.contains("出错了:-2"));
		// The play is recorded only once the web player has gone through pause, stop and destroy.
		c.pause().stop().destroy();
		assertTrue(waitFor(5000, () -> studied("0e0a0052a785f9b476c953dbe4c46eca", 0)));
		// other play types are not supported
		XbResourceType.startVideo(host, video(0x63, "0e0a0052a785f9b476c953dbe4c46eca", "刷牙歌", 3), -1, null);
		assertEquals("当前版本不支持该类型视频", ShadowToast.getTextOfLatestToast());
	}
}
