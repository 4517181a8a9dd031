/*
 * Shows a book's back page full screen with a back button laid over it, and every way out leads
 * back to the cover screen. onCreate takes the shared reader from Manager and builds an
 * ImagePageView for the book's back page. It stacks the inflated bcback layout on top, then tells
 * the reader it is on the back-cover group at page 0. The static instance field is set in onCreate
 * and cleared in toFCViewAct and onDestroy. The back image, the Back key and navigate action 17
 * all leave through toFCViewAct.
 */
package com.lorvobex.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.ChapterGroup;
import cn.tallenix.xbook.page.ImagePage;

import com.lorvobex.common.AudioPlayManager;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.reader.BookReader;
import com.lorvobex.ui.overclass.ActivityTouchListener;
import com.lorvobex.ui.page.ImagePageView;

/*
 * 封底
 * */
public class BCViewAct extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the most recently created screen, and is null once that screen has left or been
	 * destroyed, so callers of getInstance must check for null.
	 */
	public static BCViewAct instance=null;
	
	ImagePageView bcView;
	private ImagePage page;
	private Manager manager;
	private BookReader reader ;
	AudioPlayManager audioPlayManager;
	
	/**
	 * 单例获取 对象
	 */
	public static BCViewAct getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the back page is shown.
		this.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		instance=this;
		manager=Manager.getInstance();
		audioPlayManager=AudioPlayManager.getInstance();
		reader=manager.getReader();
	
		Book book=reader.getBook();
		page=(ImagePage) book.getBackPage();
		// Sets the orientation from the page's own direction and the book's setup before any view
		// is built.
		DisplayHelper.changeScreenOrientation(this,page.getScrDirection(),
				 book.getSetup().getScreenOrient());
     
		RelativeLayout relative=new RelativeLayout(this);
		if(page!=null){
			bcView = new ImagePageView(this,page,manager,null);
			// The page view gets refresh and beforeEnter before it is added to the layout, and
			// afterEnter only once it is attached.
			bcView.refresh(1);
			bcView.beforeEnter();
			relative.addView(bcView);
			bcView.afterEnter();
		}
		// Added second and filled to the parent, so this layout is drawn on top of the page view.
		RelativeLayout backlayout= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.bcback, null);
		android.widget.RelativeLayout.LayoutParams params_setlayout = new android.widget.RelativeLayout.LayoutParams(
		        android.widget.RelativeLayout.LayoutParams.FILL_PARENT, // 宽度
		        android.widget.RelativeLayout.LayoutParams.FILL_PARENT); // 高度
		    		
		relative.addView(backlayout, params_setlayout);	
		
		backlayout.findViewById(R.id.bcback_img_back).setOnClickListener(this);

		this.setContentView(relative);

		// Reports the move to the reader as the back-cover group at its first page.
		reader.onGroupChange(ChapterGroup.CHAPTERGROUP_ID_BACKCOVER);
		reader.onPageChange(0);
	}
	
	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {
				case R.id.bcback_img_back:
					audioPlayManager.playEffectSound(0);
					toFCViewAct();
					break;
			}
		
	}
	
	public boolean onKeyDown(int keycode, KeyEvent event) {
		  
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			toFCViewAct();
			// Replaces the zero-length transition that BaseActivity.finish set with the
			// hyperspace-quit pair.
			overridePendingTransition(R.anim.hyperspace_in,R.anim.hyperspace_out_back);
		    return true;
		 }
		// Other keys are reported as unhandled.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the page view has a touch listener, ACTION_UP ends the gesture at the raw screen
		// point and consumes the event. Any other action marks movement, adds the floating view on
		// the first move and redraws it at the point.
		ActivityTouchListener atl = bcView.getActivityTouchListener();
		if(atl!=null) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				int x=(int) event.getRawX();
				int y=(int) event.getRawY();
				atl.doUp(x, y, true);
				return true;
			}
			atl.setNoMove(false);
			if(!atl.getMovingState()) {
				atl.windownManagerAddView((int) event.getRawX(),(int) event.getRawY());
			}
			atl.DrawView((int) event.getRawX(),(int) event.getRawY());
		}
		// For non-UP events the result always comes from the page view, whether or not a listener
		// was present.
		return bcView.actOnTouch();
	}
	
	/**
	 * action 页面跳转
	 */
	public void performNavigateAction(int which, Object ...objects){
		switch (which){
			case 17:
				Intent intent = new Intent(this, ReadingAct.class);
				// The id is cast from the first vararg, so callers must pass an Integer as
				// objects[0]. This screen is finished before ReadingAct starts, and the slide pair
				// replaces the zero-length transitions set by the base overrides.
				intent.putExtra("com.lorvobex.park.PAGE_ID", (Integer) objects[0]);
				toFCViewAct();
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slidein_rtl,R.anim.slideout_rtl);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		AudioPlayManager.getInstance().startBgSound();
		// If the cover screen still exists, its page view gets afterLeave and
		// setMultIntelStudyComplete is called each time this screen resumes.
		FCViewAct fcInstance = FCViewAct.getInstance();
		if(fcInstance!=null){
			fcInstance.getFcView().afterLeave();
			fcInstance.setMultIntelStudyComplete();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the background sound that onResume restarted.
		AudioPlayManager.getInstance().pauseBgSound();
	}
	
	@Override
	public String getTongjiPageName() {
		return "故事书-阅读封底";
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this screen, so a newer instance
		// is not lost.
		if(instance==this)
			instance=null;
		bcView.afterLeave();
		bcView=null;
		super.onDestroy();
	}
	
	public void toFCViewAct(){
		bcView.beforeLeave();
		if(FCViewAct.getInstance()!=null)
			FCViewAct.getInstance().beforeBackFcView();
		// Cleared before finish so getInstance returns null from here on.
		instance=null;
		finish();
	}	
}
