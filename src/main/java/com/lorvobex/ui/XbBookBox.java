/*
 * Shows a single shared pop-up over a caller's layout: a dimmed full-screen mask holding a white
 * panel with a title, a close icon, a preview area and one action button. build creates the shared
 * instance and its views once, then attaches it to a layout. showExpertBox starts loading the
 * resource's info, labels the button from the shelf database and adds the mask. Loading callbacks
 * become handler messages that switch the preview area between loading text, a scrolling row of
 * preview images and a tap-to-retry failure row, and release detaches the mask and drops the
 * shared instance.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.lang.ref.WeakReference;

/**
 * 书籍信息浮窗
 */
public class XbBookBox implements View.OnClickListener,XBResourceInfo.XBResInfoListener{
	
	/**
	 * Shared across callers; created by the first build and set back to null only by release.
	 */
	private static XbBookBox instance;
	
	private static final int COLOR_OTHERTEXT = 0xff666666;

	/**
	 * View ids that onClick compares against to tell which view was tapped.
	 */
	public static final int ID_MSGBOX_BTN1 = 90001;
	public static final int ID_BACKVIEW = 90000;
	public static final int ID_FAILED = 90003;
	public static final int ID_CLOSE = 90004;


	private Context context;
	private RelativeLayout backMaskView;
	private XbLabelView btn1;
	private HorizontalScrollView imgScroll;
	private TextView loadingInfo;
	private TextView failedText;
	private LinearLayout failedView;
	private ImageView failedIcon;
	private ImageView close;
	private XbLabelView msgTitleView;
	private XbLabelView msgPanel;
	/**
	 * Set by showExpertBox when the shelf database holds a fully downloaded copy; decides whether
	 * the button opens the book directly.
	 */
	private boolean isLocalExist;

	//属性
	private boolean dismissOnOutside = true;
	/**
	 * When false, the back key is still consumed while the box shows, but the box stays open.
	 */
	private boolean dismissOnBackKey = true;
	private boolean isLandscape = false;
	/**
	 * Base sizes in design units; each is multiplied by uiScaleX or uiScale to get pixels.
	 */
	private static final int MSG_PANEL_WIDTH = 708;
	private static final int MSG_TITLE_HEIGHT = 75;
	private static final int BASE_IMG_WIDTH = 477;
	private static final int BASE_IMG_HEIGHT = 280;
	private static final int BASE_IMGSPACE_SIZE = 10;
	private static final int BASE_BTN_TEXTSIZE=40;
	private static final int BASE_BUTTON_HEIGHT = 80;
	private static final int BASE_BUTTON_WIDTH = 230;
	private static final int BASE_BUTTON_PADDING=18;
	private static final int BASE_CLOSE_SIZE=75;
	private static final int BASE_CLOSE_PADDING=13;
	private static final int BASE_FAILED_ICON_WIDTH=65;
	private static final int BASE_FAILED_ICON_HEIGHT=69;
	//数据
	private ViewGroup mainLayout;
	/**
	 * Scale factors and screen size are read once, in the constructor, from the Activity passed to
	 * the build that created the instance.
	 */
	private float uiScaleX;
	private float uiScale;
	/**
	 * Created with the instance, so its messages run on the looper of the thread that first called
	 * build.
	 */
	private UIHandler uiHandler = new UIHandler(this);
	private XBResourceInfo resInfo;
	private int panelWidth;
	private int screenWidth;
	private int screenHeight;
	private int titleHeight;
	private int btnHeight;
	private int btnWidth;
	private int btnPadding;

	public static XbBookBox build(ViewGroup layout,Activity act){
		return build(layout,act,false);
	}
	
	/**
	 * Reuses the existing instance if there is one; isLandscape is stored on every call, but the
	 * view geometry is computed only when setup first builds the views for this instance.
	 */
	public static XbBookBox build(ViewGroup layout,Activity act,boolean isLandscape){
		if(instance==null)instance = new XbBookBox(act);
		instance.isLandscape = isLandscape;
		instance.setup(layout,act);
		return instance;
	}
	
	/**
	 * Calling setup with both arguments null detaches the mask and sets the shared instance to
	 * null, so the next build constructs a new one.
	 */
	public static void release(){
		if(instance!=null)instance.setup(null, null);
	}
	
