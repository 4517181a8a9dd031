package com.lorvobex.park.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvobex.common.Constant;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.ui.HomeBottomBarView;
import com.lorvobex.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** O6: "清除缓存" in the mine tab deletes the cached files. */
public class MineClearCacheTest extends AppTestBase {

	@After
	public void forgetGift() {
		HomeActivity.mAdBean = null;
	}

	@Test
	public void clearingTheCacheDeletesItsFiles() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		// the feed's pictures are cached as they load
		File images = new File(Constant.CACHE_PATH, "images");
		assertTrue(waitFor(10000, () -> images.list() != null && images.list().length > 0));
		File page = new File(Constant.CACHE_PATH, "page.cache");
		new FileOutputStream(page).close();
		HomeBottomBarView bar = ScreenHelp.view(home.getWindow().getDecorView(), HomeBottomBarView.class);
		ScreenHelp.tap(bar, bar.getWidth() * 0.75f, bar.getHeight() - 2);
		assertTrue(waitFor(5000, () -> ScreenHelp.label(home, "清除缓存") != null));
		StorageUtils.saveConfig4String(home, "isShow", "1");
		ScreenHelp.label(home, "清除缓存").performClick();
		assertTrue(waitFor(10000, () -> "缓存清除成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(page.exists());
		assertEquals("0", StorageUtils.getConfig4String(home, "isShow"));
	}
}
