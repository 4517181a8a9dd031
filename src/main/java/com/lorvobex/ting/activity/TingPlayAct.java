/*
 * Hosts audio playback as a fixed bottom control fragment plus a detail area that shows either a
 * content page or a play list, switched by horizontal flings. Only one instance is kept in a
 * static field, and creating a new one finishes the previous one. Playback runs in a service
 * reached through action intents. TingRetriever holds the album and play state that the static
 * start methods and actFinish share. Leaving the screen stops the service unless it is playing.
 */
package com.lorvobex.ting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseFragmentActivity;
import com.lorvobex.ting.fragment.TingPlayBottomFragment;
import com.lorvobex.ting.fragment.TingPlayContentFragment;
import com.lorvobex.ting.fragment.TingPlayFlipFragment;
import com.lorvobex.ting.fragment.TingPlayListFragment;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ui.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TingPlayAct extends BaseFragmentActivity implements GestureDetector.OnGestureListener{

	private static TingPlayAct instance;
	public TitleBarView titleBar;
	
	CDPlayHandler cdPlayHandler =new CDPlayHandler(this);
	
	private View frameLayout;
	
	private GestureDetector gestureDetector;
	private TingPlayFlipFragment fragment;
	
	private boolean allowMotify=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (instance != null)
			instance.finish();
		instance = this;
		setContentView(R.layout.ting_layout_play);
		
		titleBar=new TitleBarView(this,new TitleBarView.TitleBarListener(){
			@Override
			public void onTitleBarClicked(int pos) {
				if (pos==0){//返回
					MobclickAgent.onEvent(TingPlayAct.this, "clickMusicPlayBack");
					actFinish();
				}
			}
		});
		titleBar.title="";
		titleBar.optionSelectMode=false;
		// The bar is laid out by hand to full screen width, and its container's height is then set
		// to match the bar.
		titleBar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		((RelativeLayout)findViewById(R.id.ting_play_rl_title)).addView(titleBar);
		((RelativeLayout)findViewById(R.id.ting_play_rl_title)).getLayoutParams().height=TitleBarView.height;
		
	    initView();
	    
	    gestureDetector = new GestureDetector(this,this);
	    
	    FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.ting_play_bottom_playctrl_fragment, new TingPlayBottomFragment()).commit();
		
		attachFragment(1);
	}
	
	// 1: 播放内容页, 2: 播放列表页
	private void attachFragment(int type){
		// Any type other than 1 or 2 changes nothing and leaves the fragment field as it was.
		if (type==1){
			fragment=new TingPlayContentFragment();
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ting_play_detail_FrameLayout,fragment).commit();
		}else if (type==2){
			fragment=new TingPlayListFragment();
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ting_play_detail_FrameLayout,fragment).commit();
		}
	}

	

	@Override
	protected void onStop() {
	
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The field is cleared only when it still points to this activity, so an older instance's
		// late destroy does not clear a newer one that replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理手机上的返回键
		boolean isFinished = false;
		// Back is always consumed, so the framework's default finish does not run; actFinish
		// decides whether the service is stopped first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			actFinish();
			isFinished = true;
		} else {
			isFinished = super.onKeyDown(keyCode, event);
		}
		return isFinished;
	}

	private void initView() {
		frameLayout=findViewById(R.id.ting_play_detail_FrameLayout);
	}
	
	private void actFinish(){
		// While playing, the service keeps playing after the screen closes; otherwise a STOP
		// action is sent before finishing.
		if (TingRetriever.getInstance(this).mState==MusicService.State.Playing){
			finish(); 	
		}else{
			Intent intent = new Intent("com.lorvobex.migu.musicservice.action.STOP");
			intent.setPackage(getPackageName());
			startService(intent);
			finish();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector before the children see it, so flings are caught even
		// over views that consume touches; the detector's result is ignored and dispatch continues
		// normally.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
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
		boolean isConsumed=false;
		try{
			int type=-1;
			// A fling is ignored if it moves more than 250px vertically, or if it starts or ends
			// within 15px of the detail area's height. Otherwise it counts as horizontal when it
			// travels more than half of TOUCH_RULE_LANDSCAPE[6] at over 200 px/s. For example, a
			// move from x=600 to x=100 is a left fling if 500 exceeds that half, and the current
			// fragment then returns the page type to show.
			if ((Math.abs(e1.getY() - e2.getY()) > 250)|| (e1.getY() > frameLayout.getHeight()-15) // 距离底部边框15个像素不响应
					||(e2.getY() > frameLayout.getHeight()-15)) {
			} else {
				if (e1.getX() - e2.getX() > DisplayHelper.TOUCH_RULE_LANDSCAPE[6]/2&& Math.abs(velocityX) > 200){ // 向左滑动
					type=fragment.checkLeftFlip();
				}else if (e2.getX() - e1.getX() > DisplayHelper.TOUCH_RULE_LANDSCAPE[6]/2 && Math.abs(velocityX) > 200){
					type=fragment.checkRightFlip();
				}
				
				if(type>0){
					attachFragment(type);
				}
				// The gesture is reported as consumed whenever it passes the vertical filter, even
				// if no page change follows; an exception yields false.
				isConsumed=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isConsumed;
	}
	
	public static void startPlay(AudioAlbum album, int pos, Context context,boolean isFinish , boolean needStartActivity ){
		TingRetriever rt=TingRetriever.getInstance(context);
    	// The album replaces the retriever's list before the service is told to select index pos
    	// within it.
    	rt.setmItems(album);
    	Intent intent = new Intent("com.lorvobex.migu.musicservice.action.ACTION_SELECTED");
        intent.putExtra("index", pos);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        if(needStartActivity){
        	Intent _intent = new Intent(context, TingPlayAct.class);
        	if (!(context instanceof Activity)) {
        		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	}
        	context.startActivity(_intent);
	}
        if(isFinish&&context instanceof Activity)((Activity) context).finish();
}
	
	public static void startInsetAudio(AudioAlbum album, int pos, Context context,boolean isFinish , boolean needStartActivity){
        boolean sameContent=true;
        TingRetriever rt=TingRetriever.getInstance(context);
        // The album counts as the one already loaded only if its id, its size and every item's
        // orid match in order; a null album id in the retriever always means a reload.
        if(rt.albumId==null||!rt.albumId.equals(album.getOrid())||rt.getCount()!=album.getItems().size())sameContent=false;
        else{
            ArrayList<Object> items=album.getItems();
            ArrayList<Object> items_rt=rt.getAlbum().getItems();
            for(int i=0;i<rt.getCount();i++){
                if(!((XbResource)items_rt.get(i)).getOrid().equals(((XbResource)items.get(i)).getOrid())){
                    sameContent=false;
                }
            }
        }
        
        Intent intent=null;
        // A different album is loaded and pos is selected in it. The same album at another index
        // is just selected. The same album at the current index sends PLAY instead of a selection.
        if(!sameContent){
        	rt.setmItems(album);
        	intent = new Intent("com.lorvobex.migu.musicservice.action.ACTION_SELECTED");
            intent.putExtra("index", pos);
        }else if(pos!=rt.getCurrentIndex()){
            intent = new Intent("com.lorvobex.migu.musicservice.action.ACTION_SELECTED");
            intent.putExtra("index", pos);
        }else{
            intent = new Intent("com.lorvobex.migu.musicservice.action.PLAY");
        }
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        if(needStartActivity){
            Intent _intent = new Intent(context, TingPlayAct.class);
            if (!(context instanceof Activity)) {
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(_intent);
        }
        if(isFinish&&context instanceof Activity&&context instanceof Activity)((Activity) context).finish();
    }
	
	/**
	 * Holds the activity weakly, so pending messages do not keep it alive; a message that arrives
	 * after the activity is collected is dropped.
	 */
	private  static class CDPlayHandler extends Handler{
		WeakReference<TingPlayAct> ref =null;
		CDPlayHandler(TingPlayAct act){
			 ref=new WeakReference<TingPlayAct>(act);
		}
		
		protected static final int WHAT_SHOW_TOAST = 0;

		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TingPlayAct act=ref.get();
			if (act != null) {
				switch (msg.what) {
				case WHAT_SHOW_TOAST:
					// msg.obj, when present, is the toast text; otherwise arg2 is a string
					// resource id. arg1 is passed as the toast duration.
					Toast.makeText(act,	msg.obj == null ? act.getResources().getString(msg.arg2)
							: (String) msg.obj, msg.arg1).show();
					break;
				default:
					break;
				}
			}
		}

	}
	
	public void setTitle(String title,boolean isMust,boolean allowMotify ){
		// The title changes when allowed or forced. The allowMotify passed in then decides whether
		// later unforced calls may change it.
		if(this.allowMotify||isMust){
			this.allowMotify=allowMotify;
			titleBar.setTitle(title);	
		}
	}
	
	@Override
	public String getTongjiPageName() {
		return "音频播放";
	}
}
