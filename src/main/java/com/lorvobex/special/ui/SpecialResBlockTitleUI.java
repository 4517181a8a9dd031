/*
 * Builds a block header as a grey RelativeLayout that holds a white band with an icon, a title, a
 * subtitle and a pressable "更多 >" link, all sized by the scale passed at construction. setData
 * uses the block's resource type to decide whether the header shows and which icon and subtitle it
 * gets. It also keeps the block, so that a tap on the link can hand it to
 * TitleMore.dealMoreParams. The constructor creates the views that setData writes into.
 */
package com.lorvobex.special.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorvobex.common.XbResourceType;

import com.lorvobex.helper.TitleMore;
import com.lorvobex.migu.R;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.ui.XbResBlockUIData;

/**
 * 推荐UI 新样式
 *
 */
public class SpecialResBlockTitleUI extends RelativeLayout implements View.OnClickListener {

	
	private Activity act;
	/** 上下左右Margin **/
	private static final int BASE_PADDINGV = XbResBlockUIData.BASE_MARGINV;
	private static final int BASE_PADDINGH = XbResBlockUIData.BASE_MARGINH;
	
	/** 标题底色高度 **/
	private static final int BASE_HIGHT = 100;
	private Context context;
	/**
	 * ARGB colours, despite the name: this one is for the title text, and the next is for the
	 * subtitle and the link's unpressed state.
	 */
	private static final int COLOR_TITLE_TEXTSIZE = 0xff4a4a4a;
	private static final int COLOR_TITLE_MORE = 0xff959a93;

	/**
	 * Design pixel sizes that the constructor multiplies by scale and applies as raw pixels, so at
	 * scale 1.5 the title is 45px and the link 36px.
	 */
	private static final int BASE_MORE_TEXTSIZE = 24;
	private static final int BASE_TITLE_TEXTSIZE = 30;

	private TextView title;
	private ImageView titleImage;
	private TextView des;
	private TextView more;

	/** 该资源集的数据 **/
	private XbResourceBlockTitle blockTitle;
	
	public SpecialResBlockTitleUI(Activity act,float scale) {
		super(act.getApplicationContext());
		this.act=act;
		this.context = act.getApplicationContext();
		setBackgroundColor(0xffedebec);
		
		// Only the top is padded, which leaves a strip of the grey background above the white
		// band; at scale 2 that strip is 20px.
		setPadding(0, (int) (10*scale), 0, 0);
		RelativeLayout.LayoutParams api=new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(api);

		// 标题背景
		RelativeLayout ll = new RelativeLayout(this.context);
		ll.setBackgroundColor(0xffffffff);
		// The white band has a fixed height of BASE_HIGHT*scale (150px at scale 1.5), and all four
		// children are placed inside it rather than in this view.
		RelativeLayout.LayoutParams lpm = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (BASE_HIGHT*scale));
		ll.setLayoutParams(lpm);
		this.addView(ll);
		
		
		// 标题小图	
		titleImage = new ImageView(this.context);
		titleImage.setId(R.id.title_image);
		titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
		lpm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpm.leftMargin=(int) (24*scale);
		lpm.topMargin  =(int) (24*scale);
		lpm.bottomMargin =(int) (10*scale);
		titleImage.setLayoutParams(lpm);
		ll.addView(titleImage);

		// 标题文本框
		title = new TextView(this.context);
		title.setId(R.id.qualityblocktitle_title);
		title.setTextColor(COLOR_TITLE_TEXTSIZE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE*scale);
		lpm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpm.addRule(RelativeLayout.RIGHT_OF, R.id.title_image);
		lpm.leftMargin=(int) (14*scale);
		lpm.topMargin  =(int) (24*scale);
		title.setLayoutParams(lpm);
		ll.addView(title);
		
		// 副标题
		des = new TextView(this.context);
		des.setTextColor(COLOR_TITLE_MORE);
		des.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_MORE_TEXTSIZE*scale);
		lpm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpm.addRule(RelativeLayout.RIGHT_OF, R.id.qualityblocktitle_title);
		lpm.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qualityblocktitle_title);
		lpm.leftMargin=(int) (5*scale);
		des.setLayoutParams(lpm);
        ll.addView(des);
        
		// 更多
		more = new TextView(this.context);
		more.setText("更多 >");
		more.setGravity(Gravity.CENTER_VERTICAL);

		// ColorStateList uses the first entry whose states match, and the empty set matches
		// everything, so it must come after the pressed entry or the light grey would never show.
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed },  
                new int[] {} 
        };
        int[] colors = { Color.LTGRAY, COLOR_TITLE_MORE  
        };  
        ColorStateList textcolor=new ColorStateList(states, colors); 
        more.setTextColor(textcolor);
        
		more.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_MORE_TEXTSIZE*scale);
		lpm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Aligning both the top and the bottom to the title stretches the link to the title's
		// height, and CENTER_VERTICAL centres its text there.
		lpm.addRule(RelativeLayout.ALIGN_TOP, R.id.qualityblocktitle_title);
		lpm.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qualityblocktitle_title);
		lpm.rightMargin=(int) (24*scale);
		more.setLayoutParams(lpm);
		more.setOnClickListener(this);
		ll.addView(more);
	}

	public void setData(XbResourceBlockTitle tt) {
		this.blockTitle = tt;
		if (blockTitle == null) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			// Only the XINGBOOK and CLASS types stay visible, and any other type is hidden.
			// XINGBOOK also gets its icon and subtitle, while CLASS leaves both as they were.
			if (blockTitle.getResType() == XbResourceType.XBRESTYPE_XINGBOOK){
				titleImage.setImageResource(R.drawable.title_icon_1);
				des.setText(" -- 让孩子爱上阅读");
			}else if (blockTitle.getResType() != XbResourceType.XBRESTYPE_CLASS){
				// 只显示 48 与 304 两类资源集的标题
				setVisibility(GONE);
			}
			
			// Every non-null block replaces the title text, including hidden ones. The block
			// titled "父母课堂" is the exception and keeps whatever text the view already shows.
			if (!blockTitle.getTitle().equals("父母课堂"))
				title.setText(blockTitle.getTitle());
		}
	}

	/**
	 * 更多点击状态下，跳转到相应的地方
	 */
	@Override
	public void onClick(View v) {
		TitleMore.dealMoreParams(act, blockTitle, null);
	}
}
