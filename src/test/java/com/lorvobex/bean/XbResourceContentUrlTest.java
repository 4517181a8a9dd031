/*
 * Checks against the test server that content addresses built by the beans are accepted and that
 * changing any signed part is refused with 403. status opens a plain connection without following
 * redirects, so a web page's address reports its own 302 rather than the target's status.
 */
package com.lorvobex.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.migu.AppTestBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** Content addresses (r/xz.do) carry code = MD5(tm + orid + resType + salt); the server takes them, not altered ones. */
public class XbResourceContentUrlTest extends AppTestBase {

	private static final String STORY = "7649d95fb4bac2ec04698f576a4c6744";
	private static final String WEB = "274f96bdeb676a25436fe630efd4e64f";

	/** The HTTP status of a GET (redirects not followed) and, on 200, that a body came. */
	private static int status(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		int code = c.getResponseCode();
		if (code == 200) {
			InputStream in = c.getInputStream();
			// On 200 at least one body byte must arrive, so an empty reply does not pass.
			assertTrue(in.read() >= 0);
			in.close();
		}
		c.disconnect();
		return code;
	}

	@Test
	public void signedAddressesAreTakenAndAlteredOnesRefused() throws Exception {
		AudioBean story = new AudioBean(0x50, STORY, "三只小猪", "单曲", 362000L);
		String down = story.getDownUrl();
		assertTrue(down.contains("r/xz.do?fs=0&t=80&i=" + STORY + "&tm="));
		assertEquals(200, status(down));
		assertEquals(200, status(story.getPlayUrl()));
		WebBean page = new WebBean(0xE0);
		page.setOrid(WEB);
		assertEquals(302, status(page.getWebOpenUrl()));

		// Each change must be refused: a different tm, a different type, or a different last
		// character.
		assertEquals(403, status(down.replace("&tm=", "&tm=9")));
		assertEquals(403, status(down.replace("&t=80&", "&t=81&")));
		// Example: an address ending in "0" gets "1" and any other ending gets "0", so the last
		// character always changes.
		String other = down.endsWith("0") ? "1" : "0";
		assertEquals(403, status(down.substring(0, down.length() - 1) + other));
	}
}
