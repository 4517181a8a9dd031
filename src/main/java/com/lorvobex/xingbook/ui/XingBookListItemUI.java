/*
 * Builds and updates one list row for a XingBookBean: a fixed-height layout holding an icon with a
 * badge and progress overlay, name, brief, a recommend/intel line, an optional od number or
 * selection marker, and one option button whose label and action follow the download state. The
 * constructor creates every child view once, scaled by uiScale. setData binds a resource and then
 * either shows the selector (select mode) or calls updateViewForDown, which looks up the download
 * client's task for the book's orid and draws through onState. As a ViewDownloadListener the row
 * receives callbacks for every task id and ignores those for other books or arriving in select
 * mode. Completion is drawn after a delay through UIHandler, and clicks go to the Callback or the
 * download client.
 */
package com.lorvobex.xingbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.ui.ISelectInterface;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookStoreBean;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class XingBookListItemUI  extends RelativeLayout implements ViewDownloadListener, IXbResUI {
	/**
	 * Every BASE_ size is a base unit multiplied by uiScale and truncated to int pixels; with
	 * uiScale 0.5 the row is (int)(202 * 0.5) = 101 px tall and the option button is 59 by 31 px.
	 */
	private static final int BASE_HEIGHT = 202;
	private static final int BASE_BTN_WIDTH = 119;
	private static final int BASE_BTN_HEIGHT = 62;
	private static final int BASE_BTN_MARGINH = 26;
	private static final int BASE_ICON_SIZE = 150;
	private static final int BASE_INFO_LEFTMARGIN = 15;
	private static final int BASE_OD_WIDTH = 64;
	private static final int BASE_SELECTER_SIZE = 42;
	private static final int BASE_OD_TEXTSIZE = 40;
	private static final int BASE_XINGBOOKLISTBTN_RADIU = 20;
	private static final int BASE_STATE_WIDTH = 142;
	private static final int BASE_VIP_SIZE = 68;
	private static final int BASE_STAR_WIDTH = 29;
	private static final int BASE_STAR_HEIGHT = 28;
	private static final int BASE_RECOMMEND_WIDTH = 28;
	private static final int BASE_RECOMMEND_HEIGHT = 28;
	/**
	 * Text sizes are applied with COMPLEX_UNIT_PX, so 33.6 * uiScale is used as a raw pixel size
	 * with no further density or font scaling.
	 */
	private static final float BASE_NAME_TEXTSIZE = 33.6f;
	private static final float BASE_OPTIONBTN_TEXTSIZE = 28.8f;
	private static final float BASE_STATE_TEXTSIZE = 24f;
	private static final float BASE_BRIEF_TEXTSIZE = 28.8f;
	private static final float BASE_OTHER_TEXTSIZE = 25;
	private static final float BASE_RECOMMEND_MINWIDTH = 210;
	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final int COLOR_BRIEF_TEXTCOLOR = 0xff666666;
	private static final int COLOR_RECOMMEND_TEXTCOLOR = 0xff999999;
	private static final int COLOR_INTEL_TEXTCOLOR = 0xffff7937;
	private static final int COLOR_STATE_TEXTCOLOR = Color.WHITE;
	private static final int COLOR_OPTIONBTN_TEXTCOLOR = Color.WHITE;
	/**
	 * The green value is both the option button's text colour in every state shown here and the
	 * stroke colour passed for btnGreenFrame.
	 */
	private static final int COLOR_OPTIONBTN_TEXTCOLOR_GREEN = 0xff506fa5;
	private static final int COLOR_OPTIONBTN_TEXTCOLOR_YELLOW = 0xfffabc4d;
	private static final int COLOR_OPTIONBTN_TEXTCOLOR_GRAY = 0xff7c7c7c;
	private static final int COLOR_OD_TEXTCOLOR = 0xff58b2ff;

	/**
	 * Fixed at construction; nothing later recomputes the sizes, so all layout params built in
	 * this class use the same scale.
	 */
	private float uiScale;
	private Callback callback;
	/**
	 * Holds the row only through a WeakReference, so a delayed message queued by onState does not
	 * keep a discarded row alive; if the row is gone the message goes to the base handler and is
	 * dropped. It uses the looper of the thread that constructs the row.
	 */
	private static class UIHandler extends Handler {    
        private WeakReference<XingBookListItemUI> ref;  
        public UIHandler(XingBookListItemUI ui){  
        	ref = new WeakReference<XingBookListItemUI>(ui);  
        }    

        public static final int MSG_WHAT_DONEDOWNLOAD = 1;
        
        @SuppressLint("NewApi")
        @Override    
        public void handleMessage(Message msg){   
        	XingBookListItemUI ui = ref.get();
            if(ui == null){    
            	super.handleMessage(msg);
            	return;
            }   
            switch (msg.what) {    
            case MSG_WHAT_DONEDOWNLOAD:
            	// msg.obj is the orid captured when the delay was scheduled, so a row rebound to
            	// another book, or switched into select mode where the button must stay hidden,
            	// leaves its views alone.
            	if (ui.book == null || !msg.obj.equals(ui.book.getOrid())
            			|| (ui.selectInterface != null && ui.selectInterface.isSelectMode())) {
            		break;
            	}
            	// Draws the same result as the DOWNSTATE_DOWNLOADED branch of updateViewForDown
            	// and also swaps vipView to the local badge, matching what setData shows for a
            	// downloaded store book.
            	ui.stateView.setVisibility(GONE);
	    		ui.progressLayout.setVisibility(GONE);
        		ui.optionBtn.setText("打开");
        		ui.optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
        		ui.vipView.setBackgroundResource(R.drawable.park_book_local);
        		ui.vipView.setVisibility(VISIBLE);
        		// setBackground exists only from API 16 (JELLY_BEAN); older devices use
        		// setBackgroundDrawable, which is why the methods doing this carry
        		// @SuppressLint("NewApi").
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    				ui.optionBtn.setBackground(ui.btnGreenFrame);
	    		} else {
	    			ui.optionBtn.setBackgroundDrawable(ui.btnGreenFrame);
	    		}
	    		ui.optionBtn.setVisibility(VISIBLE);
            	break;
            }   
            super.handleMessage(msg);    
        }    
    }    
	/**
	 * Created by the field initializer, which runs before the constructor body, so it exists
	 * before any listener callback can schedule a message.
	 */
	private UIHandler uiHandler = new UIHandler(this);;
	/**
	 * Null until setData receives a XingBookBean and reset to null when it receives anything else;
	 * every listener callback compares its task id with this book's orid.
	 */
	private XingBookBean book;
	
	/**
	 * Fetched once in the constructor; onState, onProgress, onError and onCreateDownloadTask
	 * ignore a task id for which getShelfBookDownState returns -1.
	 */
	private DatabaseHelper helper;

	/**
	 * May stay null, in which case select mode never applies and the horizontal spacing computed
	 * in the constructor and setData changes.
	 */
	private ISelectInterface selectInterface = null;
	private View vipView;
	private View selectorView;
	private TextView odView;
	private ImageView iconView;
	private RelativeLayout progressLayout;
	private View progressView;
	private TextView stateView;
	private TextView nameView;
	private Button optionBtn;
	private TextView briefView;
	private LinearLayout otherLayout;
	private TextView recommendView;
	private TextView intelView;
	private View lineView;
	/**
	 * Built once at the end of the constructor and reused; the option button's background is
	 * switched between frames rather than recreated per update.
	 */
	private GradientDrawable btnGreenFrame;
	private GradientDrawable btnYellowFrame;
	private GradientDrawable btnGrayFrame;

	/**
	 * Builds the whole view tree once; setData later changes only text, visibility and the icon's
	 * layout params. si may be null.
	 */
	@SuppressLint("NewApi")
	public XingBookListItemUI(Context context, float uiScale, Callback callback, ISelectInterface si) {
		super(context);
		this.uiScale = uiScale;
		this.helper = Manager.getInstance().getDatabaseHelper();
		this.callback = callback;
		this.selectInterface = si;

		RelativeLayout contentLayout = new RelativeLayout(context);
		// Height is fixed at the scaled BASE_HEIGHT; the vertically centred children and the
		// bottom divider are placed inside it.
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(BASE_HEIGHT * uiScale));
		contentLayout.setLayoutParams(contentParams);
		addView(contentLayout);
		
		optionBtn = new Button(context);
		optionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before any book is bound do nothing.
				if (book == null) {
					return;
				}
				
				boolean isSelectMode = false;
				if (XingBookListItemUI.this.selectInterface != null) {
					isSelectMode = XingBookListItemUI.this.selectInterface.isSelectMode();
				}
				// In select mode the tap toggles selection through selectInterface and shows the
				// returned state on the selector, with no download action.
				if (isSelectMode) {
					if (XingBookListItemUI.this.selectInterface != null) {
						selectorView.setSelected(XingBookListItemUI.this.selectInterface.changeSelected(book.getOrid()));
					}
				} else {
					int state = book.getDownstate();
					
					// Every non-select tap first records a MobclickAgent event named
					// clickSearchDownload carrying the down state, orid and resource type.
					HashMap<String, String> map = new HashMap<String, String>();
			        map.put("downstate", String.valueOf(state));
			        map.put("orid", book.getOrid());
			        map.put("type", "" + book.getResType());
			        MobclickAgent.onEvent(context, "clickSearchDownload", map);
					
					// -1 opens the detail screen; not downloaded, paused or failed starts the
					// task; downloading pauses it; downloaded opens the book; any other value only
					// logs the event. No view changes here: the label is redrawn by onState and
					// the other listener callbacks.
					switch (state) {
					case -1:
						callback.openDetailAct(book);
						break;
					case XbResource.DOWNSTATE_UNDOWNLOAD:
					case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
					case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
						Manager.getInstance().getDownloadClient().start(book.getOrid());
						break;
					case XbResource.DOWNSTATE_DOWNLOADING:
						Manager.getInstance().getDownloadClient().pause(book.getOrid());
						break;
					case XbResource.DOWNSTATE_DOWNLOADED:
						callback.openBook(book);
						break;
					}
				}
			}
		});
		// The id is required because the click area and the info column are placed LEFT_OF this
		// button.
		optionBtn.setId(R.id.xingbookitemui_optionbtn);
		optionBtn.setPadding(0, 0, 0, 0);
		optionBtn.setGravity(Gravity.CENTER);
		optionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OPTIONBTN_TEXTSIZE * uiScale);
		LayoutParams params = new LayoutParams((int)(BASE_BTN_WIDTH * uiScale),
				(int)(BASE_BTN_HEIGHT * uiScale));
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = (int)(BASE_BTN_MARGINH * uiScale);
		optionBtn.setLayoutParams(params);
		contentLayout.addView(optionBtn);
		
		// sub is both the selector's left margin and the width of the od column: BASE_BTN_MARGINH
		// when a select interface exists, otherwise BASE_OD_WIDTH, so 26 or 64 px at uiScale 1.
		int sub = 0;
		
		if (selectInterface != null) {
			sub = (int)(BASE_BTN_MARGINH * uiScale);
		} else {
			sub = (int)(BASE_OD_WIDTH * uiScale);
		}
		
		selectorView = new View(context);
		selectorView.setId(R.id.xingbookitemui_selector);
		selectorView.setBackgroundResource(R.drawable.park_mydownload_selector_icon);
		
		int selectorSize = (int)(BASE_SELECTER_SIZE * uiScale);
		params = new LayoutParams(selectorSize, selectorSize);
		params.addRule(CENTER_VERTICAL);
		params.leftMargin = sub;
		selectorView.setLayoutParams(params);
		contentLayout.addView(selectorView);

		// Invisible tap target spanning from the row's left edge to 2 * BASE_BTN_MARGINH short of
		// the option button, so taps on the icon and text get their own handler while the button
		// keeps its own.
		View click = new View(context);
		click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelectMode = false;
				if (XingBookListItemUI.this.selectInterface != null) {
					isSelectMode = XingBookListItemUI.this.selectInterface.isSelectMode();
				}
				// Select mode toggles selection exactly like the option button; otherwise a
				// downloaded book opens directly and every other state, including -1, opens the
				// detail screen.
				if (isSelectMode) {
					if (XingBookListItemUI.this.selectInterface != null) {
						selectorView.setSelected(XingBookListItemUI.this.selectInterface.changeSelected(book.getOrid()));
					}
				} else if (book.getDownstate() == XbResource.DOWNSTATE_DOWNLOADED) {
					callback.openBook(book);
				} else {
					callback.openDetailAct(book);
				}
			}
		});
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(LEFT_OF, R.id.xingbookitemui_optionbtn);
		params.rightMargin = ((int)(BASE_BTN_MARGINH * uiScale)) * 2;
		click.setLayoutParams(params);
		contentLayout.addView(click);
		
		odView = new TextView(context);
		odView.setPadding(0, 0, 0, 0);
		odView.setTextColor(COLOR_OD_TEXTCOLOR);
		odView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OD_TEXTSIZE * uiScale);
		odView.setGravity(Gravity.CENTER);
		
		// The column is sub wide, e.g. 64 px at uiScale 1 without a select interface, with the
		// number centred in it.
		params = new LayoutParams(sub, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		params.addRule(RIGHT_OF, R.id.xingbookitemui_selector);
		odView.setLayoutParams(params);
		contentLayout.addView(odView);
		
		iconView = new ImageView(context);
		iconView.setId(R.id.xingbookitemui_iconview);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){   
			iconView.setBackground(ParkUIUtils.getXingbookIconBg(this.uiScale));
		} else {   
			iconView.setBackgroundDrawable(ParkUIUtils.getXingbookIconBg(this.uiScale));
		}  
		// Square icon; these params are only the initial placement, because setData replaces them
		// on every bind.
		int iconSize = (int)(BASE_ICON_SIZE * uiScale);
		params = new LayoutParams(iconSize, iconSize);
		params.addRule(CENTER_VERTICAL);
		params.addRule(RIGHT_OF, R.id.xingbookitemui_selector);
		params.leftMargin = sub;
		iconView.setLayoutParams(params);
		contentLayout.addView(iconView);
		
		vipView = new View(context);
		vipView.setBackgroundResource(R.drawable.park_book_vip);
		params = new LayoutParams((int)(BASE_VIP_SIZE * uiScale), (int)(BASE_VIP_SIZE * uiScale));
		// Pinned to the icon's top-right corner; setData picks between the vip and local badge
		// images.
		params.addRule(ALIGN_RIGHT, R.id.xingbookitemui_iconview);
		params.addRule(ALIGN_TOP, R.id.xingbookitemui_iconview);
		vipView.setLayoutParams(params);
		contentLayout.addView(vipView);
		
		
		// Anchored to the icon's bottom-left and clipping progressView; updateProgressView later
		// shrinks its height to cover only the part of the icon still to download.
		progressLayout = new RelativeLayout(context);
		params = new LayoutParams(iconSize, iconSize);
		params.addRule(ALIGN_BOTTOM, R.id.xingbookitemui_iconview);
		params.addRule(ALIGN_LEFT, R.id.xingbookitemui_iconview);
		progressLayout.setLayoutParams(params);
		contentLayout.addView(progressLayout);
		
		progressView = new View(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){   
			progressView.setBackground(ParkUIUtils.getXingbookIconProgressBg(this.uiScale));
		} else {   
			progressView.setBackgroundDrawable(ParkUIUtils.getXingbookIconProgressBg(this.uiScale));
		}
		
		params = new LayoutParams(iconSize, iconSize);
		params.addRule(ALIGN_PARENT_BOTTOM);
		progressView.setLayoutParams(params);
		progressLayout.addView(progressView);

		stateView = new TextView(context);
		stateView.setTextColor(COLOR_STATE_TEXTCOLOR);
		stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_STATE_TEXTSIZE * uiScale);
		stateView.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){   
			stateView.setBackground(ParkUIUtils.getXingbookIconStateBg(this.uiScale));
		} else {   
			stateView.setBackgroundDrawable(ParkUIUtils.getXingbookIconStateBg(this.uiScale));
		}
		
		// The label is 142 base units wide against a 150 icon, leaving (150 - 142) / 2 = 4 px on
		// each side at uiScale 1.
		params = new LayoutParams((int)(BASE_STATE_WIDTH * uiScale), LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_LEFT, R.id.xingbookitemui_iconview);
		// centre the state label horizontally over the icon
		params.leftMargin = (int)((BASE_ICON_SIZE - BASE_STATE_WIDTH) * uiScale / 2);
		stateView.setLayoutParams(params);
		contentLayout.addView(stateView);
		
		int margin = (int)(BASE_INFO_LEFTMARGIN * uiScale);
		
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		// The info column spans between icon and option button, so long names and briefs are
		// ellipsised before the button instead of running under it.
		params.addRule(RIGHT_OF, R.id.xingbookitemui_iconview);
		params.addRule(LEFT_OF, R.id.xingbookitemui_optionbtn);
		params.leftMargin = margin;
		infoLayout.setLayoutParams(params);
		contentLayout.addView(infoLayout);
		
		nameView = new TextView(context);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nameView.setLayoutParams(llparams);
		infoLayout.addView(nameView);

		margin = (int)(BASE_INFO_LEFTMARGIN * uiScale);
		
		briefView = new TextView(context);
		briefView.setSingleLine();
		briefView.setEllipsize(TextUtils.TruncateAt.END);
		briefView.setTextColor(COLOR_BRIEF_TEXTCOLOR);
		briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BRIEF_TEXTSIZE * uiScale);
		
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llparams.topMargin = margin;
		llparams.rightMargin = (int)(BASE_BTN_MARGINH * uiScale);
		briefView.setLayoutParams(llparams);
		infoLayout.addView(briefView);
		
		// Fixed 18 base units between the brief and the recommend/intel row.
		margin = (int)(18 * uiScale);
		otherLayout = new LinearLayout(context);
		otherLayout.setOrientation(LinearLayout.HORIZONTAL);
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llparams.topMargin = margin;
		otherLayout.setLayoutParams(llparams);
		infoLayout.addView(otherLayout);
		
		recommendView = new TextView(context);
		recommendView.setSingleLine();
		recommendView.setEllipsize(TextUtils.TruncateAt.END);
		recommendView.setTextColor(COLOR_RECOMMEND_TEXTCOLOR);
		recommendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OTHER_TEXTSIZE * uiScale);
		// The minimum width keeps the intel label at the same horizontal position in rows with
		// short recommend texts.
		recommendView.setMinWidth((int)(BASE_RECOMMEND_MINWIDTH * uiScale));
		
		llparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recommendView.setLayoutParams(llparams);
		otherLayout.addView(recommendView);
		
		intelView = new TextView(context);
		intelView.setSingleLine();
		intelView.setEllipsize(TextUtils.TruncateAt.END);
		intelView.setTextColor(COLOR_INTEL_TEXTCOLOR);
		intelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OTHER_TEXTSIZE * uiScale);
		
		llparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llparams.leftMargin = (int)(25 * uiScale);
		intelView.setLayoutParams(llparams);
		otherLayout.addView(intelView);
		
		lineView = new View(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(ALIGN_PARENT_BOTTOM);
		lineView.setBackgroundColor(0xffcccccc);
		lineView.setLayoutParams(params);
		contentLayout.addView(lineView);
		
		// setCompoundDrawables draws each drawable at its current bounds, so setBounds is required
		// or the icons would have no size.
		Drawable dwStar = context.getResources().getDrawable(R.drawable.park_xingbook_star);
		dwStar.setBounds(0, 0, (int)(BASE_STAR_WIDTH * uiScale),
				(int)(BASE_STAR_HEIGHT * uiScale));
		intelView.setCompoundDrawablePadding((int)(5 * uiScale));
		intelView.setCompoundDrawables(dwStar, null, null, null);
		
		Drawable dwRecommend = context.getResources().getDrawable(R.drawable.park_today_recommend_blue);
		dwRecommend.setBounds(0, 0, (int)(BASE_RECOMMEND_WIDTH * uiScale),
				(int)(BASE_RECOMMEND_HEIGHT * uiScale));
		recommendView.setCompoundDrawablePadding((int)(8 * uiScale));
		recommendView.setCompoundDrawables(dwRecommend, null, null, null);

		// The three frames differ only in the colour passed; each gets a corner radius of 20 base
		// units, 20 px at uiScale 1.
		btnGreenFrame = ParkUIUtils.getGradientDrawable(2,
				COLOR_OPTIONBTN_TEXTCOLOR_GREEN,
				(int)(BASE_XINGBOOKLISTBTN_RADIU * uiScale), 0x00ffffff);
		btnYellowFrame = ParkUIUtils.getGradientDrawable(2,
				COLOR_OPTIONBTN_TEXTCOLOR_YELLOW,
				(int)(BASE_XINGBOOKLISTBTN_RADIU * uiScale), 0x00ffffff);
		btnGrayFrame = ParkUIUtils.getGradientDrawable(2,
				COLOR_OPTIONBTN_TEXTCOLOR_GRAY,
				(int)(BASE_XINGBOOKLISTBTN_RADIU * uiScale), 0x00ffffff);
	}

	/**
	 * Redraws the download controls from the bound book: it hides state label, overlay and button,
	 * leaves them hidden in select mode, then prefers the download client's live task and falls
	 * back to the stored down state. It needs a bound book; setData and onDelete call it only
	 * after one is set.
	 */
	@SuppressLint("NewApi")
	public void updateViewForDown() {
		stateView.setVisibility(GONE);
		progressLayout.setVisibility(GONE);
		optionBtn.setVisibility(GONE);
		if (selectInterface != null && selectInterface.isSelectMode()) {
			return;
		}
		TaskItem taskItem = Manager.getInstance().getDownloadClient().getTask(book.getOrid());
		int state = book.getDownstate();
		// A live task decides the drawing unless the stored state is -1, which always shows the
		// download label.
		if (taskItem != null && state != -1) {
			onState(book.getOrid(), taskItem.getState());
		} else {
			switch (state) {
			case -1:
				optionBtn.setText("下载");
				optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionBtn.setBackground(btnGreenFrame);
				} else {
					optionBtn.setBackgroundDrawable(btnGreenFrame);
				}
				optionBtn.setVisibility(VISIBLE);
				break;
			// Stored states are translated into task states so onState draws them, e.g.
			// DOWNSTATE_DOWNLOAD_PAUSE becomes TASK_STATE_PAUSED. onState returns early when the
			// helper reports -1 for the orid, leaving the controls hidden.
			case XbResource.DOWNSTATE_UNDOWNLOAD:
			case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
				onState(book.getOrid(), TaskItem.TASK_STATE_PAUSED);
				break;
			case XbResource.DOWNSTATE_DOWNLOADING:
				onState(book.getOrid(), TaskItem.TASK_STATE_NEW);
				// A stored downloading state with no live task draws the waiting state and then
				// asks the client to start the download again.
				Manager.getInstance().getDownloadClient().start(book.getOrid());
				break;
			case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
				onState(book.getOrid(), TaskItem.TASK_STATE_ERROR);
				break;
			case XbResource.DOWNSTATE_DOWNLOADED:
				stateView.setVisibility(GONE);
				progressLayout.setVisibility(GONE);
				optionBtn.setText("打开");
				optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionBtn.setBackground(btnGreenFrame);
				} else {
					optionBtn.setBackgroundDrawable(btnGreenFrame);
				}
				optionBtn.setVisibility(VISIBLE);
				break;
			}
		}
	}

	/**
	 * The overlay covers the undownloaded top of the icon. progressLayout takes the remaining
	 * fraction of the height, bottom-aligned with the icon, while progressView keeps full icon
	 * size and is shifted up, so only its lower slice shows. At uiScale 1 and 30 percent: endScale
	 * = 150 * 70 / 100 = 105 and topMargin = 105 - 150 = -45.
	 */
	private void updateProgressView(int percent) {
		int iconSize = (int)(BASE_ICON_SIZE * uiScale);
		int endScale = (int)(BASE_ICON_SIZE * uiScale * (100 - percent) / 100);
		LayoutParams params = new LayoutParams(
				(int)(BASE_ICON_SIZE * uiScale), endScale);
		params.addRule(ALIGN_BOTTOM, R.id.xingbookitemui_iconview);
		params.addRule(ALIGN_LEFT, R.id.xingbookitemui_iconview);
		progressLayout.setLayoutParams(params);
		params = new LayoutParams(iconSize, iconSize);
		params.topMargin = endScale - iconSize;
		progressView.setLayoutParams(params);
		// Made visible here whatever the caller, so any progress update reveals the overlay that
		// setData and updateViewForDown hid.
		progressLayout.setVisibility(VISIBLE);
	}

	/**
	 * Called by the download client and directly by updateViewForDown. It is a no-op in select
	 * mode, for other books and for ids whose shelf state is -1. When a live task exists its own
	 * state and percent replace the argument, so the passed state only decides the drawing when no
	 * task is found.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onState(String taskId, int state) {
		if (selectInterface != null && selectInterface.isSelectMode()) {
			return;
		}
		if (taskId == null || book == null || !taskId.equals(book.getOrid()) ||
				helper.getShelfBookDownState(taskId) == -1) {
			return;
		}
		int percent = 0;
		TaskItem taskItem = Manager.getInstance().getDownloadClient().getTask(taskId);
		if (taskItem != null) {
			state = taskItem.getState();
			percent = taskItem.getPercent();
			
			// Label and overlay are shown only with a live task; without one the branches below
			// set text on views left hidden, though the button is shown and the waiting and
			// connecting branches reveal the overlay through updateProgressView.
			stateView.setVisibility(VISIBLE);
			progressLayout.setVisibility(VISIBLE);
		}
		// The bean's down state is updated before drawing; the option button's click handler reads
		// it back through getDownstate.
		book.setDownstateByTaskItemState(state);
		switch (state) {
		case TaskItem.TASK_STATE_NEW:
		case TaskItem.TASK_STATE_WAIT:
			updateProgressView(percent);
			stateView.setText("请稍等···");
			optionBtn.setText("暂停");
			optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
				optionBtn.setBackground(btnGreenFrame);
			} else {
				optionBtn.setBackgroundDrawable(btnGreenFrame);
			}
			optionBtn.setVisibility(VISIBLE);
			break;
		case TaskItem.TASK_STATE_PREPARE:
			updateProgressView(percent);
			stateView.setText(R.string.connecting);
			optionBtn.setText("暂停");
			optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
				optionBtn.setBackground(btnGreenFrame);
			} else {
				optionBtn.setBackgroundDrawable(btnGreenFrame);
			}
			optionBtn.setVisibility(VISIBLE);
			break;
		case TaskItem.TASK_STATE_RUNNING:
			// Running hands the label and overlay to onProgress, which repeats the same filters
			// and writes the percentage.
			onProgress(taskId, percent);
			optionBtn.setText("暂停");
			optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
				optionBtn.setBackground(btnGreenFrame);
			} else {
				optionBtn.setBackgroundDrawable(btnGreenFrame);
			}
			optionBtn.setVisibility(VISIBLE);
			break;
		case TaskItem.TASK_STATE_PAUSED:
			stateView.setText(R.string.download_pause);
			optionBtn.setText("继续");
			optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
				optionBtn.setBackground(btnGreenFrame);
			} else {
				optionBtn.setBackgroundDrawable(btnGreenFrame);
			}
			optionBtn.setVisibility(VISIBLE);
			break;
		// The option button is not touched in this branch, so it keeps its previous label, or
		// stays hidden, until the delayed handler message arrives.
		case TaskItem.TASK_STATE_DONE:
			stateView.setText(R.string.download_done);
			
			// The 800 ms delay keeps the "done" label visible briefly before the handler swaps in
			// the open button and the local badge. The message carries the book id, so a row
			// rebound to another book in the meantime ignores it.
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(UIHandler.MSG_WHAT_DONEDOWNLOAD, taskId), 800);
			
			break;
		// Any state not listed falls through to the retry presentation.
		case TaskItem.TASK_STATE_ERROR:
		default:
			stateView.setText(R.string.download_error);
			optionBtn.setText("重试");
			optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
				optionBtn.setBackground(btnGreenFrame);
			} else {
				optionBtn.setBackgroundDrawable(btnGreenFrame);
			}
			optionBtn.setVisibility(VISIBLE);
			break;
		}
	}

	/**
	 * Writes the percentage as text, e.g. 42 becomes "42%", shows the label and resizes the
	 * overlay; it applies the same filters as onState.
	 */
	@Override
	public void onProgress(String taskId, int percent) {
		if (selectInterface != null && selectInterface.isSelectMode()) {
			return;
		}
		if (taskId == null || book == null || !taskId.equals(book.getOrid()) ||
				helper.getShelfBookDownState(taskId) == -1) {
			return;
		}
		stateView.setText(percent+"%");
		stateView.setVisibility(View.VISIBLE);
		updateProgressView(percent);
	}

	/**
	 * Draws the same retry presentation as onState's error branch but ignores code, leaves the
	 * overlay's visibility and the book's stored state unchanged.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onError(String taskId, int code) {
		if (selectInterface != null && selectInterface.isSelectMode()) {
			return;
		}
		if (taskId == null || book == null || !taskId.equals(book.getOrid()) ||
				helper.getShelfBookDownState(taskId) == -1) {
			return;
		}
		stateView.setText(R.string.download_error);
		stateView.setVisibility(VISIBLE);
		optionBtn.setText("重试");
		optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
			optionBtn.setBackground(btnGreenFrame);
		} else {
			optionBtn.setBackgroundDrawable(btnGreenFrame);
		}
		optionBtn.setVisibility(VISIBLE);
	}

	/**
	 * List notifications need no per-row work.
	 */
	@Override
	public void onList() { }

	/**
	 * Unlike the other callbacks it skips the shelf-state check; it marks the book with
	 * TASK_STATE_DELETE and redraws everything through updateViewForDown.
	 */
	@Override
	public void onDelete(String taskId) {
		if (selectInterface != null && selectInterface.isSelectMode()) {
			return;
		}
		if (taskId == null || book == null || !taskId.equals(book.getOrid())) {
			return;
		}
		
		stateView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		book.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
		updateViewForDown();
	}

	/**
	 * Shows the waiting presentation as soon as a task is created for this book, without touching
	 * the overlay or the stored down state.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreateDownloadTask(String taskId) {
		if (selectInterface != null && selectInterface.isSelectMode()) {
			return;
		}
		if (taskId == null || book == null || !taskId.equals(book.getOrid()) ||
				helper.getShelfBookDownState(taskId) == -1) {
			return;
		}
		stateView.setText("请稍等···");
		stateView.setVisibility(VISIBLE);
		optionBtn.setText("暂停");
		optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
			optionBtn.setBackground(btnGreenFrame);
		} else {
			optionBtn.setBackgroundDrawable(btnGreenFrame);
		}
		optionBtn.setVisibility(VISIBLE);
	}


	/**
	 * The bound book's orid, or null when nothing is bound.
	 */
	public Object getXingbookId() {
		return book == null ? null : book.getOrid();
	}

	/**
	 * Falls back to XBRESTYPE_XINGBOOK while no book is bound.
	 */
	@Override
	public int getResType() {
		return book == null ? XbResourceType.XBRESTYPE_XINGBOOK : book.getResType();
	}

	/**
	 * Shows the divider and the other row and takes od from the item; a null item gets od 0, and
	 * the overload then hides the row.
	 */
	@Override
	public void setData(XbResource item, int resType, boolean isTopHidden) {
		setData(item, resType, isTopHidden, true, true, item == null ? 0 : item.getOd());
	}

	/**
	 * A null or non-XingBookBean item hides the whole row and clears book, so later listener
	 * callbacks ignore every task. Only a XingBookStoreBean drives the badge and the
	 * recommend/intel row; other beans hide both. Each variable view is reset here, so nothing
	 * from a previously bound book remains.
	 */
	public void setData(XbResource item, int resType, boolean isTopHidden,
			boolean showLine, boolean showOther, int od) {
		if (item == null || !(item instanceof XingBookBean)) {
			this.book = null;
			setVisibility(View.GONE);
			return;
		} else {
			this.book = (XingBookBean) item;
		}
		
		XingBookStoreBean storeBook;
		if (this.book instanceof XingBookStoreBean) {
			storeBook = (XingBookStoreBean) this.book;
		} else {
			storeBook = null;
		}

		setVisibility(View.VISIBLE);
		
		if (showLine) {
			lineView.setVisibility(View.VISIBLE);
		} else {
			lineView.setVisibility(View.GONE);
		}

		// For non-store beans this choice is overridden to GONE further down.
		if (showOther) {
			otherLayout.setVisibility(View.VISIBLE);
		} else {
			otherLayout.setVisibility(View.GONE);
		}

		ImageHelper.setImageWithCache(book.getThumbUrl(false),
				iconView, -1, true, true, 0);

		// A downloaded store book shows the local badge; otherwise the vip badge appears only when
		// isMember is true.
		if (storeBook != null) {
			if (storeBook.getDownstate() == XbResource.DOWNSTATE_DOWNLOADED) {
				vipView.setBackgroundResource(R.drawable.park_book_local);
				vipView.setVisibility(View.VISIBLE);
			} else {
				vipView.setBackgroundResource(R.drawable.park_book_vip);
				vipView.setVisibility(storeBook.isMember() ? VISIBLE : GONE);
			}
		} else {
			vipView.setVisibility(GONE);
		}
		
		stateView.setVisibility(GONE);
		progressLayout.setVisibility(GONE);
		nameView.setText(book.getName());
		briefView.setText(book.getBrief());
		
		if (storeBook != null) {
			// The label is the like-count string followed by the fixed suffix.
			recommendView.setText(storeBook.getLikeNumStr() + "推荐");
			String intel = storeBook.getFirstIntelName();
			// Null and empty intel names both hide the intel label and clear its text.
			if (intel != null && !"".equals(intel)) {
				intelView.setVisibility(VISIBLE);
				intelView.setText(intel);
			} else {
				intelView.setVisibility(GONE);
				intelView.setText(null);
			}
		} else {
			otherLayout.setVisibility(GONE);
		}
		
		// Default label and frame; outside select mode updateViewForDown then hides the button and
		// redraws it for the actual state.
		optionBtn.setText("下载");
		optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR_GREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   
			optionBtn.setBackground(btnGreenFrame);
		} else {
			optionBtn.setBackgroundDrawable(btnGreenFrame);
		}
		
		// Select mode hides the od number, state, overlay and button and shows the selector with
		// the selection already recorded for this orid; otherwise an od above 0 is shown and the
		// download controls are redrawn.
		if(selectInterface != null && selectInterface.isSelectMode()) {
			odView.setVisibility(GONE);
			stateView.setVisibility(GONE);
			progressLayout.setVisibility(GONE);
			optionBtn.setVisibility(GONE);
			selectorView.setVisibility(VISIBLE);
			selectorView.setSelected(selectInterface.isSelected(book.getOrid()));
		} else {
			if (od > 0) {
				odView.setText(String.valueOf(od));
				odView.setVisibility(View.VISIBLE);
			} else {
				odView.setVisibility(View.GONE);
			}
			selectorView.setVisibility(View.GONE);
			updateViewForDown();
		}
		
		// Rebuilt after the visibilities above are final because placement depends on them. With
		// neither selector nor od number visible the icon sits BASE_BTN_MARGINH from the left, 26
		// px at uiScale 1; with one visible it goes right of the selector when a select interface
		// exists, otherwise its margin widens to BASE_OD_WIDTH, 64 px, leaving room for the od
		// column.
		LayoutParams params = new LayoutParams((int)(BASE_ICON_SIZE * uiScale),
				(int)(BASE_ICON_SIZE * uiScale));
		params.addRule(CENTER_VERTICAL);
		params.leftMargin = (int)(BASE_BTN_MARGINH * uiScale);
		if (selectorView.getVisibility() == View.VISIBLE
				|| odView.getVisibility() == View.VISIBLE) {
			if (selectInterface != null) {
				params.addRule(RIGHT_OF, R.id.xingbookitemui_selector);
			} else {
				params.leftMargin = (int)(BASE_OD_WIDTH * uiScale);
			}
		}
		iconView.setLayoutParams(params);
	}

	/**
	 * Host actions: the click handlers above call openBook for downloaded books and openDetailAct
	 * for the detail screen.
	 */
	public interface Callback {
		public void openBook(XingBookBean book);
		public void down(XingBookBean book);
		public void openDetailAct(XingBookBean book);
	}
}
