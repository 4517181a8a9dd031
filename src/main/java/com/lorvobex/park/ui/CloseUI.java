/*
 * Builds a full-screen dimmed overlay holding a centred confirmation dialog: a title, a divider
 * line, a message, and a row of up to three equal-width buttons, all sized by multiplying the base
 * pixel constants by uiScale. setup() creates the overlay and adds it to a RelativeLayout so that
 * it covers the parent. show() and hide() switch its visibility. onClick routes every tap by view
 * id: the two action buttons call the Callback, taps inside the dialog do nothing, and anything
 * else, such as the dim background or the cancel button, hides the overlay.
 */
package com.lorvobex.park.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.migu.R;

/**
 * Each text size and height below is a base pixel value that gets multiplied by uiScale.
 */
public class CloseUI  extends RelativeLayout implements View.OnClickListener{
	private float uiScale;
	private Callback callback;
	
	private TextView quiteView;
	
	private static final int BASE_CONTENT_HEIGHT = 270;
	private static final int BASE_WIDTH = 648;
	private static final int BASE_TITLE_HEIGHT = 105;
    private static final int BASE_TITLE_LINE_HEIGHT = 6;
    private static final int BASE_ITEM_HEIGHT = 105;
	
	private static final int BASE_TITLE_TEXTSIZE = 45;
    private static final int BASE_ITEM_TEXTSIZE = 35;
	
	private static final int COLOR_TITLE_LINE = 0xFF58C2E9;
    private static final int COLOR_TITLE_TEXT = 0xFF033A81;
    private static final int COLOR_ITEM_TEXT = 0xFF000000;
	
	
	/**
	 * uiScale must be assigned before getRealWidth() runs below, because the dialog width is
	 * computed from it.
	 */
	public CloseUI(Context context, float uiScale, Callback callback) {
		super(context);
		this.uiScale = uiScale;
		this.callback = callback;
		// Registering this as the click listener makes the semi-transparent backdrop clickable, so
		// it takes taps meant for views underneath, and a tap on it reaches the default branch of
		// onClick, which hides the overlay.
		setBackgroundColor(0x5A000000);
		setOnClickListener(this);
		
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setId(R.id.close_ui_content);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOnClickListener(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getRealWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(params);
        addView(contentLayout);
        
        
        int leftp = (int) (20 * uiScale);
        TextView titleView = new TextView(context);
        // The title reuses the content id, so a tap on the title lands in the no-op branch of
        // onClick and does not close the dialog.
        titleView.setId(R.id.close_ui_content);
        titleView.setPadding(leftp,0,0,0);
        titleView.setOnClickListener(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
        titleView.setTextColor(COLOR_TITLE_TEXT);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * uiScale)));
        titleView.setText("提示");
        contentLayout.addView(titleView);
        
        View titleLine = new View(context);
        titleLine.setBackgroundColor(COLOR_TITLE_LINE);
        int h = (int) (BASE_TITLE_LINE_HEIGHT * uiScale);
        // The divider never gets thinner than 3 px: with uiScale 0.4, 6 * 0.4 = 2.4 truncates to 2
        // and is raised to 3.
        if(h < 3)
            h = 3;
        titleLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
        contentLayout.addView(titleLine);
        
