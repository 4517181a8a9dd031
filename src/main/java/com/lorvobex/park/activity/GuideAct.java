/*
 * Runs a swipeable onboarding guide: it shows the pages listed in guideBitmaps as centred images
 * over a blue background, with left and right arrow buttons and an enter button that leads to
 * HomeActivity. Two stacked full-screen layers are used. guideContent shows the current page, and
 * guideContentNext holds copies of the image and buttons so the page being left stays visible
 * during a one-second slide. Arrow clicks go through onClick, and horizontal swipes go through the
 * GestureDetector into onFling. Both reach showPrevGuide or showNextGuide, which the inChangeing
 * flag keeps to one transition at a time. With no pages, onCreate forwards straight to
 * HomeActivity.
 */
package com.lorvobex.park.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;

public class GuideAct extends BaseActivity implements GestureDetector.OnGestureListener,View.OnClickListener {
	
	private final static boolean hasNoShowBtn = false; //为false表示：必看，无不再提示按钮
	/**
	 * Drawable resource ids of the guide pages, in display order. The length decides the layout: 0
	 * skips the guide, 1 shows no arrows and shows the enter button at once, and more than 1 shows
	 * arrows and reveals the enter button only on the last page.
	 */
	private final static int []guideBitmaps = {
	};
	
	
	XbLayout mainLayout;
	XbLayout guideContent;
	XbLayout guideContentNext;
	/**
	 * Bitmap of the current page, shared by both image views once a slide ends; it is recycled
	 * when replaced or in onDestroy.
	 */
	Bitmap guideBitmap;
	ImageView guideImgView;
	ImageView guideImgViewNext;
	XbLabelView btnLeft;
	XbLabelView btnRight;
	/**
	 * Each Copy view mirrors a button on guideContentNext, so the outgoing snapshot shows the same
	 * button state as the page did.
	 */
	XbLabelView btnLeftCopy;
	XbLabelView btnRightCopy;
	XbLabelView noShowBtn;
	XbLabelView noShowBtnCopy;
	XbLabelView enterBtn;
	XbLabelView enterBtnCopy;
	
	private GestureDetector mygesture;  
	/**
	 * Minimum horizontal travel in pixels and minimum horizontal speed, passed in as velocityX,
	 * for onFling to treat a gesture as a page swipe.
	 */
	private static final int FLING_MIN_DISTANCE = 20;
	private static final int FLING_MIN_VELOCITY = 20;
	
	private final int ID_LEFT = 1;
	private final int ID_RIGHT = 2;
	private final int ID_NOSHOW = 3;
	private final int ID_ENTER = 4;
	
