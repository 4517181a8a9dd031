package com.lorvobex.migu;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts the code inflates hold the views it looks up, with the types it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	private static void has(View root, int id, Class<?> type) {
		View v = root.findViewById(id);
		assertTrue(type.getSimpleName() + " " + Integer.toHexString(id), type.isInstance(v));
	}

	@Test
	public void specialCollapsingLayoutHasDesignViews() {
		ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);
		View root = LayoutInflater.from(ctx).inflate(R.layout.layout_collapsing, null);
		has(root, R.id.toolbar, Toolbar.class);
		has(root, R.id.toolbar_layout, CollapsingToolbarLayout.class);
		has(root, R.id.app_bar, AppBarLayout.class);
		has(root, R.id.tabview, LinearLayout.class);
		has(root, R.id.nestedImageView, RelativeLayout.class);
		has(root, R.id.special_top_title, RelativeLayout.class);
		has(root, R.id.titleTextView, TextView.class);
		has(root, R.id.viewpager, ViewPager.class);
	}

	@Test
	public void audioSeekbarLayoutHasControls() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.audio_seekbar, null);
		has(root, R.id.audio_seekbar_img_playctrl, ImageView.class);
		has(root, R.id.audio_seekbar_seekbar, SeekBar.class);
		has(root, R.id.audio_seekbar_tv_aideotitle, TextView.class);
		has(root, R.id.audio_seekbar_tv_progress, TextView.class);
	}
}
