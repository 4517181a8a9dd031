/*
 * Runs the child-mode home screen: a shared HomeView fills the screen, with the child's head and
 * name at the top left and a button at the bottom that leaves for the parents' home. Taps on the
 * two overlay views and on HomeView's sails all go through onFunctionSelected, which maps a
 * function id to the activity to start. The child-mode flag in Manager is set on creation and
 * cleared only in toParent. Because HomeView comes from a shared getInstance, it is detached from
 * any old parent before being added, and detached again on destroy.
 */
package com.lorvobex.park.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.audio.activity.XingAudioMainActivity;
import com.lorvobex.baike.activity.XingBaikeMainActivity;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.cinema.activity.XingVideoMainActivity;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.activity.HuibenMainActivity;
import com.lorvobex.migu.R;
import com.lorvobex.ui.HomeView;
import com.lorvobex.xingbook.activity.XingBookMainActivity;

/**
 * Child-mode home ("乐园"): the windmill of HomeView, whose sails open the children's channels
 * (stories, films, picture books, songs, encyclopaedia, books; drawing and arts search for those
 * topics). The child's head and name at the top left open the family page, "家长模式" at the bottom
 * leaves for the parents' home. Until it is left that way (or by Back), the app starts here again.
 */
public class MiguLeyuanActivity extends BaseActivity implements HomeView.FunctionListener, View.OnClickListener {

	private HomeView homeView;
	private ImageView headView;
	private TextView nameView;
	private LinearLayout childInfoLayout;
	private TextView parentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks child mode as the last mode used. toParent is the only place that clears it, and
		// both Back and the parent button go through toParent.
		Manager.getInstance().setLastChildMode(true);
		// Every size below is a design pixel value multiplied by this horizontal UI scale. For
		// example, at scale 0.5 the 30 margin becomes Math.round(15.0) = 15 px.
		float scale = Manager.getUiScaleX(this);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xff99e6ff);

		// A View can have only one parent, so adding a HomeView still attached to another layout
		// would throw. It is first removed from whatever parent it still has.
		homeView = HomeView.getInstance(this, this);
		if (homeView.getParent() instanceof ViewGroup) {
			((ViewGroup) homeView.getParent()).removeView(homeView);
		}
		root.addView(homeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The child's head and name, top left.
		int margin = Math.round(30 * scale);
		childInfoLayout = new LinearLayout(this);
		// The view id doubles as a function id: onClick passes v.getId() straight to
		// onFunctionSelected, which then opens FamilyAct.
		childInfoLayout.setId(HomeView.FUNCTION_CHILD_INFO);
		childInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		childInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		childInfoLayout.setOnClickListener(this);
		FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		infoParams.leftMargin = infoParams.topMargin = margin;
		root.addView(childInfoLayout, infoParams);

		int headSize = Math.round(110 * scale);
		headView = new ImageView(this);
		headView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		childInfoLayout.addView(headView, new LinearLayout.LayoutParams(headSize, headSize));

		nameView = new TextView(this);
		nameView.setTextColor(0xff333333);
		// Pixel units are used because the size is already scaled to pixels; SP would scale it a
		// second time.
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * scale);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameParams.leftMargin = Math.round(16 * scale);
		childInfoLayout.addView(nameView, nameParams);

		// Back to the parents' home, bottom centre.
		parentView = new TextView(this);
		// Like the child info id, this lets a click on the button go through the same switch as
		// the windmill sails.
		parentView.setId(HomeView.FUNCTION_TO_PARENT);
		parentView.setText("家长模式");
		parentView.setTextColor(0xffffffff);
		parentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		int padH = Math.round(40 * scale);
		int padV = Math.round(16 * scale);
		parentView.setPadding(padH, padV, padH, padV);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xff506fa5);
		bg.setCornerRadius(40 * scale);
		parentView.setBackground(bg);
		parentView.setOnClickListener(this);
		FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		parentParams.bottomMargin = margin;
		root.addView(parentView, parentParams);

		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The head and name are refreshed on every resume, not in onCreate, so changes made on
		// pages opened from here show when the child returns.
		AccountInfo ai = Manager.accountInfo;
		headView.setImageBitmap(ai.getChildHeadBitmap(getResources()));
		nameView.setText(ai.getChildName());
		// The windmill animates only between onResume and onPause, so it stops while another page
		// covers this one.
		homeView.setAnimating(true);
	}

	@Override
	protected void onPause() {
		homeView.setAnimating(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Detaching the shared HomeView lets the next instance of this screen add it again. The
		// null check covers a destroy with no view created.
		if (homeView != null && homeView.getParent() instanceof ViewGroup) {
			((ViewGroup) homeView.getParent()).removeView(homeView);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		onFunctionSelected(v.getId());
	}

	@Override
	public void onFunctionSelected(int function_id) {
		switch (function_id) {
		case HomeView.FUNCTION_CHILD_INFO:
			startActivity(new Intent(this, FamilyAct.class));
			break;
		case HomeView.FUNCTION_TO_PARENT:
			toParent();
			break;
		case HomeView.FUNCTION_WM_TING:
			// Stories and songs open the same audio activity and differ only in the resource type
			// passed.
			XingAudioMainActivity.startCurActivity(this, XbResourceType.XBRESTYPE_TINGTING);
			break;
		case HomeView.FUNCTION_WM_ERGE:
			XingAudioMainActivity.startCurActivity(this, XbResourceType.XBRESTYPE_ERGE);
			break;
		case HomeView.FUNCTION_WM_MOVIE:
			XingVideoMainActivity.startCurActivity(this);
			break;
		case HomeView.FUNCTION_WM_HUIBEN:
			HuibenMainActivity.startCurActivity(this);
			break;
		case HomeView.FUNCTION_WM_XINGBOOK:
			startActivity(new Intent(this, XingBookMainActivity.class));
			break;
		case HomeView.FUNCTION_WM_OTHER:
			startActivity(new Intent(this, XingBaikeMainActivity.class));
			break;
		case HomeView.FUNCTION_WM_DRAW:
			// Drawing and arts have no channel of their own; they open SearchAct with the keyword
			// text.
			SearchAct.startSearchAct(this, -1, "画画", false);
			break;
		case HomeView.FUNCTION_WM_ARTS:
			SearchAct.startSearchAct(this, -1, "艺术", false);
			break;
		// Ids with no case here are ignored.
		default:
			break;
		}
	}

	private void toParent() {
		// The flag is cleared before leaving, so the next start opens the parents' home instead of
		// this screen.
		Manager.getInstance().setLastChildMode(false);
		Intent intent = new Intent(this, HomeActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought forward
		// and the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// The zoom transition must be set right after startActivity and finish to replace the
		// default animation.
		overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not just close this screen: it goes through toParent so the child-mode flag is
		// also cleared.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTongjiPageName() {
		return "乐园";
	}
}
