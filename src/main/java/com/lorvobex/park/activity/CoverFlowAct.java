/*
 * Shows thumbnails of all book pages in a GalleryFlow as a picker and returns the choice through
 * setResult. It opens on the index passed in the "current" extra, keeps the selected page's name
 * in the title, and tracks the selection in itemSelected. Tapping the selected item returns its
 * index, or -1 if it is the page the screen opened on. The Back key and the back image return -1.
 */
package com.lorvobex.park.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallenix.xbook.page.BasePage;

import com.lorvobex.common.AudioPlayManager;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.adapter.PageThumbsAdapter;
import com.lorvobex.ui.GalleryFlow;

public class CoverFlowAct extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,View.OnTouchListener {

	private int itemSelected = 0;
	private int currentChapter;
	private BasePage[] pages;
	private TextView titleview;
	private AudioPlayManager audioPlayManager;
	
	@Override
	public String getTongjiPageName() {
		return "故事书-阅读目录";
	}

	@Override
	protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			setContentView(R.layout.coverflow);

			// The intent must carry extras; a missing "current" key reads as 0. The starting
			// selection and the reference chapter both come from this value.
			itemSelected=currentChapter =getIntent().getExtras().getInt("current");
			audioPlayManager=AudioPlayManager.getInstance();
			pages = Manager.getInstance().getReader().getBook().getPages();
						
			GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.gallery_flow);
			titleview=(TextView) findViewById(R.id.text_title);
			ImageView returnView=(ImageView) findViewById(R.id.btn_back);
			returnView.setOnTouchListener(this);
			
			PageThumbsAdapter pageadapter = new PageThumbsAdapter(this,pages);
			galleryFlow.setAdapter(pageadapter);
			galleryFlow.setOnItemClickListener(this);
			galleryFlow.setOnItemSelectedListener(this);
			galleryFlow.setSelection(currentChapter);
			
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View clickview, int pos,
			long row){
		// pos indexes the same pages array the adapter was built from.
		titleview.setText(pages[pos].getName());
		itemSelected=pos;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	@Override
	public void onItemClick(AdapterView<?> parent, View clickview, int pos, 
			long row) {
		audioPlayManager.playEffectSound(0);
		// Only a tap on the already-selected item confirms; a tap on any other item does nothing
		// here. Example: opened at 2, tapping selected item 5 returns 5 with a right-to-left
		// slide, and item 1 returns 1 with a left-to-right slide. Item 2 returns -1 with finish's
		// default of no animation.
		if(itemSelected==pos){
			setResult((currentChapter==pos)? -1 : pos);
			finish();
			if(pos>currentChapter)
			overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			else if (pos<currentChapter)
			overridePendingTransition(R.anim.slidein_ltr, R.anim.slideout_ltr);
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		  
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(-1);
			finish();
		    return true;
		 }
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dims the back image to alpha 100 while pressed, and any other action such as a move
		// keeps it dimmed. Release or cancel restores 255, but only ACTION_UP returns -1 and
		// closes. Returning true keeps the rest of the gesture coming to this listener.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			DisplayHelper.setImageAlpha(((ImageView)v),100);
			break;
		case MotionEvent.ACTION_UP :
			DisplayHelper.setImageAlpha(((ImageView)v),255);
			audioPlayManager.playEffectSound(0);
			setResult(-1);
			finish();
			break;
		case MotionEvent.ACTION_CANCEL :
			DisplayHelper.setImageAlpha(((ImageView)v),255);
			break;
		default:
		    DisplayHelper.setImageAlpha(((ImageView)v),100);
		}
		return true;
	}
}
