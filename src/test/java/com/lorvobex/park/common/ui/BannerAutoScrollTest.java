/*
 * Checks that the banner's auto-scroll pager turns pages by itself, by moving Robolectric's main
 * looper clock forward instead of waiting in real time. block builds an XbResourceBlock whose
 * resources carry the given names, and setData hands it to XbResBlockBannerUI. The title TextView
 * and the row of dots must follow the current page. A one-item block is then set to show that
 * scrolling stops and the dots are hidden.
 */
package com.lorvobex.park.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.R;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.bean.XbResourceBlock;

import java.time.Duration;

import org.junit.Test;

/** The banner: the auto-scroll pager under XbResBlockBannerUI and AutoViewPagerAdapter turns pages by itself. */
public class BannerAutoScrollTest extends AppTestBase {

	/**
	 * Each name serves as both orid and name, so titles can be asserted by name. Every resource
	 * comes from getResourceBean with the same type as the block.
	 */
	private static XbResourceBlock block(String... names) {
		XbResourceBlock b = new XbResourceBlock();
		b.setResType(0x30);
		for (String n : names) {
			XbResource r = XbResourceType.getResourceBean(0x30, true);
			r.setOrid(n);
			r.setName(n);
			b.addXbResource(r);
		}
		return b;
	}

	@Test
	public void bannerTurnsToTheNextPageByItself() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		XbResBlockBannerUI banner = new XbResBlockBannerUI(home, 1f);
		home.setContentView(banner);
		banner.setData(block("小熊过生日", "月亮的味道"));
		AutoScrollViewPager pager = (AutoScrollViewPager) banner.findViewById(R.id.xbresblockturnui_gallery);
		LinearLayout dots = (LinearLayout) banner.findViewById(R.id.xbresblockturnui_plinear);
		TextView title = ScreenHelp.view(banner, TextView.class);
		int first = pager.getCurrentItem();
		assertEquals("小熊过生日", title.getText().toString());
		assertEquals(2, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// After 6.5 s of looper time the page has not changed, and one more second turns it. The
		// pinned interval therefore lies between 6.5 and 7.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		assertEquals(first, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(first + 1, pager.getCurrentItem());
		assertEquals("月亮的味道", title.getText().toString());
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		// Another 7 s gives exactly one more turn. With two items, index first + 2 shows the first
		// title again, so the pager keeps counting up instead of resetting its index.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals(first + 2, pager.getCurrentItem());
		assertEquals("小熊过生日", title.getText().toString());

		// Replacing the data with a single item reuses the same pager, dots and title views found
		// above.
		banner.setData(block("三只小猪"));
		int only = pager.getCurrentItem();
		// 15 s covers two of the intervals measured above, so an unchanged index proves a single
		// page does not scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		assertEquals(only, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, dots.getVisibility());
		assertEquals("三只小猪", title.getText().toString());
	}
}
