/*
 * Drives the boot advert twice: once letting its countdown run out, once tapping the skip text. In
 * both cases it must start HomeActivity and finish itself. The first run also checks that the
 * AdBean passed in reaches Home unchanged.
 */
package com.lorvobex.migu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The boot advert as the launcher opens it for a due <ad>; it counts down, then goes home. */
public class BootAdTest extends AppTestBase {

	/**
	 * The topic orid set here is the value the first case expects Home to receive, so the two
	 * strings must match.
	 */
	private static Intent advert(String info) {
		AdBean gift = new AdBean();
		gift.setTopic_orid("0c7a8b878e5a4210b8c422e0997d02db");
		return new Intent(RuntimeEnvironment.getApplication(), BootADActivity.class).putExtra("bootADInfo", info)
				.putExtra("AdBean", gift);
	}

	@Test
	public void advertCountsDownThenOpensHome() throws Exception {
		// The t value in the info string is the count shown on the skip text: t=2 gives "跳过 2",
		// and t=5 below gives "跳过 5".
		BootADActivity ad = start(BootADActivity.class, advert("pic_orid=57c9b2be819db12cdde3bffb8f6abd0e,t=2,frequency=1"));
		assertNotNull(ScreenHelp.text(ad, "跳过 2"));
		Intent[] next = new Intent[1];
		// The countdown runs by itself, so the check polls for up to 5000 ms. next is a
		// one-element array because the lambda cannot assign a local.
		assertTrue(waitFor(5000, () -> (next[0] = nextStarted()) != null));
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("0c7a8b878e5a4210b8c422e0997d02db", ((AdBean) next[0].getSerializableExtra("AdBean")).getTopic_orid());
		assertTrue(ad.isFinishing());

		ad = start(BootADActivity.class, advert("pic_orid=57c9b2be819db12cdde3bffb8f6abd0e,t=5,frequency=1"));
		// Tapping the skip text goes home at once, without waiting out the five counts; tap is
		// true only when a click listener ran.
		assertTrue(ScreenHelp.tap(ad, "跳过 5"));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}
}
