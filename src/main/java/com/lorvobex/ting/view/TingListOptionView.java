/*
 * A full-screen overlay that starts hidden and shows a white panel at the bottom. The panel holds
 * a title and up to four option rows: download, collect, related books and delete, chosen by flags
 * at construction. showView sets the title, the target item and each row's enabled or selected
 * state, then makes the overlay visible. A click on a row calls the matching OptionClickListener
 * method with that item and hides the overlay, and a click on the backdrop hides it without a
 * callback. Margins, paddings and icon sizes pass through getScaleSize with the activity's UI
 * scale.
 */
package com.lorvobex.ting.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;

public class TingListOptionView extends LinearLayout implements View.OnClickListener{
	// 常量数值
	public int title_TextSize=36;
	/**
	 * These sizes are base pixel values scaled by getScaleSize; title_TextSize and option_TextSzie
	 * are replaced in the constructor with resource-based pixel sizes that are not scaled again.
	 */
	public int title_leftright=30;
	public int option_TextSzie=30;	
	public int option_iconSize=55;
	public int option_top=20;
	public int option_right=20;
	public int option_bottom=20;
	public int option_left=20;
	public int option_textleft=20;
	public int title_color=0x9C9C9C9C;
	public int line_color=0x22000000;
	public int line_h=1;
	// 常量值
	private int bg=0x33000000;
	/**
	 * The backdrop is translucent black and the panel holding the title and rows is opaque white.
	 */
	private int contentBg=0xFFFFFFFF;
	private Context context;
	/**
	 * The target passed to showView, handed back unchanged to each listener callback.
	 */
	private Object item;
	private OptionClickListener listener;
	private TextView title;
	private LinearLayout option_down,option_collect,option_linkBook,option_del;	
	public float uiScale;
	private LinearLayout contentView;
	
	public TingListOptionView(Activity act,boolean down,boolean collect,boolean linkbook,boolean del){
		super(act.getApplicationContext());
		this.context=act.getApplicationContext();
		title_TextSize=context.getResources().getDimensionPixelSize(R.dimen.ting_item_album_cdlist_name_textsize);
		// Option text is nine tenths of the title size with integer division, e.g. a 40 px title
		// gives 36 px options.
		option_TextSzie=title_TextSize*9/10;
		uiScale=Manager.getUiScale(act);

		setBackgroundColor(bg);
		setOrientation(LinearLayout.VERTICAL);
		// The overlay fills its parent, and bottom gravity pushes the wrap-height panel to the
		// bottom edge.
		setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		setVisibility(View.GONE);
		setGravity(Gravity.BOTTOM);
		
//--------------------------------------------------------------	
		contentView=new LinearLayout(context);
		// contentView is the panel; the title, separators and rows are all added to it in order.
		contentView.setBackgroundColor(contentBg);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		addView(contentView);
		
//--------------------------------------------------------------
		initView(down,collect,linkbook,del);
		// initListener installs a do-nothing listener, so a click before setListener is called
		// does not hit a null listener.
		initListener();
	}

	private void initView(boolean down,boolean collect,boolean linkbook,boolean del){
		title=new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_TextSize);
		title.setTextColor(context.getResources().getColorStateList(R.color.ting_list_option_textcolor));
		LayoutParams textParams=new LayoutParams(-2, -2);
		textParams.setMargins(getScaleSize(title_leftright), getScaleSize(option_top), getScaleSize(title_leftright), getScaleSize(option_bottom));
		textParams.gravity=Gravity.CENTER;
		title.setLayoutParams(textParams);
		contentView.addView(title);

		// Rows always appear in the order download, collect, related books, delete; a row whose
		// flag is false stays null and is skipped by the later helpers.
		if(down){
			option_down=addOptionView(1);
		}
			
		if(collect){
			option_collect=addOptionView(2);
			
		}
		if(linkbook){
			option_linkBook=addOptionView(3);	
		}

