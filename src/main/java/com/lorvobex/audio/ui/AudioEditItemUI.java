/*
 * Builds, in code, the bottom bar for a list's select mode: a select-all toggle, a thin divider
 * and a delete button laid out left to right. Every size is a base value multiplied by the scale
 * passed in. refresh pulls its state from the ISelectInterface and clicks are forwarded back to
 * it, so refresh must run after the selection changes for labels and enabled states to follow.
 */
package com.lorvobex.audio.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.migu.R;
import com.lorvobex.park.ui.ISelectInterface;

public class AudioEditItemUI extends RelativeLayout implements View.OnClickListener{
	private static final int COLOR_BGCOLOR = 0xfff7f7f7;
	private static final int BASE_HEIGHT = 66;
	private static final int BASE_TEXTSIZE = 32;
	private static final int COLOR_TEXTCOLOR = 0xff666666;
	private static final int COLOR_DISABLE_TEXTCOLOR = 0xffcccccc;
	private static final int BASE_SPLITLINE_HEIGHT = 50;//分割线高度
	private static final int BASE_LEFT = 34;
	private static final int BASE_TEXTBTN_PADDINGH = 28;//文字按钮左右边距
	private RelativeLayout editLayout;//全选、删除按钮的容器
	private TextView allSelectView;
	private TextView deleteView;
	private ISelectInterface selectInterface;
	
	public AudioEditItemUI(Context context, float scale, ISelectInterface selectInterface) {
		super(context);
		this.selectInterface = selectInterface;
		setBackgroundColor(COLOR_BGCOLOR);
		createEditLayout(context, scale);
	}

	private void createEditLayout(Context context, float scale) {
		// Sizes are truncated to int. For example, scale 1.5 gives a bar (int)(66*1.5) = 99 px
		// high and a (int)(50*1.5) = 75 px divider.
		int height = (int)(BASE_HEIGHT * scale);
		editLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		editLayout.setLayoutParams(lp);
		addView(editLayout);
		
		int pressColor = COLOR_TEXTCOLOR;
		int disableColor = COLOR_DISABLE_TEXTCOLOR;
		// States are matched in order: enabled views take the darker text color, and the empty
		// state set catches every disabled view. Swapping the two rows would make the disabled
		// color win every time.
		ColorStateList colorSts = new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_enabled},
						new int[]{}},
				new int[]{pressColor, disableColor});
		int paddingH = (int)(BASE_TEXTBTN_PADDINGH * scale);
		int paddingLeft = (int)(BASE_LEFT * scale);
		
		allSelectView = new TextView(context);
		// The ids set here are what the RIGHT_OF rules and onClick refer to, chaining select-all,
		// divider and delete from left to right.
		allSelectView.setId(R.id.parkeditlayout_allselect);
		allSelectView.setOnClickListener(this);
		allSelectView.setGravity(Gravity.CENTER);
		// Paddings are mirrored on the two buttons, putting the wider BASE_LEFT padding at the
		// bar's outer edges and the narrower one beside the divider.
		allSelectView.setPadding(paddingLeft, 0, paddingH, 0);
		allSelectView.setTextColor(colorSts);
		allSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		allSelectView.setLayoutParams(lp);
		editLayout.addView(allSelectView);
		
		View line = new View(context);
		line.setId(R.id.parkeditlayout_splitline);
		line.setBackgroundColor(disableColor);
		lp = new RelativeLayout.LayoutParams(
				2, (int)(BASE_SPLITLINE_HEIGHT * scale));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_allselect);
		line.setLayoutParams(lp);
		editLayout.addView(line);
		
		deleteView = new TextView(context);
		deleteView.setId(R.id.parkeditlayout_delete);
		deleteView.setOnClickListener(this);
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setText("删除");
		deleteView.setPadding(paddingH, 0, paddingLeft, 0);
		deleteView.setTextColor(colorSts);
		deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_splitline);
		deleteView.setLayoutParams(lp);
		editLayout.addView(deleteView);
	}
	
	public void refresh(){
		if(selectInterface.isSelectMode()){
			deleteView.setVisibility(VISIBLE);
			allSelectView.setVisibility(VISIBLE);
			setVisibility(VISIBLE);
		}else{
			// Enabled, selected and label are still updated below while hidden, so the bar is
			// already correct when select mode shows it again.
			setVisibility(GONE);
		}
		allSelectView.setEnabled(selectInterface.hasData());
		deleteView.setEnabled(selectInterface.hasSeleted());
		boolean isAllSelect = selectInterface.isAllSelected();
		allSelectView.setSelected(isAllSelect);
		if(isAllSelect){
			allSelectView.setText("取消全选");
		}else{
			allSelectView.setText("全选");
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.parkeditlayout_allselect){
			// The selected flag set by refresh records whether everything is already selected, so
			// the same button either clears or selects all.
			if(v.isSelected()){
				if(selectInterface!=null){
					selectInterface.clearSelected();
				} 
			}else{
				if(selectInterface!=null){
					selectInterface.selectAll();
				}
			}
		}else if(v.getId()==R.id.parkeditlayout_delete){
			if(selectInterface!=null){
				selectInterface.deleteSelected();
			}
		}
	}

}
