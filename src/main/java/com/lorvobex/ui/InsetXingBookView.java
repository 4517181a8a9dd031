/*
 * Builds, in code, a card that previews a resource: a header with a title and an enter button, a
 * horizontally scrolling strip of preview images, and loading and failure overlays, framed by four
 * 1-pixel border lines. Every size is a base value on a 742-wide design multiplied by width / 742.
 * init creates the children at that scale, and onSizeChanged recomputes the scale so that
 * relayoutChild can rewrite each child's size in place. init also makes this view the resource
 * info's listener and starts loading. The listener callbacks only post messages to UIHandler,
 * which swaps the overlays and builds the images on success.
 */
package com.lorvobex.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;

import java.lang.ref.WeakReference;

public class InsetXingBookView extends RelativeLayout
	implements XBResourceInfo.XBResInfoListener, View.OnClickListener {
	
	/**
	 * Design width that every base dimension is measured against. It is a float so that width /
	 * BASE_WIDTH divides in floating point rather than truncating.
	 */
	private final static float BASE_WIDTH = 742;
	
	/**
	 * Design height of the whole card: 66 for the header, 280 for the image strip and 2 for the
	 * top and bottom border pixels.
	 */
	private final static int BASE_HEIGHT = 348;
	
	/**
	 * Each preview image is 477 by 280 base units. At 742 wide, a little more than one and a half
	 * images fit, so the strip scrolls.
	 */
	private final static int BASE_WIDTH_PVIEW = 477;
	
	private final static int BASE_HEIGHT_PVIEW = 280;
	
	private final static int COLOR_TITLEBG = 0xffefefef;
	
	private final static int COLOR_TITLETEXT = 0xff666666;
	
	private final static int COLOR_OTHERTEXT = 0xff666666;
	
	private final static int COLOR_BORDER = 0xffe7e7e7;
	
	private final static int BASE_TEXTSIZE_TITLE = 35;
	
	private final static int BASE_TEXTSIZE_INFO = 35;
	
	private final static int BASE_TEXTSIZE_OTHER = 27;
	
	private final static int BASE_TOP_HEIGHT = 66;
	
	private final static int BASE_BOTTOM_HEIGHT = 66;
	
	/**
	 * Horizontal padding for the title and the enter icon. The title's right padding is six times
	 * this value (132), which keeps its text clear of the 88-wide enter button that starts at x
	 * 654.
	 */
	private final static int BASE_PADDING_H = 22;
	
	private final static int BASE_SPACEING_IMGS = 10;
	
	private final static int BASE_PADDING_V_ENTER = 10;
	
	private final static int BASE_WIDTH_ENTER = 44;
	
	private final static int BASE_HEIGHT_ENTER = 40;
	
	/**
	 * Left edge of the enter button. Since 654 + 88 = 742, the button ends exactly at the card's
	 * right edge.
	 */
	private final static int BASE_X_ENTER = 654;
	
	private final static int BASE_FAILED_ICON_WIDTH = 65;
	
	private final static int BASE_FAILED_ICON_HEIGHT = 69;
	
	private final static int VIEW_ID_ENTER = 1;
	
	private final static int VIEW_ID_FAILED = 2;
	
	/**
	 * Current pixels per base unit. Every size is a base value times this, then cast to int.
	 */
	private float scale = 1;
	
	private XBResourceInfo resInfo;
	
	/**
	 * Created at field initialization, so it binds to the looper of the thread that constructs the
	 * view.
	 */
	private UIHandler uiHandler = new UIHandler(this);
	
	private TextView title;
	
	private ImageView enter;
	
	private HorizontalScrollView scrollview;
	
	private LinearLayout pviewLayout;
	
	private View line_l;
	
	private View line_t;
	
	private View line_r;
	
	private View line_b;
	
	private TextView loadingInfo;

	private LinearLayout failedView;
	
	private ImageView failedIcon;
	
	private TextView failedText;

	public InsetXingBookView(Context context) {
        super(context);
    }

    public InsetXingBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetXingBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * relayoutChild dereferences every child created here, so this must run before the view is
     * first sized. width is the expected pixel width: for example, 371 gives scale 0.5, so the
     * header is 33 px tall and the title text is 17.5 px. With a null resInfo the layout is still
     * built, but nothing loads and the loading text stays visible.
     */
    public void init(XBResourceInfo resInfo, int width) {
    	this.resInfo = resInfo;
    	this.scale = width / BASE_WIDTH;
    	
    	setBackgroundColor(Color.WHITE);
    	
    	Context context = getContext();
    	this.title = new TextView(context);
    	title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
    	title.setTextColor(COLOR_TITLETEXT);
    	title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    	title.setPadding((int) (BASE_PADDING_H * scale), 0, (int) (BASE_PADDING_H * scale * 6), 0);
    	title.setBackgroundColor(COLOR_TITLEBG);
    	title.setText("故事书");
    	RelativeLayout.LayoutParams params = new LayoutParams((int) (BASE_WIDTH * scale), (int) (BASE_TOP_HEIGHT * scale));
    	title.setLayoutParams(params);
    	addView(title);
    	
    	this.enter = new ImageView(context);
    	this.enter.setScaleType(ScaleType.FIT_XY);
    	this.enter.setId(VIEW_ID_ENTER);
    	this.enter.setOnClickListener(this);
    	// The padding shrinks the drawable area inside the 88 by 66 tap box to 44 by 40. That is
    	// 22 on each side, 10 on top and 66 - 40 - 10 = 16 below, so the icon matches
    	// BASE_WIDTH_ENTER by BASE_HEIGHT_ENTER while the whole box stays tappable.
    	this.enter.setPadding((int) (BASE_PADDING_H * scale), 
    			(int) (BASE_PADDING_V_ENTER * scale), 
    			(int) (BASE_PADDING_H * scale), 
    			(int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * scale));
    	params = new LayoutParams((int) (BASE_WIDTH_ENTER * 2 * scale), (int) (BASE_TOP_HEIGHT * scale));
    	params.leftMargin = (int) (BASE_X_ENTER * scale);
    	this.enter.setLayoutParams(params);
    	this.enter.setImageResource(R.drawable.inset_media_enter);
    	addView(enter);
    	
    	this.scrollview = new HorizontalScrollView(context);
    	this.scrollview.setVerticalScrollBarEnabled(true);
    	// The strip is two pixels narrower and shifted right by one, so it does not cover the left
    	// and right border lines. It stays hidden until loading succeeds.
    	params = new LayoutParams((int) (BASE_WIDTH * scale) - 2, (int) (BASE_HEIGHT_PVIEW * scale));
    	params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
    	params.leftMargin = 1;
    	this.scrollview.setVisibility(View.GONE);
    	this.scrollview.setLayoutParams(params);
    	addView(scrollview);
    	
    	this.pviewLayout = new LinearLayout(context);
    	this.pviewLayout.setOrientation(LinearLayout.HORIZONTAL);
    	// Height is fixed to the strip height and width wraps the images, so the scroll view can
    	// scroll across them.
    	params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (BASE_HEIGHT_PVIEW * scale));
    	this.pviewLayout.setLayoutParams(params);
    	this.scrollview.addView(pviewLayout);
    	
    	// Visible from the start, with the same bounds as the scroll view, until a success or
    	// failure message hides it.
    	this.loadingInfo = new TextView(context);
    	loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_INFO * scale);
    	loadingInfo.setTextColor(COLOR_TITLETEXT);
    	loadingInfo.setGravity(Gravity.CENTER);
    	loadingInfo.setPadding((int) (BASE_PADDING_H * scale), 0, (int) (BASE_PADDING_H * scale), 0);
    	params = new LayoutParams((int) (BASE_WIDTH * scale) - 2, (int) (BASE_HEIGHT_PVIEW * scale));
    	params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
    	params.leftMargin = 1;
    	loadingInfo.setLayoutParams(params);
    	loadingInfo.setText("正在加载···");
    	addView(loadingInfo);
    	
		//视图数据
		this.failedView = new LinearLayout(context);
		failedView.setBackgroundColor(Color.WHITE);
		failedView.setOnClickListener(this);
		failedView.setId(VIEW_ID_FAILED);
		failedView.setGravity(Gravity.CENTER);
		failedView.setOrientation(LinearLayout.HORIZONTAL);
		failedView.setVisibility(View.GONE);
		// Covers the full width and 282 base units, which is the strip plus two border pixels. It
		// is added after loadingInfo so it draws above it, and it is itself the tap target for a
		// retry.
		params = new LayoutParams((int) (BASE_WIDTH * scale), (int) ((BASE_HEIGHT_PVIEW + 2) * scale));
		params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
		failedView.setLayoutParams(params);
		addView(failedView);

		failedIcon = new ImageView(context);
		failedIcon.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams((int) (BASE_FAILED_ICON_WIDTH * scale),
				(int) (BASE_FAILED_ICON_HEIGHT * scale));
		failedIcon.setLayoutParams(llP);
		failedIcon.setImageResource(R.drawable.net_failed_icon);
		failedView.addView(failedIcon);

		failedText = new TextView(context);
		failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
		failedText.setTextColor(COLOR_TITLETEXT);
		llP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		failedText.setLayoutParams(llP);
		failedText.setText("资源加载失败，点击重新加载");
		failedView.addView(failedText);
    	
		//四条边框
    	line_l = new View(context);
    	line_l.setBackgroundColor(COLOR_BORDER);
    	params = new LayoutParams(1, (int) (BASE_HEIGHT * scale));
    	line_l.setLayoutParams(params);
    	addView(line_l);
    	
    	line_t = new View(context);
    	line_t.setBackgroundColor(COLOR_BORDER);
    	params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
    	line_t.setLayoutParams(params);
    	addView(line_t);
    	
    	line_r = new View(context);
    	line_r.setBackgroundColor(COLOR_BORDER);
    	params = new LayoutParams(1, (int) (BASE_HEIGHT * scale));
    	params.leftMargin = (int) (BASE_WIDTH * scale - 1);
    	line_r.setLayoutParams(params);
    	addView(line_r);
    	
    	line_b = new View(context);
    	line_b.setBackgroundColor(COLOR_BORDER);
    	params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
    	params.topMargin = (int) (BASE_HEIGHT * scale - 1);
    	line_b.setLayoutParams(params);
    	addView(line_b);
    	
    	// The listener is set before loadInfo so that the start, success or failure callbacks
    	// caused by this load reach the view.
    	if (resInfo != null) {
    		resInfo.setListener(this);
    		resInfo.loadInfo();
    	}
    }

    /**
     * Acts only when the scale changes, so a size equal to the one passed to init does nothing. It
     * recomputes every size from the base values and writes it into each child's existing
     * LayoutParams. Margins not set here, such as the 1-pixel left margins, are therefore kept.
     */
    private void relayoutChild(float newScale) {
    	if (scale != newScale) {
        	scale = newScale;
    		
    		//标题
        	title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
            title.setPadding((int) (BASE_PADDING_H * scale), 0, (int) (BASE_PADDING_H * scale * 6), 0);
        	RelativeLayout.LayoutParams params = (LayoutParams) title.getLayoutParams();
        	params.width = (int) (BASE_WIDTH * scale);
        	params.height = (int) (BASE_TOP_HEIGHT * scale);
        	
        	//进入资源按钮
        	enter.setPadding((int) (BASE_PADDING_H * scale), 
        			(int) (BASE_PADDING_V_ENTER * scale), 
        			(int) (BASE_PADDING_H * scale), 
        			(int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * scale));
        	params = (LayoutParams) enter.getLayoutParams();
        	params.width = (int) (BASE_WIDTH_ENTER * 2 * scale);
        	params.height = (int) (BASE_TOP_HEIGHT * scale);
        	params.leftMargin = (int) (BASE_X_ENTER * scale);
        	
        	//滚动条
        	params = (LayoutParams) scrollview.getLayoutParams();
        	params.width = (int) (BASE_WIDTH * scale) - 2;
        	params.height = (int) (BASE_HEIGHT_PVIEW * scale);
        	params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
        	
        	//线性布局（放入滚动视图后其布局参数已不是 RelativeLayout 类型）
        	ViewGroup.LayoutParams pviewParams = pviewLayout.getLayoutParams();
        	pviewParams.width = LayoutParams.WRAP_CONTENT;
        	pviewParams.height = (int) (BASE_HEIGHT_PVIEW * scale);
        	
        	//加载提示
        	loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_INFO * scale);
        	loadingInfo.setPadding((int) (BASE_PADDING_H * scale), 0, (int) (BASE_PADDING_H * scale), 0);
        	params = (LayoutParams) loadingInfo.getLayoutParams();
        	params.width = (int) (BASE_WIDTH * scale) - 2;
        	params.height = (int) (BASE_HEIGHT_PVIEW * scale);
        	params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
        	
        	//下方信息
        	loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_INFO * scale);
        	loadingInfo.setPadding((int) (BASE_PADDING_H * scale), 0, (int) (BASE_PADDING_H * scale), 0);
        	params = (LayoutParams) loadingInfo.getLayoutParams();
        	params.width = (int) (BASE_WIDTH * scale - 2);
        	params.height = (int) (BASE_HEIGHT_PVIEW * scale);
        	params.topMargin = (int) (BASE_TOP_HEIGHT * scale);

    		//视图数据
    		params = (LayoutParams) failedView.getLayoutParams();
    		params.width = (int) (BASE_WIDTH * scale);
    		params.height = (int) ((BASE_HEIGHT_PVIEW + 2) * scale);
    		params.topMargin = (int) (BASE_TOP_HEIGHT * scale);

    		LinearLayout.LayoutParams llP = (LinearLayout.LayoutParams) failedIcon.getLayoutParams();
    		llP.width = (int) (BASE_FAILED_ICON_WIDTH * scale);
    		llP.height = (int) (BASE_FAILED_ICON_HEIGHT * scale);

    		failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
        	
        	//边框宽度
        	params = (LayoutParams) line_l.getLayoutParams();
        	params.width = 1;
        	params.height = (int) (BASE_HEIGHT * scale);
        	params = (LayoutParams) line_t.getLayoutParams();
        	params.width = (int) (BASE_WIDTH * scale);
        	params.height = 1;
        	params = (LayoutParams) line_r.getLayoutParams();
        	params.width = 1;
        	params.height = (int) (BASE_HEIGHT * scale);
        	params.leftMargin = (int) (BASE_WIDTH * scale - 1);
        	params = (LayoutParams) line_b.getLayoutParams();
        	params.width = (int) (BASE_WIDTH * scale);
        	params.height = 1;
        	params.topMargin = (int) (BASE_HEIGHT * scale - 1);
        	
        	// Images exist only after initImages, so the loop may find no children. The first
        	// image gets no left margin, matching initImages.
        	try {
	        	//图片
	        	int count = pviewLayout.getChildCount();
	        	for (int i = 0; i < count; i ++) {
	        		View child = pviewLayout.getChildAt(i);
	        		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
	        		llp.width = (int) (BASE_WIDTH_PVIEW * scale);
	        		llp.height = (int) (BASE_HEIGHT_PVIEW * scale);
	        		if (i > 0) {
	        			llp.leftMargin = (int) (BASE_SPACEING_IMGS * scale);
	        		}
	        	}
        	} catch (Exception ignore) {
        		
        	}
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// The scale depends only on the new width; the new height is not used.
    	float scaleX = w / BASE_WIDTH;
    	relayoutChild(scaleX);
    	super.onSizeChanged(w, h, oldw, oldh);
    }

	/**
	 * Each callback only posts a message, so the view changes happen in UIHandler on the handler's
	 * thread, whichever thread the resource info calls from. For a failure, the message text
	 * travels in msg.obj.
	 */
	@Override
	public void initSucceed() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSUCCEED);
	}

	@Override
	public void initFailed(String messgage) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, messgage).sendToTarget();
	}

	@Override
	public void startInit() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSTART);
	}

	/**
	 * Enter opens the resource when resInfo reports it is initialized; otherwise it shows a
	 * loading toast and loads again. The failure panel retries the load directly.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case VIEW_ID_ENTER:
			if (resInfo == null) {
				break;
			}
			if (resInfo.isInit) {
				XbResourceType.startResourceActivity(getContext(), resInfo);
			} else {
				Toast.makeText(getContext(), "正在加载数据···", Toast.LENGTH_SHORT).show();
				resInfo.loadInfo();
			}
			break;
		case VIEW_ID_FAILED:
			resInfo.loadInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called on success. Clearing the row first means a repeated success does not duplicate
	 * images. Images are numbered 1 to pviewImgNum, so a count of zero or less leaves the row
	 * empty. Images are 477 by 280 base units with 10 units between them; at scale 1 the second
	 * image starts at x 487.
	 */
	private void initImages() {
		pviewLayout.removeAllViews();
		for (int i = 1; i <= resInfo.pviewImgNum; i ++) {
			ImageView imgView = new ImageView(getContext());
			imgView.setScaleType(ScaleType.FIT_XY);
			imgView.setBackgroundColor(Color.LTGRAY);
			ImageHelper.setImageWithCache(resInfo.getBookUrlContentImg(i), imgView, -1, 
					false, false, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (BASE_WIDTH_PVIEW * scale), 
					(int) (BASE_HEIGHT_PVIEW * scale));
			if (i > 1) lp.leftMargin = (int) (BASE_SPACEING_IMGS * scale);
			imgView.setLayoutParams(lp);
			pviewLayout.addView(imgView);
		}
	}

	/**
	 * Holds the view through a WeakReference, so queued messages do not keep the view alive. Once
	 * the view is collected, messages are ignored.
	 */
	private static class UIHandler extends Handler {
		
		static final int MSG_WHAT_INITSTART = 1;
		
		static final int MSG_WHAT_INITSUCCEED = 2;
		
		static final int MSG_WHAT_INITFAILED = 3;
		
		private WeakReference<InsetXingBookView> ref;
		
		UIHandler(InsetXingBookView v) {
			ref = new WeakReference<InsetXingBookView>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			InsetXingBookView v = ref.get();
			if (v != null) {
				switch (msg.what) {
				// The reported message becomes the prefix of the retry label, followed by a fixed
				// suffix.
				case MSG_WHAT_INITFAILED:
					v.loadingInfo.setVisibility(View.GONE);
					v.failedText.setText(msg.obj + "点击重新加载");
					v.failedView.setVisibility(View.VISIBLE);
					break;
				// A new load hides the retry panel and restores the loading text, which the
				// failure case may have left hidden.
				case MSG_WHAT_INITSTART:
					v.failedView.setVisibility(View.GONE);
					v.loadingInfo.setText("正在加载···");
					v.loadingInfo.setVisibility(View.VISIBLE);
					break;
				// Success reveals the strip and fills it from resInfo.
				case MSG_WHAT_INITSUCCEED:
					v.loadingInfo.setVisibility(View.GONE);
					v.scrollview.setVisibility(View.VISIBLE);
					v.initImages();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
		
	}

}
