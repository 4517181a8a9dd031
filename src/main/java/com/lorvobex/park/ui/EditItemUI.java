/*
 * Draws a horizontal bar that stacks two layers in the same top-left slot of a RelativeLayout. One
 * layer shows the play-cycle mode as an icon plus a name, both read from TingRetriever. The other,
 * optional edit layer holds select-all, delete, edit and cancel buttons. refresh() pulls the state
 * from ISelectInterface and sets which layer and which buttons show, with what enabled and
 * selected states. onClick changes local visibility in response to taps and passes them on to
 * ISelectInterface, to Callback, or to TingRetriever to advance the cycle mode. Because onClick
 * reads the selected flag of the select-all button, refresh() has to run after the selection
 * changes.
 */
package com.lorvobex.park.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.migu.R;
import com.lorvobex.ting.play.TingRetriever;

public class EditItemUI extends RelativeLayout implements View.OnClickListener{
	private ISelectInterface selectInterface;
	private Callback callback;
	
	private LinearLayout cycleLayout;
	private ImageView iconView;
	private TextView nameView;
	
	private RelativeLayout editLayout;
	private TextView allSelectView;
	private TextView deleteView;
	private TextView editView;
	private TextView cancleView;
	
	/**
	 * Base sizes are pixel values that get multiplied by uiScale. BASE_HEIGHT is the height of the
	 * bar and of both layers.
	 */
	private static final int BASE_HEIGHT = 66;
	private static final int BASE_ICON_WIDTH = 41;
	private static final int BASE_ICON_HEIGHT = 30;
	private static final int BASE_LEFT = 34;
	private static final int BASE_NAME_PADDINGLEFT = 15;
	private static final int BASE_TEXTBTN_PADDINGH = 28;
	
	private static final int BASE_EDIT_HEIGHT = 39;
	private static final int BASE_EDIT_WIDTH = 42;
	
	private static final int BASE_TEXTSIZE = 32;
	private static final int BASE_SPLITLINE_HEIGHT = 50;
	
	private static final int COLOR_BGCOLOR = 0xFFF7F7F7;
	private static final int COLOR_TEXTCOLOR = 0xFF666666;
	private static final int COLOR_DISABLE_TEXTCOLOR = 0xFFCCCCCC;
	
	/**
	 * Remembered by refresh() so that the cancel handler knows whether to bring the cycle layer
	 * back.
	 */
	private boolean canShowCycle = false;
	

	public EditItemUI(Context context,float uiScale,ISelectInterface selectInterface,boolean hasEdit) {
		this(context, uiScale, selectInterface, hasEdit,null);
	}
	
	/**
	 * The cycle layer is added first, so the optional edit layer sits above it in the same area,
	 * and refresh() hides whichever of the two overlapping parts should not show.
	 */
	public EditItemUI(Context context,float uiScale,ISelectInterface selectInterface,boolean hasEdit,Callback callback) {
		super(context);
		this.selectInterface = selectInterface;
		this.callback = callback;
		setBackgroundColor(COLOR_BGCOLOR);
		createCycleLayout(context,uiScale);
		if(hasEdit)
			createEditLayout(context, uiScale);
	}
	