	/**
	 * Index into guideBitmaps of the page on guideContent, held in the range 0 to length-1 by the
	 * bounds checks in showPrevGuide and showNextGuide.
	 */
	int guideIndex = 0;
	/**
	 * True from the start of a slide until aniOut ends; while set, clicks and new slides are
	 * ignored so each outgoing bitmap is recycled exactly once.
	 */
	private boolean inChangeing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The early return must come before guideBitmaps[0] is read below, which would otherwise
		// fail on an empty array.
		if (guideBitmaps.length == 0)
		{
			toMainActivity();
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		int height = Manager.getScreenHeight(this);
		int width = Manager.getScreenWidth(this);
		mygesture = new GestureDetector(this,this); 
		
		Resources res = getResources();
		guideBitmap = Manager.decodeBitmap(res, guideBitmaps[0]);
		
		mainLayout = new XbLayout(this);
		mainLayout.layout(0, 0, width, height);
		mainLayout.setBackgroundColor(0xff0a9ae1);
		
		guideContent = new XbLayout(this);
		guideContent.layout(0, 0, width, height);
		mainLayout.addView(guideContent);
		
		//guideContentNext用于过渡时绘制
		guideContentNext = new XbLayout(this);
		guideContentNext.layout(0, 0, width, height);
		guideContentNext.setVisibility(View.GONE);
		mainLayout.addView(guideContentNext);
		
		float ratio = Manager.getUiScale(this);

		// Centres the page bitmap; e.g. screen height 1920 and bitmap height 1600 give marginTop
		// 160 and marginBottom 1760, and a bitmap larger than the screen gets negative margins and
		// overflows evenly.
		int marginTop = (height - guideBitmap.getHeight())/2;
		int marginBottom = marginTop + guideBitmap.getHeight();
		int marginLeft = (width - guideBitmap.getWidth())/2;
		int marginRight = marginLeft + guideBitmap.getWidth();
		// All sizes scale by getUiScale; e.g. ratio 1.5 gives arrow buttons 180 px wide and 300 px
		// tall.
		int viewSize = Math.round(200*ratio);
		int btnWidth = Math.round(120.0f*ratio);
		int btnHeight = viewSize;
		int btnPaddingBottom = Math.round(20*ratio);
		int btnRoundCornerSize = Math.round(20*ratio);
		int btnPadding = Math.round(20*ratio);
		
		guideImgView = new ImageView(this);
		guideImgView.setImageBitmap(guideBitmap);
		guideImgView.layout(marginLeft, marginTop, marginRight, marginBottom);
		guideContent.addView(guideImgView);
		
		guideImgViewNext = new ImageView(this);
		guideImgViewNext.setImageBitmap(guideBitmap);
		guideImgViewNext.layout(marginLeft, marginTop, marginRight, marginBottom);
		guideContentNext.addView(guideImgViewNext);
		
		//有左右指示图标时，才显示
		if(guideBitmaps.length>1)
		{
			// Arrow buttons are centred vertically, reusing the margin variables after the image
			// no longer needs them.
			marginTop = (height - btnHeight)/2;
			marginBottom = marginTop + btnHeight;
			
			btnLeft = new XbLabelView(this);
			btnLeft.setId(ID_LEFT);
			btnLeft.setOnClickListener(this);
			btnLeft.bgColor = 0x33ffffff;
			btnLeft.setHilighted(0x99ffffff);
			btnLeft.padding = btnPadding;
			Bitmap iconBitmap = Manager.decodeBitmap(res, R.drawable.slide_left);
			btnLeft.icon = iconBitmap;
			btnLeft.layout(0, marginTop, btnWidth, marginBottom);
			// Hidden because the guide opens on page 0; showNextGuide reveals it.
			btnLeft.setVisibility(View.GONE);
			guideContent.addView(btnLeft);
			
			btnLeftCopy = btnLeft.clone();
			btnLeftCopy.layout(0, marginTop, btnWidth, marginBottom);
			btnLeftCopy.setVisibility(View.GONE);
			guideContentNext.addView(btnLeftCopy);
			
			// Cloned from btnLeft to inherit colours and padding; the left icon is cleared and the
			// right arrow is set through optionIcon instead.
			btnRight = btnLeft.clone();
			btnRight.setId(ID_RIGHT);
			btnRight.setOnClickListener(this);
			btnRight.icon = null;
			iconBitmap = Manager.decodeBitmap(res, R.drawable.slide_right);
			btnRight.optionIcon = iconBitmap;
			btnRight.layout(width - btnWidth, marginTop, width-0, marginBottom);
			guideContent.addView(btnRight);
			
			btnRightCopy = btnRight.clone();
			btnRightCopy.layout(width - btnWidth, marginTop, width-0, marginBottom);
			guideContentNext.addView(btnRightCopy);
		}

		//立即体验 按钮
		btnHeight = Math.round(100*ratio);
		btnWidth = Math.round(515.0f*ratio);
		btnPaddingBottom = Math.round(70*ratio);
		btnRoundCornerSize = (int) (20*ratio);
		marginBottom = height - btnPaddingBottom;
		marginTop = marginBottom - btnHeight;
		marginLeft = (width - btnWidth)/2;
		marginRight = (width + btnWidth)/2;
		
		enterBtn = new XbLabelView(this);
		enterBtn.setId(ID_ENTER);
		enterBtn.setOnClickListener(this);
		enterBtn.text = "立即体验";
		enterBtn.textSize = 56*ratio;
		enterBtn.textColor = 0xffffffff;
		enterBtn.bgColor = 0xff6cd047;
		enterBtn.roundCornerSize = btnRoundCornerSize;
		enterBtn.setHilighted(0xff0066cc);
		enterBtn.textGravity = Gravity.CENTER;
		enterBtn.padding = btnPadding;
		enterBtn.layout(marginLeft, marginTop, marginRight, marginBottom);
		if(guideBitmaps.length>1)
		{
			enterBtn.setVisibility(View.GONE);
		}
		guideContent.addView(enterBtn);

		enterBtnCopy = enterBtn.clone();
		enterBtnCopy.layout(marginLeft, marginTop, marginRight, marginBottom);
		if(guideBitmaps.length>1)
		{
			enterBtnCopy.setVisibility(View.GONE);
		}
		guideContentNext.addView(enterBtnCopy);
		
		this.setContentView(mainLayout);
	}
	
