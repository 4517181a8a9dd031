/*
 * Builds a white block header with a title on the left, a right-aligned more label, a 1 px grey
 * divider and a spacer beneath. The constructor creates all child views once. setData only changes
 * text and visibility from an XbResourceBlockTitle and keeps that title for clicks. A tap on the
 * more label hands the stored title and the Callback to TitleMore.dealMoreParams.
 */
package com.lorvobex.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.helper.TitleMore;
import com.lorvobex.migu.R;
import com.lorvobex.park.bean.XbResourceBlockTitle;

public class XbResBlockTitleUI extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * Supplied by the owner and passed on to TitleMore.dealMoreParams; this class never calls it
	 * directly.
	 */
	public interface Callback{
		public void showAll(String pictype);
	}

    private static final int BASE_TITLE_TEXTSIZE = 35;
    private static final int BASE_MORE_TEXTSIZE = 32;
    /**
     * These copy the non-final XbResBlockUIData fields once, when this class is initialized, so
     * later assignments to those fields do not reach them.
     */
    private static final int BASE_PADDINGV = XbResBlockUIData.BASE_MARGINV;
    private static final int BASE_PADDINGH = XbResBlockUIData.BASE_MARGINH;
    
    private static final int COLOR_TITLE_TEXT = 0xff646464;
    private static final int MORE_TEXT_COLOR =0xff8f8f8f;
    
	private Activity act;
	private XbResourceBlockTitle blockTitle;
    private Callback callback;
    
    private TextView title;
    private TextView more;
    
    public XbResBlockTitleUI(Activity act, float uiScale, Callback moreCallback) {
        super(act.getApplicationContext());
        
        this.act = act;
        this.callback = moreCallback;
        
        // Base sizes are unscaled; with uiScale 1.5 a base of 26 becomes (int)39.0 = 39 px of
        // padding.
        int paddingh = (int) (BASE_PADDINGH * uiScale);
        int paddingv = (int) (BASE_PADDINGV * uiScale);
        
        Context c = act.getApplicationContext();

        {
            setBackgroundColor(Color.WHITE);

            title = new TextView(c);
            title.setId(R.id.qualityblocktitle_title);
            title.setPadding(paddingh, paddingv, paddingh, paddingv);
            title.setTextColor(COLOR_TITLE_TEXT);
            // The pixel unit makes the size follow uiScale directly, for example 35 * 2.0 = 70 px.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
            RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(titleLayout);
            this.addView(title);

            more = new TextView(c);
            more.setText("更多" + " >");
            more.setGravity(Gravity.CENTER_VERTICAL);
            more.setPadding(paddingh, paddingv, paddingh, paddingv);
            // Order matters: ColorStateList picks the first matching state set, and the empty set
            // matches every state, so the pressed entry must come first.
            int[][] states = new int[][]{
				        new int[]{android.R.attr.state_pressed}, // pressed
				        new int[]{} // default
            };
            int[] textcolors = new int[]{
            		XbResBlockUIData.COLOR_MORE_PRESSED_TEXTCOLOR,
            		MORE_TEXT_COLOR
            };
            ColorStateList textcolor = new ColorStateList(states, textcolors);
            more.setTextColor(textcolor);
            more.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_MORE_TEXTSIZE * uiScale);
            RelativeLayout.LayoutParams moreLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            moreLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Aligning top and bottom to the title gives the label the title's height, and
            // CENTER_VERTICAL centres its text within it.
            moreLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.qualityblocktitle_title);
            moreLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qualityblocktitle_title);
            more.setLayoutParams(moreLayout);
            more.setOnClickListener(this);
            this.addView(more);

            View line2 = new View(c);
            line2.setBackgroundColor(0xffcccccc);
            RelativeLayout.LayoutParams linep2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            linep2.addRule(RelativeLayout.BELOW, R.id.qualityblocktitle_title);
            line2.setLayoutParams(linep2);
            this.addView(line2);

            View blankView = new View(c);
            RelativeLayout.LayoutParams blankViewP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, paddingv);
            // Both the divider and the spacer are anchored below the title.
            blankViewP.addRule(RelativeLayout.BELOW, R.id.qualityblocktitle_title);
            // Sits just under the 1px divider.
            blankViewP.topMargin = 1;
            blankView.setLayoutParams(blankViewP);
            this.addView(blankView);
        }
    }
    
    public void setData(XbResourceBlockTitle t){
    	this.blockTitle = t;
    	
		// A null title hides the whole header.
		if (t==null){
			this.setVisibility(View.GONE);
		}else {
			String title1 = t.getTitle();
			// An empty title with no more link keeps the header, divider and spacer visible but
			// hides both text views.
			if ((title1 == null || "".equals(title1)) && t.isShowMore()==false){
				this.setVisibility(View.VISIBLE);
				this.title.setVisibility(View.GONE);
				this.more.setVisibility(View.GONE);
			}else{
				this.setVisibility(View.VISIBLE);
				this.title.setVisibility(View.VISIBLE);
				this.more.setVisibility(t.isShowMore()? View.VISIBLE:View.GONE);
			    this.title.setText(title1);
			}
		}
    }

	@Override
	public void onClick(View v) {
		// Does nothing until setData has been given a non-null title.
		if(blockTitle!=null)
			TitleMore.dealMoreParams(act, blockTitle, callback);
	}
}
