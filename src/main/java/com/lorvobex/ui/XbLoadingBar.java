/*
 * Keeps one shared loading indicator, a vertical LinearLayout holding an animated image above a
 * line of text, and attaches it centred inside a host RelativeLayout. build creates the singleton
 * when needed and moves the indicator into the given layout, hidden. The show variants set the
 * text, make it visible and start the frame animation, and hide reverses both. release detaches
 * the indicator, stops the animation and drops the singleton, so the next build creates fresh
 * views. show and hide use views made in setup, so build must run first.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;

public class XbLoadingBar
{
	/**
	 * Shared by every caller; release sets it back to null through setup.
	 */
	private static XbLoadingBar instance = null;
	private Context context = null;
	private LinearLayout loadingView = null;
	private RelativeLayout mainLayout = null;
	private ImageView aniView = null;
	private TextView msgView = null;
	private RelativeLayout.LayoutParams mainParams;

	public static XbLoadingBar build(RelativeLayout layout, Activity act)
	{
		if (instance == null)
			instance = new XbLoadingBar();
		instance.setup(layout, act);
		return instance;
	}

	public static void release()
	{
		if (instance != null)
			instance.setup(null, null);
	}

	private XbLoadingBar()
	{

	}

	/**
	 * A null layout detaches the indicator from its current host and stops the animation, and a
	 * null activity also drops the singleton. A non-null layout creates the views once and
	 * re-homes them.
	 */
	private void setup(RelativeLayout layout, Activity act)
	{
		if (layout == null)
		{
			if (mainLayout != null)
			{
				if (loadingView != null)
				{
					mainLayout.removeView(loadingView);
					AnimationDrawable drawable = (AnimationDrawable) aniView.getBackground();
					if (drawable != null && drawable.isRunning())
						drawable.stop();
				}
				mainLayout = null;
			}
			if (act == null)
				instance = null;
		}
		else
		{
			// Views are built from the application context, and show(int) later resolves strings
			// through this same context.
			context = act.getApplicationContext();
			if (loadingView == null)
			{
				// Sizes are in pixels scaled from base values, e.g. a scale of 1.5 gives a 270 by
				// 270 image and 52.5 px text.
				float scale = Manager.getUiScale(act);

				loadingView = new LinearLayout(context);
				loadingView.setOrientation(LinearLayout.VERTICAL);
				loadingView.setGravity(Gravity.CENTER);
				aniView = new ImageView(context);
				aniView.setBackgroundResource(R.drawable.loading_pb_drawable);
				aniView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (180 * scale), (int) (180 * scale)));
				loadingView.addView(aniView);
				msgView = new TextView(context);
				msgView.setTextColor(0xff18b0ff);
				msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				msgView.setLayoutParams(ll);
				loadingView.addView(msgView);
			}
			// View equality here is identity, so rebuilding with the same layout does nothing,
			// while a new layout detaches the indicator from the old one first and stops its
			// animation.
			if (!layout.equals(mainLayout))
			{
				if (mainLayout != null)
				{
					mainLayout.removeView(loadingView);
					AnimationDrawable drawable = (AnimationDrawable) aniView.getBackground();
					if (drawable != null && drawable.isRunning())
						drawable.stop();
				}
				mainLayout = layout;
				// Each newly attached indicator starts hidden, even if it was showing in its
				// previous host.
				loadingView.setVisibility(View.GONE);
				// Created once and reused for every host, so the indicator is always centred in
				// its parent.
				if (mainParams == null)
				{
					mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
				mainLayout.addView(loadingView, mainParams);
			}
		}
	}

	/**
	 * Clears any text left over from an earlier call, because the TextView is reused.
	 */
	public void show()
	{
		msgView.setText("");
		if (loadingView.getVisibility() != View.VISIBLE)
			loadingView.setVisibility(View.VISIBLE);
		AnimationDrawable drawable = (AnimationDrawable) aniView.getBackground();
		if (!drawable.isRunning())
			drawable.start();
	}

	public void show(String msg)
	{
		if (msg != null)
			msgView.setText(msg);
		else
			msgView.setText("");
		if (loadingView.getVisibility() != View.VISIBLE)
			loadingView.setVisibility(View.VISIBLE);
		AnimationDrawable drawable = (AnimationDrawable) aniView.getBackground();
		if (!drawable.isRunning())
			drawable.start();
	}

	/**
	 * Any id of zero or less skips the resource lookup and shows the built-in default text
	 * instead.
	 */
	public void show(int msgId)
	{
		String msg = null;
		if (msgId > 0)
			msg = context.getResources().getString(msgId);
		if (msg != null)
			msgView.setText(msg);
		else
			msgView.setText("拼命加载中···");
		if (loadingView.getVisibility() != View.VISIBLE)
			loadingView.setVisibility(View.VISIBLE);
		AnimationDrawable drawable = (AnimationDrawable) aniView.getBackground();
		if (!drawable.isRunning())
			drawable.start();
	}

	/**
	 * The visibility and animation checks make repeated calls harmless.
	 */
	public void hide()
	{
		if (loadingView.getVisibility() == View.VISIBLE)
			loadingView.setVisibility(View.GONE);
		AnimationDrawable drawable = (AnimationDrawable) aniView.getBackground();
		if (drawable.isRunning())
			drawable.stop();
	}
}