	private XbBookBox(Activity act){
		uiScaleX = Manager.getUiScaleX(act);
		uiScale=Manager.getUiScale(act);
		// Example: with uiScaleX 1.5 the panel is 1062 px wide and the button 345 by 120 px, each
		// rounded to the nearest pixel.
		panelWidth=Math.round(uiScaleX*MSG_PANEL_WIDTH);
		btnPadding=Math.round(uiScaleX*BASE_BUTTON_PADDING);
		btnHeight=Math.round(uiScaleX*BASE_BUTTON_HEIGHT);
		btnWidth=Math.round(uiScaleX*BASE_BUTTON_WIDTH);
		titleHeight=Math.round(uiScaleX*MSG_TITLE_HEIGHT);
		screenWidth = Manager.getScreenWidth(act);
		screenHeight = Manager.getScreenHeight(act);
	}
	
	/**
	 * A null layout detaches the box; a non-null layout builds the views on first use and records
	 * the layout, but does not add the mask, which showExpertBox does.
	 */
	private void setup(ViewGroup layout,Context act){
		if(layout==null){
			if(mainLayout!=null){
				mainLayout.removeView(backMaskView);
				mainLayout=null;
			}
			if(act==null)instance=null;
		}
		else{
			// All views are built with the application context, not the Activity.
			context = act.getApplicationContext();
			if(backMaskView==null){
				backMaskView = new RelativeLayout(context);
				// Taps on the dimmed area outside the panel reach onClick through this id.
				backMaskView.setOnClickListener(this);
				backMaskView.setBackgroundColor(0x80000000);
				backMaskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				backMaskView.setId(ID_BACKVIEW);
				
				msgPanel = new XbLabelView(context);
				msgPanel.holdTouchEvent=true;
				msgPanel.bgColor=Color.WHITE;
				msgPanel.roundCornerSize=10;
				backMaskView.addView(msgPanel);
				
				msgTitleView = new XbLabelView(context);;
				msgTitleView.textColor=0xff333333;
				msgTitleView.textSize=uiScaleX*BASE_BTN_TEXTSIZE;
				msgTitleView.textGravity=Gravity.CENTER;
				msgTitleView.setBorder(0xff333333, 2, 0, 0, 0, 1);
				backMaskView.addView(msgTitleView);

				close=new ImageView(context);
				close.setId(ID_CLOSE);
				close.setScaleType(ImageView.ScaleType.FIT_XY);
				close.setImageResource(R.drawable.close_top_right);
				close.setOnClickListener(this);
				backMaskView.addView(close);

				loadingInfo = new TextView(context);
				loadingInfo.setGravity(Gravity.CENTER);
				loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale*27);
				loadingInfo.setTextColor(COLOR_OTHERTEXT);
				backMaskView.addView(loadingInfo);
				
				imgScroll = new HorizontalScrollView(context);
				backMaskView.addView(imgScroll);
				
				failedView = new LinearLayout(context);
				failedView.setBackgroundColor(Color.WHITE);
				failedView.setOnClickListener(this);
				failedView.setId(ID_FAILED);
				failedView.setGravity(Gravity.CENTER);
				failedView.setOrientation(LinearLayout.HORIZONTAL);
				// Hidden until a failure message arrives.
				failedView.setVisibility(View.GONE);
				backMaskView.addView(failedView);
				
				failedIcon = new ImageView(context);
				failedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams((int)(BASE_FAILED_ICON_WIDTH*uiScale),(int)(BASE_FAILED_ICON_HEIGHT*uiScale));
				failedIcon.setLayoutParams(llP);
				failedIcon.setImageResource(R.drawable.net_failed_icon);
				failedView.addView(failedIcon);
				failedText = new TextView(context);
				failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale*27);
				failedText.setTextColor(COLOR_OTHERTEXT);
				llP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				failedText.setLayoutParams(llP);
				failedText.setText("资源加载失败，点击重新加载");
				failedView.addView(failedText);
				
				// Grey band behind the button; held only as a local because it is never touched
				// after layout.
				XbLabelView btnbg = new XbLabelView(context);
				btnbg.bgColor= 0xffeaeaea;
				backMaskView.addView(btnbg);

				btn1 = new XbLabelView(context);
				btn1.setId(ID_MSGBOX_BTN1);
				btn1.bgColor= 0xff3ca0ec;
				btn1.roundCornerSize=10;
				btn1.textGravity=Gravity.CENTER;
				btn1.textSize=BASE_BTN_TEXTSIZE*uiScaleX;
				btn1.textColor= Color.WHITE;
				btn1.setHilighted(0xffaaaaaa);
				backMaskView.addView(btn1);
				
				int contentHeight = (int) (BASE_IMG_HEIGHT*uiScale);
				// Panel height is title, content and button plus four paddings: with both scales
				// at 1, 75 + 280 + 80 + 4*18 = 507 px.
				int panelHeight =  btnPadding*4+contentHeight+btnHeight+titleHeight;

				int left,top;
				// In landscape, screenHeight is used for the horizontal centering and screenWidth
				// for the vertical one; in portrait with a 1080 px wide screen at scale 1, left =
				// (1080 - 708) / 2 = 186.
				if(isLandscape){
					left = Math.round((screenHeight-panelWidth)/2);
					top = Math.round((screenWidth-panelHeight)/2);
				}
				else{
					left = Math.round((screenWidth-panelWidth)/2);
					top = Math.round((screenHeight-panelHeight)/2);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panelWidth,panelHeight);
				params.leftMargin=left;
				params.topMargin=top;
				msgPanel.setLayoutParams(params);
				
				
				msgTitleView.text="故事书";
				msgTitleView.setVisibility(View.VISIBLE);
				params = new RelativeLayout.LayoutParams(panelWidth-btnPadding*2,titleHeight);
				params.leftMargin=left+btnPadding;
				params.topMargin=top;
				msgTitleView.setLayoutParams(params);
				msgTitleView.invalidate();
				
				int close_size = (int) (BASE_CLOSE_SIZE*uiScale);
				int close_padding = (int) (BASE_CLOSE_PADDING*uiScale);
				params = new RelativeLayout.LayoutParams(close_size,close_size);
				params.topMargin=top;
				// The close icon sits in the panel's top-right corner, overlapping the right end
				// of the title row.
				params.leftMargin=left+panelWidth-close_size;
				close.setPadding(close_padding,close_padding,close_padding,close_padding);
				close.setLayoutParams(params);
				
				// Below the title and one padding, the loading text, image scroller and failure
				// row share one rectangle; visibility decides which one shows.
				top+=titleHeight+btnPadding;
				params = new RelativeLayout.LayoutParams(panelWidth-2*btnPadding,contentHeight);
				params.leftMargin=left+btnPadding;
				params.topMargin=top;
				loadingInfo.setLayoutParams(params);
				params = new RelativeLayout.LayoutParams(panelWidth-2*btnPadding, contentHeight);
				params.leftMargin=left+btnPadding;
				params.topMargin=top;
				imgScroll.setLayoutParams(params);
				params = new RelativeLayout.LayoutParams(panelWidth-2*btnPadding, contentHeight);
				params.leftMargin=left+btnPadding;
				params.topMargin=top;
				top+=contentHeight;
				failedView.setLayoutParams(params);
				
				
				// The grey band starts one padding under the content and is the button height plus
				// a padding above and below, so its bottom meets the panel's bottom edge.
				top+=btnPadding;
				params = new RelativeLayout.LayoutParams(panelWidth,btnHeight+2*btnPadding);
				params.leftMargin=left;
				params.topMargin=top;
				btnbg.setLayoutParams(params);
				
				top+=btnPadding;
				// The button is centred on the screen rather than offset from the panel's left
				// edge.
				if(isLandscape)left = (screenHeight-btnWidth)/2;
				else left = (screenWidth-btnWidth)/2;
				btn1.text="继续阅读";
				params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
				params.leftMargin=left;
				params.topMargin=top;
				btn1.setLayoutParams(params);
				btn1.invalidate();
				btn1.setOnClickListener(this);
			}
			// Moving to another layout detaches the mask from the old one first, so it never has
			// two parents.
			if(!layout.equals(mainLayout)){
				if(mainLayout!=null)mainLayout.removeView(backMaskView);
				mainLayout=layout;
			}
		}
	}
	
	/**
	 * Does nothing until build has attached a layout; resInfo must be non-null, since its listener
	 * is set without a check.
	 */
	public void showExpertBox(XBResourceInfo resInfo){
		if(mainLayout!=null){
			this.resInfo=resInfo;
			resInfo.setListener(this);
			// Loading starts before the mask is added; the listener methods below update the
			// content area whenever results arrive.
			resInfo.loadInfo();
			
			XingBookShelfBean book = Manager.getInstance().getDatabaseHelper().findShelfBookInfoFromDb(resInfo.getOrid());
			if(book!=null&&book.isDownloadComplete()){
				isLocalExist=true;
				btn1.text="立即阅读";
			}else{
				isLocalExist=false;
				btn1.text="查看详情";
			}
			btn1.invalidate();
			// Adds the mask only when it is not already a child of mainLayout, so repeated calls
			// do not add it twice.
			if(!mainLayout.equals(backMaskView.getParent()))mainLayout.addView(backMaskView);
			
		}
	}
	
	
	public void dismiss(){
		if(mainLayout!=null)mainLayout.removeView(backMaskView);
	}
	
	public boolean isShowing(){
		return mainLayout!=null&&mainLayout.equals(backMaskView.getParent());
	}

	@Override
	public void onClick(View v) {
		// The button opens the downloaded book directly when the shelf copy is complete, otherwise
		// the resource's own activity, and then closes the box; the failure row retries the load.
		int id=v.getId();
		if(id==ID_BACKVIEW){
			if(dismissOnOutside)dismiss();
		}
		else if(id==ID_MSGBOX_BTN1){
			Context context = v.getContext();
			if(isLocalExist)OpenBookAct.startCurActivity(context, resInfo.getOrid(),true);
			else  XbResourceType.startResourceActivity(context, resInfo);
			dismiss();

		}else if(id==ID_FAILED){
			if(resInfo!=null)resInfo.loadInfo();
		}else if(id==ID_CLOSE){
			dismiss();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns true to consume back whenever the box is showing, even when dismissOnBackKey is
		// false; otherwise returns false and leaves the key to other handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&mainLayout!=null&&mainLayout.equals(backMaskView.getParent())){
			if(dismissOnBackKey)dismiss();
			return true;
		}
		return false;
	}
	
	/**
	 * These listener callbacks only post messages, so the view changes run on the handler's looper
	 * rather than on the calling thread.
	 */
	public void initSucceed() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSUCCEED);
	}

	public void initFailed(String message) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, message).sendToTarget();
	}


	public void startInit() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSTART);
	}
	
	/**
	 * Builds a fresh row on each call, with images numbered 1 through pviewImgNum, so zero leaves
	 * an empty row. At scale 1, three images make a row 3*477 + 2*10 = 1451 px wide inside a 672
	 * px scroller (708 - 2*18), so the row scrolls.
	 */
	private void initImages() {
		LinearLayout imgLayout = new LinearLayout(context);
		imgLayout.setOrientation(LinearLayout.HORIZONTAL);
		for(int i=1;i<=resInfo.pviewImgNum;i++){
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setBackgroundColor(0xffcccccc);
			ImageHelper.setImageWithCache(resInfo.getBookUrlContentImg(i), img, Color.WHITE, false, false, 0);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(BASE_IMG_WIDTH*uiScale),(int)(BASE_IMG_HEIGHT*uiScale));
			if(i>1)lp.leftMargin=(int)(BASE_IMGSPACE_SIZE*uiScale);
			img.setLayoutParams(lp);
			imgLayout.addView(img);
		}

		imgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(BASE_IMG_HEIGHT*uiScale)));
		// The old row is removed first, because a HorizontalScrollView accepts only one child.
		imgScroll.removeAllViews();
		imgScroll.addView(imgLayout);
	}

	/**
	 * Holds the box through a weak reference so pending messages do not keep it alive; messages
	 * that arrive after it is collected are ignored.
	 */
	private static class UIHandler extends Handler {

		static final int MSG_WHAT_INITSTART = 1;
		static final int MSG_WHAT_INITSUCCEED = 2;
		static final int MSG_WHAT_INITFAILED = 3;
		
		private WeakReference<XbBookBox> ref;
		
		UIHandler(XbBookBox v){
			ref = new WeakReference<XbBookBox>(v);
		}
		@Override
		public void handleMessage(Message msg) {
			XbBookBox v = ref.get();
			if(v!=null){
				switch(msg.what){
				case MSG_WHAT_INITSTART:
					v.failedView.setVisibility(View.GONE);
					v.imgScroll.setVisibility(View.GONE);
					v.loadingInfo.setVisibility(View.VISIBLE);
					v.loadingInfo.setText("正在加载···");
					break;
				case MSG_WHAT_INITSUCCEED:
					v.loadingInfo.setVisibility(View.GONE);
					v.imgScroll.setVisibility(View.VISIBLE);
					v.initImages();
					break;
				case MSG_WHAT_INITFAILED:
					v.loadingInfo.setVisibility(View.GONE);
					// Shows the text passed to initFailed, followed by the retry prompt.
					v.failedText.setText(msg.obj+"点击重新加载");
					v.failedView.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			}
		}
		
	}
}