        TextView contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
        contentText.setTextColor(COLOR_ITEM_TEXT);
        contentText.setGravity(Gravity.CENTER);
        contentText.setText("真的要跟故事说再见吗？");
        contentText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (BASE_CONTENT_HEIGHT * uiScale)));
        contentLayout.addView(contentText);
        
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundColor(Color.LTGRAY);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The light-gray row background shows through this 2 px top padding and through the 2 px
        // left margins between buttons, which draws the divider lines without extra views.
        bottomLayout.setPadding(0, 2, 0, 0);
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(BASE_ITEM_HEIGHT * uiScale)));
        contentLayout.addView(bottomLayout);
        
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // With weight 1 on every button, the row width is split evenly among the visible buttons,
        // so when the hide button is GONE the other two share the row.
        llparams.weight = 1;
        StateListDrawable bg = new StateListDrawable();
        // The pressed state must be added before the empty state set, because the first matching
        // entry wins and an empty set matches every state.
        bg.addState(new int[]{android.R.attr.state_pressed},ParkUIUtils.getGradientDrawable(0, 0xFFFFFF, 0, 0xFFCCCCCC));
        bg.addState(new int[]{},ParkUIUtils.getGradientDrawable(0, 0xFFFFFF, 0, 0xFFFFFFFF));
        
        TextView quiteAndCloseAudioView = new TextView(context);
        quiteAndCloseAudioView.setId(R.id.close_ui_quiteandcloseaudio);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	quiteAndCloseAudioView.setBackground(bg);
        else
        	quiteAndCloseAudioView.setBackgroundDrawable(bg);
        quiteAndCloseAudioView.setOnClickListener(this);
        quiteAndCloseAudioView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ITEM_TEXTSIZE * uiScale);
        quiteAndCloseAudioView.setTextColor(COLOR_ITEM_TEXT);
        quiteAndCloseAudioView.setGravity(Gravity.CENTER);
        quiteAndCloseAudioView.setLayoutParams(llparams);
        quiteAndCloseAudioView.setText("确定");
        bottomLayout.addView(quiteAndCloseAudioView);
        
        LinearLayout.LayoutParams llparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        llparams1.weight = 1;
        llparams1.leftMargin = 2;
        // A fresh drawable is built for each button because a Drawable keeps the bounds and state
        // of only one view at a time.
        bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed},ParkUIUtils.getGradientDrawable(0, 0xFFFFFF, 0, 0xFFCCCCCC));
        bg.addState(new int[]{},ParkUIUtils.getGradientDrawable(0, 0xFFFFFF, 0, 0xFFFFFFFF));
        quiteView = new TextView(context);
        quiteView.setId(R.id.close_ui_quite);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	quiteView.setBackground(bg);
        else
        	quiteView.setBackgroundDrawable(bg);
        quiteView.setOnClickListener(this);
        quiteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ITEM_TEXTSIZE * uiScale);
        quiteView.setTextColor(COLOR_ITEM_TEXT);
        quiteView.setGravity(Gravity.CENTER);
        quiteView.setLayoutParams(llparams1);
        quiteView.setText("隐藏");
        bottomLayout.addView(quiteView);
        
        LinearLayout.LayoutParams llparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        llparams2.weight = 1;
        llparams2.leftMargin = 2;
        bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed},ParkUIUtils.getGradientDrawable(0, 0xFFFFFF, 0, 0xFFCCCCCC));
        bg.addState(new int[]{},ParkUIUtils.getGradientDrawable(0, 0xFFFFFF, 0, 0xFFFFFFFF));
        // This id is not handled in onClick, so a tap falls through to the default branch and only
        // hides the overlay.
        TextView cancle = new TextView(context);
        cancle.setId(R.id.close_ui_cancle);
        cancle.setOnClickListener(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	cancle.setBackground(bg);
        else
        	cancle.setBackgroundDrawable(bg);
        cancle.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ITEM_TEXTSIZE * uiScale);
        cancle.setTextColor(COLOR_ITEM_TEXT);
        cancle.setGravity(Gravity.CENTER);
        cancle.setLayoutParams(llparams2);
        cancle.setText("取消");
        bottomLayout.addView(cancle);
	}
	
	/**
	 * Fills the whole parent so that the dim backdrop covers it, then attaches the overlay to the
	 * parent.
	 */
	public static CloseUI setup(RelativeLayout parent, Context context,float uiScale,Callback callback){
		CloseUI ui = new CloseUI(context, uiScale, callback);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		ui.setLayoutParams(params);
		parent.addView(ui);
		return ui;
	}
	
	/**
	 * Adds 1 before truncating: for uiScale 0.5, 648 * 0.5 + 1 = 325, and for uiScale 0.333,
	 * 215.78 + 1 gives 216.
	 */
	public int getRealWidth(){
		return (int) (uiScale * BASE_WIDTH  + 1f);
	}
	
	/**
	 * The hide button is offered only while audio is playing, and the other two buttons always
	 * show.
	 */
	public void show(boolean isAudioPlaying){
		if(isAudioPlaying)
			quiteView.setVisibility(View.VISIBLE);
		else
			quiteView.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both action branches pass false for exitActivity, and which callback runs depends on
		// whether the hide button is currently visible.
		if(id == R.id.close_ui_quite){
			if(callback != null){
				if(quiteView.getVisibility() == View.VISIBLE)
					callback.quite(false);
				else
					callback.quiteAndCloseAudio(false);
			}
		}
		else if(id == R.id.close_ui_quiteandcloseaudio){
			if(callback != null)
				callback.quiteAndCloseAudio(false);
		}
		else if(id == R.id.close_ui_content){
			// clicks inside the dialog content do not close it
		}
		else
			setVisibility(View.GONE);
	}
	
	/**
	 * Implemented by the owner of the dialog, which decides what leaving means. The flag passed is
	 * whether the activity should exit.
	 */
	public interface Callback{
		void quite(boolean exitActivity);
		void quiteAndCloseAudio(boolean exitActivity);
	}

}