	/**
	 * finish() removes the guide from the back stack once HomeActivity starts.
	 */
	private void toMainActivity()
	{
		Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
	}
	
	@Override
	public String getTongjiPageName() {
		return "导航图";
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves to home like the enter button but does not call setShowGuide.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			toMainActivity();
		}
		return false;
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		mygesture = null;		
		mainLayout = null;
		
		// guideBitmap is null if onCreate returned early, and the isRecycled check avoids
		// recycling twice.
		if(guideBitmap!=null && !guideBitmap.isRecycled())
		{
			guideBitmap.recycle();
			guideBitmap = null;
		}
	}
	
	
	@Override
	public void onClick(View v) {

		// Clicks during a slide are dropped so button and index state change only between
		// transitions.
		if(inChangeing)
		{
			return;
		}
		if(v.getId() == ID_LEFT)
		{
			showPrevGuide();
		}else if(v.getId() == ID_RIGHT)
		{
			showNextGuide();
		}else if(v.getId() == ID_NOSHOW)
		{
			noShowBtnCopy.isSelected = true;
			noShowBtnCopy.invalidate();
			
			noShowBtn.isSelected = true;
			noShowBtn.invalidate();
			
			// isSelected was set to true just above, so setShowGuide always receives false here.
			boolean isSelect = ((XbLabelView)v).isSelected;
			Manager.getIdentify().setShowGuide(!isSelect);
		}else if(v.getId() == ID_ENTER)
		{
			// The enter button records the guide as seen before leaving.
			Manager.getIdentify().setShowGuide(false);
			toMainActivity();
		}
	}

	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e.g. a finger moving from x=500 to x=300 travels 200 > 20 leftwards and shows the next
		// page; the two tests need opposite signs, so at most one fires per fling.
		if(e1.getX()-e2.getX()>FLING_MIN_DISTANCE && Math.abs(velocityX)>FLING_MIN_VELOCITY)
		{
			showNextGuide();
		}
		if(e2.getX()-e1.getX()>FLING_MIN_DISTANCE && Math.abs(velocityX)>FLING_MIN_VELOCITY)
		{
			showPrevGuide();
		}
		return false;
	}
	
	/**
	 * All touches go through the GestureDetector so that onFling is called; after onDestroy clears
	 * it, the default handling is used.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(mygesture != null)
		{
			return mygesture.onTouchEvent(event);
		}else{
			return super.onTouchEvent(event);
		}
    }
	
	private void showPrevGuide()
	{
		if (inChangeing || guideIndex<=0)
		{
			return;
		}
		inChangeing = true;
		guideIndex--;

		// The old bitmap is still drawn by guideImgViewNext during the slide, so recycling waits
		// until onAnimationEnd.
		final Bitmap oldBitmap = guideBitmap;
		guideBitmap = Manager.decodeBitmap(getResources(), guideBitmaps[guideIndex]);
		guideImgView.setImageBitmap(guideBitmap);

		final long duration = 1000;
		// Going back, the new page slides in from one width to the left while the old layer slides
		// out to the right.
		Animation aniIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);		
		aniIn.setDuration(duration);
		// setFillBefore keeps the start offset applied before the animation begins, so the front
		// layer is not drawn in place for a frame.
		aniIn.setFillBefore(true);
		Animation aniOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, +1,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);		
		aniOut.setDuration(duration);
		aniOut.setFillBefore(true);
		// Only aniOut has a listener; both animations share the same duration, so its end marks
		// the end of the slide.
		aniOut.setAnimationListener(new Animation.AnimationListener(){
            @Override  
            public void onAnimationStart(Animation animation) {  
                  
            }  
            @Override  
            public void onAnimationEnd(Animation animation) {  
            	guideContentNext.setVisibility(View.GONE);
        		// The back layer takes the new bitmap so it can serve as the snapshot for the next
        		// slide; only then is the old bitmap unreferenced and recycled.
        		guideImgViewNext.setImageBitmap(guideBitmap);
        		oldBitmap.recycle(); 
        		// Copy buttons are synced to the state the front buttons took at the start of the
        		// slide.
        		if (guideIndex == 0)
        		{
        			btnLeftCopy.setVisibility(View.GONE);
        		}
        		btnRightCopy.setVisibility(View.VISIBLE);
        		enterBtnCopy.setVisibility(View.GONE);
        		inChangeing = false;
            }  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
                  
            }  
        });  
		// The back layer must be visible before the animations start, or the outgoing page would
		// not be seen.
		guideContentNext.setVisibility(View.VISIBLE);
		guideContent.startAnimation(aniIn);
		guideContentNext.startAnimation(aniOut);

		// Front buttons change at once, while the copies keep the old state until the slide ends.
		if (guideIndex == 0)
		{
			btnLeft.setVisibility(View.GONE);
		}
		btnRight.setVisibility(View.VISIBLE);
		enterBtn.setVisibility(View.GONE);
	}
	
	private void showNextGuide()
	{
		if (inChangeing || guideIndex>=(guideBitmaps.length-1))
		{
			return;
		}
		inChangeing = true;
		guideIndex++;
		
		final Bitmap oldBitmap = guideBitmap;
		guideBitmap = Manager.decodeBitmap(getResources(), guideBitmaps[guideIndex]);
		guideImgView.setImageBitmap(guideBitmap);
		
		final long duration = 1000;
		// Going forward, the new page slides in from one width to the right while the old layer
		// slides out to the left.
		Animation aniIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);		
		aniIn.setDuration(duration);
		aniIn.setFillBefore(true);
		Animation aniOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);		
		aniOut.setDuration(duration);
		aniOut.setFillBefore(true);
		aniOut.setAnimationListener(new Animation.AnimationListener(){
            @Override  
            public void onAnimationStart(Animation animation) {  
                  
            }  
            @Override  
            public void onAnimationEnd(Animation animation) {  
            	guideContentNext.setVisibility(View.GONE);
        		guideImgViewNext.setImageBitmap(guideBitmap);
        		oldBitmap.recycle();               
        		// On reaching the last page, the copies swap the right arrow for the enter button,
        		// matching the front layer.
        		if (guideIndex == (guideBitmaps.length-1))
        		{
        			btnRightCopy.setVisibility(View.GONE);
        			enterBtnCopy.setVisibility(View.VISIBLE);
        		}
        		btnLeftCopy.setVisibility(View.VISIBLE);
        		inChangeing = false;
            }  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
                  
            }  
        });  
		guideContentNext.setVisibility(View.VISIBLE);
		guideContent.startAnimation(aniIn);
		guideContentNext.startAnimation(aniOut);
		
		// The last page replaces the right arrow with the enter button.
		if (guideIndex == (guideBitmaps.length-1))
		{
			btnRight.setVisibility(View.GONE);
			enterBtn.setVisibility(View.VISIBLE);
		}
		btnLeft.setVisibility(View.VISIBLE);
	}
}