		if(del){
			option_del=addOptionView(4);
		}
	}

	/**
	 * Adds a one-line separator and then a horizontal row of icon plus label. Types 1 to 4 pick
	 * the icon and text; any other type keeps the default icon and a null label. The returned row
	 * is the click target that onClick compares against.
	 */
	private LinearLayout addOptionView(int type){
		// 分隔线
		int icon=R.drawable.icon;
		String text=null;
		
		TextView line=new TextView(context);
		line.setLayoutParams(new LayoutParams(-1, getScaleSize(line_h)));
		line.setBackgroundColor(line_color);
		contentView.addView(line);
		
		// 实际内容
		LinearLayout v=new LinearLayout(context);
		v.setOrientation(LinearLayout.HORIZONTAL);
		v.setGravity(Gravity.CENTER_VERTICAL);
		v.setPadding(getScaleSize(option_left), getScaleSize(option_top), getScaleSize(option_right), getScaleSize(option_bottom));
		v.setLayoutParams(new LayoutParams(-1, -2));
		contentView.addView(v);
		
		ImageView iv=new ImageView(context);
		iv.setLayoutParams(new LayoutParams(getScaleSize(option_iconSize), getScaleSize(option_iconSize)));
		iv.setScaleType(ScaleType.FIT_XY);
		
		TextView tv=new TextView(context);
		tv.setTextColor(context.getResources().getColorStateList(R.color.ting_list_option_textcolor));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, option_TextSzie);
		LayoutParams textParams=new LayoutParams(-2, -2);
		textParams.setMargins(getScaleSize(option_textleft), 0, 0, 0);
		textParams.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(textParams);
			
		switch(type){
		case 1:
			icon=R.drawable.ting_option_download_selector;
			text="下载";
			break;
		case 2:
			icon=R.drawable.ting_option_collect_selector;
			text="收藏";
			break;
		case 3:
			icon=R.drawable.ting_option_book_selector;
			text="相关故事书";
			break;
		case 4:
			icon=R.drawable.ting_option_delete_selector;
			text="删除";
			break;
		}
		iv.setImageResource(icon);
		tv.setText(text);
		
		v.addView(iv);
		// The icon is child 0 and the label is child 1; showView relies on this index to change
		// the collect label.
		v.addView(tv);
		
		v.setOnClickListener(this);
		return v;
	}
		
	private void initListener(){
		// Clicks on the backdrop itself reach onClick with v equal to this.
		setOnClickListener(this);
		
		listener=new OptionClickListener() {
			@Override
			public void onLinkBookClick(View v, Object item) {
			}
			
			@Override
			public void onDownClick(View v, Object item) {
			}
			
			@Override
			public void onDelClick(View v, Object item) {
			}
			
			@Override
			public void onCollectClick(View v, Object item) {
			}
		};
	}

	public void setListener(OptionClickListener listener) {
		this.listener = listener;
	}

	/**
	 * A click on a row fires its callback and then hides the overlay. A backdrop click only hides
	 * it. Any other view returns early and the overlay stays visible.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(option_collect)){
			listener.onCollectClick(v, item);
		}else if(v.equals(option_del)){
			listener.onDelClick(v, item);	
		}else if(v.equals(option_down)){
			listener.onDownClick(v, item);
		}else if(v.equals(option_linkBook)){
			listener.onLinkBookClick(v, item);
		}else if(v.equals(this)){
			
		}else{
			return ;
		}
		setVisibility(View.GONE);
	}

	/**
	 * The flag order here is down, del, collect, linkbook, unlike the constructor. The collect
	 * flag sets the row's selected state, not enabled. True selects the row and shows the first
	 * label, and false clears the selection and shows the second label.
	 */
	public void showView(String title,Object target,boolean down,boolean del,boolean collect,boolean linkbook){
		this.title.setText(title);
		this.item=target;
	
		setupSelected(option_collect, collect);
		setupEnable(option_del, del);		
		setupEnable(option_down, down);		
		setupEnable(option_linkBook, linkbook);
		
		if(option_collect!=null){
			if(collect){
				((TextView)option_collect.getChildAt(1)).setText("收藏");
			}else{
				((TextView)option_collect.getChildAt(1)).setText("取消收藏");
			}
		}
		
		setVisibility(View.VISIBLE);	
	}
	
	public void showView(String title,Object target){
		// Shows the overlay with every existing row enabled and the collect row selected.
		showView(title, target, true, true, true, true);	
	}
	
	public interface OptionClickListener{
		public void onDownClick(View v,Object item);
		public void onCollectClick(View v,Object item);
		public void onDelClick(View v,Object item);
		public void onLinkBookClick(View v,Object item);
	}
	
	/**
	 * Changes state only when it differs from the current one, and copies it to the icon and label
	 * so their selectors follow the row; a null row is ignored.
	 */
	private void setupEnable(LinearLayout v,boolean b){
		if(v!=null){
			if(b){
				if(!v.isEnabled()){
					v.setEnabled(true);
					for(int i=0;i<v.getChildCount();i++){
						v.getChildAt(i).setEnabled(true);
					}
				}	
			}else{
				if(v.isEnabled()){
					v.setEnabled(false);
					for(int i=0;i<v.getChildCount();i++){
						v.getChildAt(i).setEnabled(false);
					}
				}
			}
		}	
	}
	
	/**
	 * Same pattern as setupEnable, but for the selected state used by the collect row.
	 */
	private void setupSelected(LinearLayout v,boolean b){
		if(v!=null){
			if(b){
				if(!v.isSelected()){
					v.setSelected(true);
					for(int i=0;i<v.getChildCount();i++){
						v.getChildAt(i).setSelected(true);
					}
				}	
			}else{
				if(v.isSelected()){
					v.setSelected(false);
					for(int i=0;i<v.getChildCount();i++){
						v.getChildAt(i).setSelected(false);
					}
				}
			}
		}	
	}
		
	/**
	 * Rounds half up for positive sizes, e.g. 20 at scale 0.75 gives 15. A nonzero size that would
	 * round to 0 is kept at 1 or -1: a 1 px separator at scale 0.4 gives (int)0.9 = 0, which
	 * becomes 1, so the line does not vanish.
	 */
	private int getScaleSize(int size) {
		int scaled=(int)(size*this.uiScale+0.5f);
		if(scaled==0){
			if(size==0)
				scaled=0;
			else if(size>0)
				scaled=1;
			else
				scaled=-1;
		}
		
		return scaled;
	}
}