	private void createEditLayout(Context context,float uiScale) {
		int h = (int) (BASE_HEIGHT * uiScale);
		editLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		editLayout.setLayoutParams(params);
		addView(editLayout);
		
		// Entries are matched in order and the first match wins, so enabled gives the normal gray
		// and the empty set catches the disabled case.
		int[][] states = new int[][] {  
    		    new int[]{android.R.attr.state_enabled}, // enabled  
    		    new int[] {} // disabled  
    		};
		int[] colors = new int[] { COLOR_TEXTCOLOR, COLOR_DISABLE_TEXTCOLOR };

		ColorStateList textColor = new ColorStateList(states, colors);
		
		int inPaddingH = (int) (BASE_TEXTBTN_PADDINGH * uiScale);
		int outPaddingH = (int) (BASE_LEFT * uiScale);
		allSelectView = new TextView(context);
		allSelectView.setId(R.id.parkeditlayout_allselect);
		allSelectView.setOnClickListener(this);
		allSelectView.setGravity(Gravity.CENTER);
		// The outer padding goes on the left and the inner padding on the right, mirrored by
		// deleteView, so that the pair sits evenly around the 2 px split line between them.
		allSelectView.setPadding(outPaddingH, 0, inPaddingH, 0);
		allSelectView.setTextColor(textColor);
		allSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * uiScale);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h);
		allSelectView.setLayoutParams(params1);
		editLayout.addView(allSelectView);

		View line = new View(context);
		line.setId(R.id.parkeditlayout_splitline);
		line.setBackgroundColor(COLOR_DISABLE_TEXTCOLOR);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(2,(int) (BASE_SPLITLINE_HEIGHT * uiScale));
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		params2.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_allselect);
		line.setLayoutParams(params2);
		editLayout.addView(line);
		
		deleteView = new TextView(context);
		deleteView.setId(R.id.parkeditlayout_delete);
		deleteView.setOnClickListener(this);
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setText("删除");
		deleteView.setPadding(inPaddingH, 0, outPaddingH, 0);
		deleteView.setTextColor(textColor);
		deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * uiScale);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h);
        params3.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_splitline);
		deleteView.setLayoutParams(params3);
		editLayout.addView(deleteView);
		
		editView = new TextView(context);
		editView.setId(R.id.parkeditlayout_edit);
		editView.setOnClickListener(this);
		editView.setGravity(Gravity.CENTER);
		editView.setPadding(outPaddingH, 0, outPaddingH, 0);
		editView.setTextColor(COLOR_TEXTCOLOR);
		editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * uiScale);
		editView.setText("编辑");
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h);
		// Edit and cancel both anchor to the right edge and overlap, and refresh() and onClick
		// keep exactly one of them visible.
		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		editView.setLayoutParams(params4);
		editLayout.addView(editView);
		
		cancleView = new TextView(context);
		cancleView.setId(R.id.parkeditlayout_cancle);
		cancleView.setOnClickListener(this);
		cancleView.setGravity(Gravity.CENTER);
		cancleView.setPadding(outPaddingH, 0, outPaddingH, 0);
		cancleView.setTextColor(COLOR_TEXTCOLOR);
		cancleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * uiScale);
		cancleView.setText("取消");
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h);
		params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancleView.setLayoutParams(params5);
		editLayout.addView(cancleView);
	}

	private void createCycleLayout(Context context, float uiScale) {
		cycleLayout = new LinearLayout(context);
		cycleLayout.setOrientation(LinearLayout.HORIZONTAL);
		cycleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (BASE_HEIGHT * uiScale)));
		addView(cycleLayout);
		
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The vertical padding centres the icon inside the full bar height: at uiScale 1, (66 -
		// 30) / 2 = 18 px above and 18 px below. FIT_XY then stretches the image into the 41 x 30
		// area that remains.
		iconView.setPadding(0, (int)((BASE_HEIGHT - BASE_ICON_HEIGHT) * uiScale/2f),0,(int)((BASE_HEIGHT - BASE_ICON_HEIGHT) * uiScale/2f));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(BASE_ICON_WIDTH * uiScale),(int) (BASE_HEIGHT * uiScale));
		params.leftMargin = (int)(BASE_LEFT * uiScale);
		iconView.setLayoutParams(params);
		iconView.setOnClickListener(this);
		cycleLayout.addView(iconView);
		
		nameView = new TextView(context);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setPadding((int)(BASE_NAME_PADDINGLEFT * uiScale),0,0,0);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * uiScale);
		nameView.setTextColor(COLOR_TEXTCOLOR);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (BASE_HEIGHT * uiScale));
		nameView.setLayoutParams(params1);
		nameView.setOnClickListener(this);
		cycleLayout.addView(nameView);

        // A cycle type outside the three known constants leaves the icon unset, while the name is
        // still set.
        int cycleType = TingRetriever.getInstance(context).getCycleType();
        nameView.setText(TingRetriever.getCycleName(cycleType));
        if(cycleType == TingRetriever.CYCLE_TYPE_LIST)
        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_list);
        else if(cycleType == TingRetriever.CYCLE_TYPE_SINGLE)
        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_single);
        else if(cycleType == TingRetriever.CYCLE_TYPE_ORDER)
        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_order);
	}

	/**
	 * Made visible first, so a bar hidden by an earlier call can come back.
	 */
	public void refresh(boolean canShowCycle){
		setVisibility(View.VISIBLE);
		this.canShowCycle = canShowCycle;
		if(canShowCycle){
			cycleLayout.setVisibility(View.VISIBLE);
			int cycleType = TingRetriever.getInstance(getContext()).getCycleType();
			nameView.setText(TingRetriever.getCycleName(cycleType));
			if(cycleType == TingRetriever.CYCLE_TYPE_LIST)
	        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_list);
	        else if(cycleType == TingRetriever.CYCLE_TYPE_SINGLE)
	        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_single);
	        else if(cycleType == TingRetriever.CYCLE_TYPE_ORDER)
	        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_order);
		}else{
			cycleLayout.setVisibility(View.GONE);
			// When there is no cycle to show and no data to list, the whole bar is hidden.
			if(selectInterface != null && selectInterface.hasData() == false){
				setVisibility(View.GONE);
			}
		}
		
		if(editLayout != null && selectInterface != null){
			// In select mode, the cycle layer is hidden even when canShowCycle is true, because
			// the edit buttons take its place.
			if(selectInterface.isSelectMode()){
				deleteView.setVisibility(View.VISIBLE);
				allSelectView.setVisibility(View.VISIBLE);
				cancleView.setVisibility(View.VISIBLE);
				editView.setVisibility(View.GONE);
				cycleLayout.setVisibility(View.GONE);
			}else{
				deleteView.setVisibility(View.GONE);
				allSelectView.setVisibility(View.GONE);
				cancleView.setVisibility(View.GONE);
				editView.setVisibility(View.VISIBLE);
				if(canShowCycle)
					cycleLayout.setVisibility(View.VISIBLE);
			}
			// Select-all is enabled only when there is data, and delete only when something is
			// selected. Disabled buttons take the lighter color from the state list.
			allSelectView.setEnabled(selectInterface.hasData());
			deleteView.setEnabled(selectInterface.hasSeleted());
			
			boolean isAllSelected = selectInterface.isAllSelected();
			// The selected flag stores the current all-selected state, and onClick reads it to
			// choose between clearing and selecting all.
			allSelectView.setSelected(isAllSelected);
			if(isAllSelected)
				allSelectView.setText("取消全选");
			else
				allSelectView.setText("全选");
		}
	}
	

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.parkeditlayout_allselect){
			if(view.isSelected()){
				if(selectInterface != null)
					selectInterface.clearSelected();
			}else{
				if(selectInterface != null)
					selectInterface.selectAll();
			}
		}else if(view.getId() == R.id.parkeditlayout_cancle){
			// A callback that returns true has handled the cancel, and this view is left as it is.
			// With no callback, or one that returns false, the bar goes back to normal mode and
			// select mode ends.
			if(callback == null || callback.cancle() == false){
				if(canShowCycle)
					cycleLayout.setVisibility(View.VISIBLE);
				editView.setVisibility(View.VISIBLE);
				cancleView.setVisibility(View.GONE);
				allSelectView.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
				selectInterface.setSelectMode(false);
			}
		}else if(view.getId() == R.id.parkeditlayout_delete){
			if(selectInterface != null)
				selectInterface.deleteSelected();
		}else if(view.getId() == R.id.parkeditlayout_edit){
			cycleLayout.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
			cancleView.setVisibility(View.VISIBLE);
			allSelectView.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			selectInterface.setSelectMode(true);
		}else{
			if(cycleLayout != null){
				int cycleType = TingRetriever.getInstance(getContext()).changeCycleType();
				nameView.setText(TingRetriever.getCycleName(cycleType));
		        if(cycleType == TingRetriever.CYCLE_TYPE_LIST)
		        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_list);
		        else if(cycleType == TingRetriever.CYCLE_TYPE_SINGLE)
		        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_single);
		        else if(cycleType == TingRetriever.CYCLE_TYPE_ORDER)
		        	iconView.setImageResource(R.drawable.park_hotaudio_cycle_order);
			}
		}
	}
	
	/**
	 * Lets the owner take over the cancel action, and returning false keeps the default restore
	 * behaviour.
	 */
	public interface Callback{
		boolean cancle();
	}

}
