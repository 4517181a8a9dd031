/*
 * Runs a keyword search screen over several resource categories. The screen has a row of colored
 * category tabs, a hot-keyword panel and a result list whose footer loads further pages. A query
 * can start from the search button, a tab switch, a hot key, a show-all row or a keyword passed in
 * the launch intent; each of these sets the key on the shared SearchCondition and calls doSearch
 * or getMoreData, which run ResourceService.ssData on the thread pool. Every request carries a
 * fresh UUID tag stored as the condition's latest tag, and both publishData and UIHandler drop
 * replies whose tag is no longer the latest. Taps on book and audio rows go through callbacks that
 * check read rights on a worker thread, start purchases, or open player and detail screens.
 */
package com.lorvobex.park.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.helper.AudioPurchase;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.migu.util.ReloadXingBookUtil;
import com.lorvobex.park.adapter.SearchAdapter;
import com.lorvobex.park.bean.SearchCondition;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.MiguSearchHotKeyUI;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.park.ui.SearchTitleItemUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ui.InsufficientView;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.XbLoadingBar;
import com.lorvobex.ui.XbMessageBox;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookStoreBean;
import com.lorvobex.xingbook.helper.NormalPurchase;
import com.lorvobex.xingbook.helper.NormalPurchase.IXingbookPurchase;
import com.lorvobex.xingbook.helper.PurchasedXingBook;
import com.lorvobex.xingbook.ui.XingBookListItemUI;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own click, title bar and download-request listener, so the views and purchase
 * helpers below are handed this instance.
 */
public class SearchAct extends BaseActivity implements OnClickListener , TitleBarView.TitleBarListener, DownloadRequestInterface{

	/**
	 * View IDs that onClick dispatches on; they stay below BASE_TYPE_BTN_ID so the type-button
	 * range check never catches them.
	 */
	private static final int TAG_SEARCH_BTN=1;
	private static final int TAG_SEARCH_CLEAR_BTN=2;
	private static final int TAG_SEARCH_FAILED_LAYOTU=3;
	
	/**
	 * Parallel by index to resourceNames, resourceColors and resourcePositions; Integer.MAX_VALUE
	 * in slot 0 marks the all-types tab, for which the scroll listener never loads more and
	 * UIHandler closes the footer without a next page.
	 */
	private int[] resourceTypeIds={Integer.MAX_VALUE,XbResourceType.XBRESTYPE_XINGBOOK,XbResourceType.XBRESTYPE_HUIBEN,
			XbResourceType.XBRESTYPE_TINGTING,XbResourceType.XBRESTYPE_ERGE,XbResourceType.XBRESTYPE_VIDEO};
	
	/**
	 * Type button i gets view ID 100 + i, so onClick recovers the tab index by subtracting this
	 * base.
	 */
	private static final int BASE_TYPE_BTN_ID=100;
	private String[] resourceNames={"全部","故事书","绘本","听听","儿歌","影院",};
	private int[] resourceColors={0xfff4523d,0xff77bcff,0xffff93c7,0xff78e266,0xffffd33c,0xffb7b7f7};
	
	private static final int BASE_HOT_WIDTH=96;
	/**
	 * Left x of the link line under each tab, filled in setupUi and reused whenever the selected
	 * tab moves the line.
	 */
	private int[] resourcePositions={0,0,0,0,0,0};
	private int currentTypeIndex=0;
	/**
	 * Top of the link line, equal to the bottom edge of the tab buttons; set in setupUi.
	 */
	private int linkLineTop;
	/**
	 * Keyword from the launch intent; onPostResume runs one search with it and then clears it, so
	 * later resumes do not repeat the search.
	 */
	private String intent_hint=null;
	
	private View bottomLineView;
	private LinkLineView linkLineView;
	private RelativeLayout mainLayout;
	private RelativeLayout pbParent;
	private LinearLayout searchLayout;
	private EditText searchBox;
	private ListView listView;
	public  XbMessageBox msgBox;
	private XbLoadingBar loadingBar;
	
	private LinearLayout failedView;
	private ImageView failedIcon;
	private TextView failedText;
	
	/**
	 * Result list of the latest accepted request; publishData replaces it on the UI thread and
	 * UIHandler hands it to the adapter.
	 */
	private ArrayList <Object> data; 
	
	private Context context;
	
	
	private SearchAdapter adapter;
	private UIHandler uiHandler;
	
	private InsufficientView insufficientView;
	
	private SearchCondition searchCondition;
	private MiguSearchHotKeyUI hotKeyUI;
	
	private final static String EXTRA_SEARCH_KEY="com.lorvobex.park.activity.EXTRA_SEARCH_KEY";
	private final static String EXTRA_RESOURCE_TYPE="com.lorvobex.park.activity.EXTRA_RESOURCE_TYPE";
	private final static String EXTRA_ISMULTINTEL = "com.lorvobex.park.activity.EXTRA_ISMULTINTEL";
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Application context, used later by UIHandler and openDetailAct to start other screens.
		context=this.getApplicationContext();
		Bundle bundle=this.getIntent().getExtras();
		int defaultType=resourceTypeIds[0];
		
		searchCondition=new SearchCondition();
		data=new ArrayList <Object>();
		if(null!=bundle){
			int type=bundle.getInt(EXTRA_RESOURCE_TYPE,resourceTypeIds[0]);
			intent_hint = bundle.getString(EXTRA_SEARCH_KEY);

			// Maps the requested type ID to its tab index; an ID not in resourceTypeIds leaves
			// currentTypeIndex at its default of 0.
			for(int i=resourceTypeIds.length-1;i>=0;i--){
				if(resourceTypeIds[i]==type){
					setCurrentTypeIndex(i);
					break;
				}
			}
			
		}
		else{
			setCurrentTypeIndex(0);
		}
		
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A hot key behaves like a typed query: it fills the box, sets the key and searches at
		// once; null or empty keys are ignored.
		hotKeyUI=(new MiguSearchHotKeyUI(this, Manager.getUiScale(this), new MiguSearchHotKeyUI.Callback() {
			
			@Override
			public void doSearch(String key) {
				if(key!=null&&!"".equals(key)){
					searchBox.setText(key);
					searchCondition.setKey(key);
					SearchAct.this.doSearch();
				}
			}
		}));
		// Without an intent keyword, the condition's key stays unset until the user enters one.
		if(intent_hint==null||"".equals(intent_hint)){
			hotKeyUI.hide();
		}else{
			searchCondition.setKey(intent_hint);
		}
		
		uiHandler=new UIHandler(this);
		
		// The adapter's load-more footer calls into getMoreData, the same path the scroll listener
		// uses.
		adapter=new SearchAdapter(this, new LoadingMoreUI.Callback() {
				
				@Override
				public void loadMore() {
					SearchAct.this.getMoreData();
				}
			}, aCallback,xingBookListItemCallback, titleItemCallback);
				
		// Must come after the adapter is built, because setupUi attaches the adapter to the list
		// view.
		setupUi();
		
		// Places the link line and colors the bottom line for the tab chosen from the intent,
		// using positions setupUi has just computed.
		linkLineView.setBackgroundColor(resourceColors[currentTypeIndex]);
		linkLineView.layout(resourcePositions[currentTypeIndex], linkLineTop, resourcePositions[currentTypeIndex]+linkLineView.width, linkLineTop+linkLineView.height);
		bottomLineView.setBackgroundColor(resourceColors[currentTypeIndex]);
		loadingBar=XbLoadingBar.build(pbParent, this);
		
		super.onCreate(savedInstanceState);
		
		// Registers the adapter for download updates; onDestroy removes it.
		Manager.getInstance().getDownloadClient().addViewDownloadListener(adapter);
		
		AudioPlayingAniUI.setup(this,mainLayout,Manager.getUiScale(this),0,0,0,0);
		if(hotKeyUI!=null){
			// Overlays the hot-key panel below the title bar, on top of the search layout.
			RelativeLayout.LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.topMargin = TitleBarView.height;
			hotKeyUI.getView().setLayoutParams(lp);
			mainLayout.addView(hotKeyUI.getView());
			hotKeyUI.show();
		}
		// The isintel flag from the intent is applied only together with a keyword. setupUi filled
		// the box before adding its TextWatcher, so this flag survives until the user edits the
		// text, which resets it to false.
		if(bundle!=null&&intent_hint!=null&&!"".equals(intent_hint)){
			searchCondition.setIsintel(bundle.getBoolean(EXTRA_ISMULTINTEL, false));
		}
	}
	
	
	/**
	 * Builds the whole view tree in code, using absolute layouts scaled by uiScaleX. From the top:
	 * a title bar holding the search box, clear button and search button; then a horizontally
	 * scrollable tab strip; then the list. The failure view, loading-bar parent and
	 * InsufficientView are layered over the list in mainLayout.
	 */
	@SuppressLint("NewApi")
	private void setupUi(){
		
		mainLayout=new RelativeLayout(this);
		mainLayout.setBackgroundColor(0xffffffff);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		searchLayout =new LinearLayout(this);
		searchLayout.setOrientation(LinearLayout.VERTICAL);
		searchLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		mainLayout.addView(searchLayout);
		
		//get ui scales
		XbLayout topLayout=new XbLayout(this);
		float uiScaleX=Manager.getUiScaleX(this);
		int screenWidth=Manager.getScreenWidth(this);
		
		TitleBarView titleBar=new TitleBarView(this, this);
		titleBar.setTitle(null);
		titleBar.bgColor=0xff506fa5;
		titleBar.hilightedColor=0xffd5d5d5;
		titleBar.layout(0, 0, screenWidth, TitleBarView.height);
		topLayout.addView(titleBar);

		int SEARCH_TEXT=0xff000000;
		float SEARCH_TEXT_SIZE=30.86f*uiScaleX;
	
		int searchBoxPadding=Math.round(20f*uiScaleX);
		int searchBtnWidth=Math.round(126f*uiScaleX);
		searchBox=new EditText(this);
		searchBox.setFocusable(true);  
		searchBox.setFocusableInTouchMode(true); 
		searchBox.setSingleLine();
		searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, SEARCH_TEXT_SIZE);
		searchBox.setTextColor(SEARCH_TEXT);
		searchBox.setHint("搜索故事乐园");
		if(intent_hint!=null&&!"".equals(intent_hint)){
			searchBox.setText(intent_hint);
		}
		
		FontMetrics fm = searchBox.getPaint().getFontMetrics();
		// Centers one line of text. The inner height is the title height minus top and bottom
		// padding, and ascent is negative, so descent minus ascent is the text height; half of
		// what remains goes above the text and half below.
		int searchBoxTextPaddingVertical=Math.round(((float)TitleBarView.height-(float)(searchBoxPadding*2)-fm.descent+fm.ascent)/2f);
		
		searchBox.setPadding(searchBoxPadding, searchBoxTextPaddingVertical, searchBoxPadding, searchBoxTextPaddingVertical);
		
		//hide focus line
		if(Build.VERSION.SDK_INT>=16) {
			searchBox.setBackground(null);
		} else {
			searchBox.setBackgroundDrawable(null);
		}

		if(Build.VERSION.SDK_INT>=16){
			searchBox.setBackground(ParkUIUtils.getGradientDrawable(0, 0XFFFFFF, (int)(10f*uiScaleX), 0xffffffff));  
		}else{
			searchBox.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0XFFFFFF, (int)(10f*uiScaleX), 0xffffffff));
		}
		// The box runs from x = 96 scaled to just left of the two paddings and the search button;
		// the clear button sits inside its right end.
		searchBox.layout(Math.round(96f*uiScaleX), searchBoxPadding, screenWidth-(searchBoxPadding*2)-searchBtnWidth, TitleBarView.height-searchBoxPadding);
		topLayout.addView(searchBox);
		
		final int clearBtnHeight=TitleBarView.height-(searchBoxPadding*2);
		final View clearBtn=new View(this);
		clearBtn.setId(TAG_SEARCH_CLEAR_BTN);
		clearBtn.setClickable(true);
		clearBtn.setOnClickListener(this);
		clearBtn.setVisibility(View.GONE);
		clearBtn.setBackgroundResource(R.drawable.park_search_clear);
		clearBtn.layout(screenWidth-(searchBoxPadding*2)-searchBtnWidth-clearBtnHeight, searchBoxPadding, screenWidth-(searchBoxPadding*2)-searchBtnWidth, TitleBarView.height-searchBoxPadding);
		topLayout.addView(clearBtn);
		
		// Editing the text toggles the clear button, hides the loading bar and failure view, and
		// drops the isintel flag, so a typed query is sent without it.
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.length()>0){
					clearBtn.setVisibility(View.VISIBLE);
				}else{
					clearBtn.setVisibility(View.GONE);
				}
				
				SearchAct.this.loadingBar.hide();
				SearchAct.this.failedView.setVisibility(View.GONE);
				
				searchCondition.setIsintel(false);
			}
		});
		
		XbLabelView searchBtn=new XbLabelView(this);
		searchBtn.setId(TAG_SEARCH_BTN);
		searchBtn.setClickable(true);
		searchBtn.setOnClickListener(this);
		searchBtn.text="搜索";
		searchBtn.textColor=0xffffffff;
		searchBtn.textSize=SEARCH_TEXT_SIZE;
		searchBtn.bgColor=0xff2da3ff;
		searchBtn.roundCornerSize=20f*uiScaleX;
		searchBtn.setHilighted(0xffd5d5d5);
		searchBtn.layout(screenWidth-searchBoxPadding-searchBtnWidth, searchBoxPadding, screenWidth-searchBoxPadding, TitleBarView.height-searchBoxPadding);
		topLayout.addView(searchBtn);
		
		linkLineView=new LinkLineView(this,uiScaleX);
		
		final int RESOURCE_TYPE_NUM=resourceNames.length;
		int resourceTypeBtnWidth=Math.round(120f*uiScaleX);
		// Margins are sized as if five buttons filled the screen, so the sixth extends past it and
		// the strip scrolls. With screenWidth 720 and scale 1, the button is 120 wide and the
		// margin is (720 - 600) / 7 = 17 by integer division, so scrWidth below is 6 * 120 + 7 *
		// 17 = 839.
		int resourceTypeBtnMarginH=Math.round((screenWidth-resourceTypeBtnWidth*5)/7);
		// Centers a 120-wide button in a 176-high row: (176 - 120) / 2 = 28 at scale 1, so
		// linkLineTop is 148.
		int resourceTypeBtnMarginV=(Math.round(176f*uiScaleX)-resourceTypeBtnWidth)/2;
		XbLabelView resourceTypeBtn;
		int resourceTypeBtnLeft=0;
		
		XbLayout resourceTypeLayout =new XbLayout(this);
		
		linkLineTop=resourceTypeBtnMarginV+resourceTypeBtnWidth;
		
		for(int i=0;i<RESOURCE_TYPE_NUM;i++){
			resourceTypeBtn=new XbLabelView(this);
			resourceTypeBtn.setId(BASE_TYPE_BTN_ID+i);
			resourceTypeBtn.setClickable(true);
			resourceTypeBtn.setOnClickListener(this);
			resourceTypeBtn.bgColor=resourceColors[i];
			resourceTypeBtn.text=resourceNames[i];
			resourceTypeBtn.textColor=0xffffffff;
			resourceTypeBtn.textSize=35f*uiScaleX;
			resourceTypeBtn.textGravity=Gravity.CENTER_HORIZONTAL;
			resourceTypeBtn.roundCornerSize=resourceTypeBtnWidth/2f;
			
			resourceTypeBtnLeft+=(resourceTypeBtnMarginH);
			resourceTypeBtn.layout(resourceTypeBtnLeft, resourceTypeBtnMarginV, resourceTypeBtnLeft+resourceTypeBtnWidth, linkLineTop);
			resourceTypeBtnLeft+=resourceTypeBtnWidth;
			resourceTypeLayout.addView(resourceTypeBtn);
			// After the loop body, resourceTypeBtnLeft is this button's right edge; subtracting
			// half of the button width plus the line width centers the line under the button. For
			// the first tab at scale 1: 137 - (20 + 120) / 2 = 67, which puts the 20-wide line at
			// 67..87 around the button center 77.
			resourcePositions[i]=Math.round(resourceTypeBtnLeft-((float)linkLineView.width+(float)resourceTypeBtnWidth)/2f);
		}
		
		final int bottomLineHeight=Math.round(3f*uiScaleX);
		// Raises the bottom line by the circle radius plus half its own thickness, so it crosses
		// the link line's circle. At scale 1 the offset is -10 - 1 = -11, placing the line at
		// 173..176 when bottom is 184.
		final int bottomLineOffsetY=-linkLineView.path[6]-bottomLineHeight/2;
		bottomLineView=new View(this);
		bottomLineView.setBackgroundColor(0xff506fa5);

		
		resourceTypeLayout.addView(bottomLineView);
		
		linkLineView.setBackgroundColor(resourceColors[currentTypeIndex]);
		linkLineView.layout(resourcePositions[currentTypeIndex], linkLineTop, resourcePositions[currentTypeIndex]+linkLineView.width, linkLineTop+linkLineView.height);
		resourceTypeLayout.addView(linkLineView);
		int bottom=linkLineTop+linkLineView.height;
		int scrWidth=resourceTypeBtnWidth*RESOURCE_TYPE_NUM+(RESOURCE_TYPE_NUM+1)*resourceTypeBtnMarginH;
		
		bottomLineView.layout(0, bottom+bottomLineOffsetY, scrWidth, bottom+bottomLineOffsetY+bottomLineHeight);
		
		HorizontalScrollView h=new HorizontalScrollView(this);
		h.setHorizontalScrollBarEnabled(false);
		h.addView(resourceTypeLayout);
		topLayout.addView(h);
		h.layout(0, TitleBarView.height, screenWidth, TitleBarView.height+bottom);
		
		resourceTypeLayout.layout(0, 0, scrWidth, bottom);
		
		int mainViewTop=bottom+TitleBarView.height;
		// topLayout covers the title bar plus the tab strip; mainViewTop is also the top margin of
		// the overlays below, so they do not cover the search controls.
		searchLayout.addView(topLayout,screenWidth,mainViewTop);
		
		//main view
		listView= new ListView(this);
		listView.setCacheColorHint(0);
		listView.setSelector(R.color.transparent);
		listView.setOnScrollListener(null);
		
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);

		listView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		listView.setMinimumHeight(Manager.getScreenHeight(this)-mainViewTop);
		listView.setMinimumWidth(Manager.getScreenWidth(this));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	        
			boolean mLastItemVisible =false;
			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // Pages are fetched only when scrolling stops with the end in view, and never on
	            // the all-types tab.
	            if(scrollState==SCROLL_STATE_IDLE&&mLastItemVisible&&resourceTypeIds[currentTypeIndex]!=Integer.MAX_VALUE){
	            	getMoreData();
	            }
	        }
	        
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                int totalItemCount) {
	        	// True when the last or next-to-last row is visible: with 20 rows, first 15 and 4
	        	// visible, 15 + 4 = 19 >= 19.
	        	mLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
	        }
	    });
		searchLayout.addView(listView);
		
		// The failure view doubles as a retry button: onClick handles its ID like the search
		// button, and UIHandler disables it for network errors.
		failedView=new LinearLayout(this);
		failedView.setId(TAG_SEARCH_FAILED_LAYOTU);
		failedView.setVisibility(View.GONE);
		failedView.setOrientation(LinearLayout.HORIZONTAL);
		failedView.setOnClickListener(this);
		failedView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams parmas_rl=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parmas_rl.topMargin = mainViewTop;
		failedView.setLayoutParams(parmas_rl);
		
		mainLayout.addView(failedView);
		failedIcon=new ImageView(this);
		failedIcon.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams llP=new LinearLayout.LayoutParams((int)(65f*uiScaleX), (int)(69f*uiScaleX));
		failedIcon.setLayoutParams(llP);
		failedIcon.setImageResource(R.drawable.net_failed_icon);
		failedView.addView(failedIcon);
		
		failedText=new TextView(this);
		failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35f*uiScaleX);
		failedText.setTextColor(0xff999999);
		LinearLayout.LayoutParams llP1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llP1.leftMargin=(int)(10f*uiScaleX);
		failedText.setLayoutParams(llP1);
		failedText.setText("加载失败，轻触屏幕重新加载！");
		failedView.addView(failedText);
		
		pbParent=new RelativeLayout(this);
		RelativeLayout.LayoutParams parmas_rl1=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parmas_rl1.topMargin = mainViewTop;
		pbParent.setLayoutParams(parmas_rl1);
		
		mainLayout.addView(pbParent);
		
		insufficientView =new InsufficientView(this);
		insufficientView.setVisibility(View.GONE);
		mainLayout.addView(insufficientView,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		setContentView(mainLayout);
	}
	
	 
	/**
	 * Starts a fresh first-page query for the current key and type. It hides the hot keys and
	 * detaches the adapter first, so the list stays empty until UIHandler reattaches it on
	 * success; an empty key only shows a toast. The worker sets the new tag and resets the
	 * condition while holding its lock, so a concurrent getMoreData cannot interleave its own tag
	 * with this request.
	 */
	private void doSearch(){
		if(hotKeyUI!=null)hotKeyUI.hide();
		listView.setAdapter((SearchAdapter)null);
		if(searchCondition.getKey()==null||searchCondition.getKey().equals("")){
			Toast.makeText(this, "请输入搜索关键字",Toast.LENGTH_SHORT).show();
			return;
		}

		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				int what=UIHandler.WHAT_LOAD_NETERROR;
				ResponseMessage rm=null;
				// Without valid user data, no request is made and rm stays null; UIHandler skips
				// the tag check for that message.
				if(Manager.checkUserData()){
					// tag the request so that stale responses are ignored
					final String tag=UUID.randomUUID().toString();
					final ArrayList<Object> result=new ArrayList<Object>();
					synchronized(searchCondition){
						searchCondition.setUuidTagLast(tag);
						searchCondition.reset();
						// Results are written into this request's own list, which becomes the data
						// list on the UI thread before the message arrives.
						rm=ResourceService.ssData(result,searchCondition,tag);
					}
					publishData(tag,result);
					// CACHE_OK counts as success; any result code not matched here keeps the
					// network-error default.
					int analyzeResult=HttpClient.analyzeResponseResult(rm);
					if(analyzeResult==ResponseMessage.ANALYZE_RESULT_OK){
						what=UIHandler.WHAT_LOAD_SUCCEED;
					}else if(analyzeResult==ResponseMessage.ANALYZE_RESULT_CACHE_OK){
						what=UIHandler.WHAT_LOAD_SUCCEED;
					}else if(analyzeResult==ResponseMessage.ANALYZE_RESULT_FAILED){
						what=UIHandler.WHAT_LOAD_FAILED;
					}else if(analyzeResult==ResponseMessage.ANALYZE_RESULT_ERROR){
						what=UIHandler.WHAT_LOAD_NETERROR;
					}
				}else{
					what=UIHandler.WHAT_LOAD_USERDATAERROR;
				}
				// rm travels with the message so UIHandler can compare its tag with the latest one
				// and read its message on failure.
				uiHandler.obtainMessage(what,rm).sendToTarget();

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through finishAct and consumes the key; other keys return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finishAct();
			return true;
		}
		return false;
	}


	@Override
	public void onClick(View v) {
		

		int vId=v.getId();
		
		// Type buttons: switching tabs clears the list, moves and recolors the link line, and
		// re-runs the search only if the box holds non-blank text; whitespace-only text is cleared
		// instead. Tapping the already selected tab does nothing.
		if(vId>=BASE_TYPE_BTN_ID){
			int index=vId-BASE_TYPE_BTN_ID;
			if(index>=0&&index<resourceNames.length){
				if(index==currentTypeIndex)return;
				Manager.hideImm(SearchAct.this);
				adapter.setData(null);
				linkLineView.setBackgroundColor(resourceColors[index]);
				linkLineView.layout(resourcePositions[index], linkLineTop, resourcePositions[index]+linkLineView.width, linkLineTop+linkLineView.height);
				bottomLineView.setBackgroundColor(resourceColors[index]);
				setCurrentTypeIndex(index);
				
				Editable editable=searchBox.getText();
				if(editable.length()>0){
					String kw = editable.toString().trim();
					if(kw.length()==0){
					
						searchBox.setText("");
						searchCondition.setKey("");
						
					}
					else{
						searchCondition.setKey(kw);
						doSearch();
					}
				}
			}
			return;
		}
		
		else if(vId==TAG_SEARCH_FAILED_LAYOTU||vId==TAG_SEARCH_BTN){
			MobclickAgent.onEvent(this, "clickSearchSearch");
			
			Manager.hideImm(SearchAct.this);	
			Editable editable=searchBox.getText();
			if(editable.length()>0){
				String kw = editable.toString().trim();
				if(kw.length()==0){
				
					Toast.makeText(this, "请输入有效关键词",Toast.LENGTH_SHORT).show();
					searchBox.setText("");
					searchCondition.setKey("");
					
				}
				else{
					searchCondition.setKey(kw);
					doSearch();
				}
			}
			else{
				Toast.makeText(this, "请输入关键词",Toast.LENGTH_SHORT).show();
			}
			if(hotKeyUI!=null)hotKeyUI.hide();
			
		}
		
		else if(vId==TAG_SEARCH_CLEAR_BTN){
			// Clearing the box fires the TextWatcher; the hot-key panel comes back and the
			// keyboard is hidden.
			searchBox.setText("");
			adapter.setData(null);
			if(hotKeyUI!=null){hotKeyUI.show();Manager.hideImm(this);}
		}
		
	}

	@Override
	protected void onResume() { 
		super.onResume(); 
		// The loading bar and message box are rebuilt on each resume against pbParent and
		// mainLayout; reloadXingBook receives the same purchase and item callbacks as the list
		// rows.
		loadingBar=XbLoadingBar.build(pbParent, SearchAct.this);
		adapter.notifyDataSetChanged();
		msgBox=XbMessageBox.build(mainLayout, this);
		
		ReloadXingBookUtil.reloadXingBook(this, this, iPurchase, xingBookListItemCallback);
	}
	
	 /**
	  * Runs the intent keyword search once, after the activity is visible; clearing intent_hint
	  * first keeps later resumes from searching again. The box already holds the keyword from
	  * setupUi, so its trimmed text becomes the key.
	  */
	 protected void onPostResume() {
		super.onPostResume();
		
		if(intent_hint!=null&&!"".equals(intent_hint)){
			intent_hint=null;
			Manager.hideImm(SearchAct.this);	
			Editable editable=searchBox.getText();
			if(editable.length()>0){
				String kw = editable.toString().trim();
				if(kw.length()==0){
				
					Toast.makeText(this, "请输入有效关键词",Toast.LENGTH_SHORT).show();
					searchBox.setText("");
					searchCondition.setKey("");
					
				}
				else{
					searchCondition.setKey(kw);
					doSearch();
				}
			}
			else{
				Toast.makeText(this, "请输入关键词",Toast.LENGTH_SHORT).show();
			}
		}
			 
	 }

	@Override
	public String getTongjiPageName() {
		return "搜索";
	}



	/**
	 * Applies worker results on the UI thread. It holds the activity weakly, so a message that
	 * arrives after the activity is gone does nothing.
	 */
	private static class UIHandler extends Handler{

		protected static final int WHAT_LOAD_START=1;
		protected static final int WHAT_LOAD_SUCCEED=2;
		protected static final int WHAT_LOAD_FAILED=3;
		protected static final int WHAT_LOAD_NETERROR=4;
		protected static final int WHAT_LOAD_USERDATAERROR=5;
		
		protected static final int WHAT_LOADMORE_START=6;
		protected static final int WHAT_LOADMORE_SUCCEED=7;
		protected static final int WHAT_LOADMORE_FAILED=8;
		protected static final int WHAT_LOADMORE_NETERROR=9;
		
		protected static final int MSG_WHAT_CAN_OPEN_XINGBOOK = 10;
		protected static final int MSG_WHAT_CAN_NOT_OPEN_XINGBOOK = 11;
		
		private WeakReference<SearchAct> ref;
		public UIHandler(SearchAct act){
			super();
			ref =new  WeakReference<SearchAct>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			final SearchAct act=ref.get();
			
			if(act==null){
				super.handleMessage(msg);
				return;
			}
			

			// Read once per message; a result whose tag differs, because a newer doSearch or
			// getMoreData has replaced it, is dropped below.
			final String uuidTagLast=act.searchCondition.getUuidTagLast();
			ResponseMessage rm=null;
			
			//network error is shown before the tag check
			if(msg.what==WHAT_LOAD_NETERROR){
				act.loadingBar.hide();
				act.failedText.setText("网络连接失败，请检查网络后重试！");
				act.failedView.setVisibility(View.VISIBLE);
				act.failedView.setEnabled(false);
			}
			
			// These messages carry no tagged ResponseMessage: the start markers have none, the
			// user-data error carries null, and the book messages carry a XingBookBean. So they
			// skip the tag check.
			if(msg.what==WHAT_LOAD_START||msg.what==WHAT_LOAD_USERDATAERROR||msg.what==WHAT_LOADMORE_START||msg.what==MSG_WHAT_CAN_NOT_OPEN_XINGBOOK||msg.what==MSG_WHAT_CAN_OPEN_XINGBOOK){}
			else {
				
				if(msg.obj!=null&&(msg.obj instanceof ResponseMessage)){
					rm=(ResponseMessage)msg.obj;
				}
				
				if(rm==null||rm.getUuidTag()==null||!rm.getUuidTag().equals(uuidTagLast)){

					super.handleMessage(msg);
					return;
				}
				
			}
			
			switch(msg.what){
			case WHAT_LOAD_SUCCEED:
				act.loadingBar.hide();
				// The all-types tab never offers a next page; other tabs offer one when a full
				// page came back. For example, with limit 20, 20 items enable more while 7 do not.
				if(act.resourceTypeIds[act.currentTypeIndex]==Integer.MAX_VALUE){
					act.adapter.getMoreUI().endLoading(false, null);
				}else{
					act.adapter.getMoreUI().endLoading(act.data.size()<act.searchCondition.getLimit()?false:true, null);
				}
				// The empty-result message replaces the footer state set just above.
				if(act.data.size()==0){
					act.loadingBar.hide();
					act.failedView.setVisibility(View.GONE);
					act.adapter.getMoreUI().endLoading(false,"暂时没有相关内容，试试其他检索条件吧~");
					
				}
				// Also for an empty result: its footer shows the message above.
				act.adapter.setData(act.data);
				// Reattaches the adapter that doSearch detached.
				act.listView.setAdapter(act.adapter);
				
				break;
			case WHAT_LOAD_FAILED:
				act.loadingBar.hide();
				act.failedText.setText("加载错误:"+rm.getMessage()+"，轻触屏幕重试！");
				act.failedView.setVisibility(View.VISIBLE);
				act.failedView.setEnabled(true);
				break;
			case WHAT_LOAD_NETERROR:
				act.loadingBar.hide();
				act.failedText.setText("网络连接失败，请检查网络后重试！");
				act.failedView.setVisibility(View.VISIBLE);
				act.failedView.setEnabled(false);
				break;
			case WHAT_LOAD_USERDATAERROR:
				act.loadingBar.hide();
				act.failedText.setText("用户数据加载失败，轻触屏幕重试！");
				act.failedView.setVisibility(View.VISIBLE);
				act.failedView.setEnabled(true);
				break;
			case WHAT_LOAD_START:
				act.loadingBar.show();
				act.failedView.setVisibility(View.GONE);
				break;
			case MSG_WHAT_CAN_OPEN_XINGBOOK:
				// Starts OpenBookAct with the book's orid, its name, a false store flag and the
				// bean itself.
				XingBookBean book = (XingBookBean) msg.obj;
				Intent i = new Intent(act.context, OpenBookAct.class);
				i.putExtra("com.lorvobex.park.BOOK_ID", book.getOrid());
				i.putExtra("com.lorvobex.park.BOOK_NAME", book.getName());
				i.putExtra("com.lorvobex.park.TO_STORE", false);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("com.lorvobex.park.activity", book);
				act.startActivity(i);
				break;
				
			case MSG_WHAT_CAN_NOT_OPEN_XINGBOOK:
				// A book that canReadBook refused opens its detail screen through the same
				// callback the list rows use.
				XingBookBean book2 = (XingBookBean) msg.obj;
				act.xingBookListItemCallback.openDetailAct(book2);
				break;
				
			case WHAT_LOADMORE_START:
				act.adapter.getMoreUI().startLoading();
				break;
			
			case WHAT_LOADMORE_SUCCEED:
				// A next page is appended to the adapter instead of replacing it; an empty page
				// shows the empty message only when nothing is listed yet.
				boolean hasData =false;
				if(act.data.size()>0){
					hasData =true;
				}
				act.adapter.getMoreUI().endLoading(act.data.size()<act.searchCondition.getLimit()?false:true, null);
				if(hasData){
					act.adapter.addData(act.data);
				}else if(!act.adapter.hasData()){
					act.adapter.getMoreUI().endLoading(false,"暂时没有相关内容，试试其他检索条件吧~");
				}
				break;
			case WHAT_LOADMORE_FAILED:
				// Load-more failures end the footer with true and a message, while first-page
				// failures use the failure view.
				act.adapter.getMoreUI().endLoading(true,"加载失败："+rm.getMessage());
				break;
			case WHAT_LOADMORE_NETERROR:
				act.adapter.getMoreUI().endLoading(true,"网络连接失败");
				break;
			}
			
			super.handleMessage(msg);
		}
		
	}

	/**
	 * Fetches the next page for the current condition. The loadingMore flag is checked and set
	 * here and cleared by the worker, so a second page request is skipped while one is running;
	 * the condition's canLoadMore also gates it. Unlike doSearch, the condition is not reset, but
	 * the same tag and publish steps apply.
	 */
	protected void getMoreData() {
		if(this.isLoadingMore()||!searchCondition.canLoadMore()){
			return;
		}
		
		this.setLoadingMore(true);
		uiHandler.obtainMessage(UIHandler.WHAT_LOADMORE_START).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				int what=UIHandler.WHAT_LOADMORE_NETERROR;
				String tag=UUID.randomUUID().toString();
				ArrayList<Object> result=new ArrayList<Object>();
				ResponseMessage rm;
				synchronized(searchCondition){
					searchCondition.setUuidTagLast(tag);
					rm=ResourceService.ssData(result,searchCondition,tag);
				}
				publishData(tag,result);
				int analyzeResult=HttpClient.analyzeResponseResult(rm);
				if(analyzeResult==ResponseMessage.ANALYZE_RESULT_OK){
					what=UIHandler.WHAT_LOADMORE_SUCCEED;
				}else if(analyzeResult==ResponseMessage.ANALYZE_RESULT_CACHE_OK){
					what=UIHandler.WHAT_LOADMORE_SUCCEED;
				}else if(analyzeResult==ResponseMessage.ANALYZE_RESULT_FAILED){
					what=UIHandler.WHAT_LOADMORE_FAILED;
				}else if(analyzeResult==ResponseMessage.ANALYZE_RESULT_ERROR){
					what=UIHandler.WHAT_LOADMORE_NETERROR;
				}
				
				uiHandler.obtainMessage(what,rm).sendToTarget();

				// Cleared only after the result message is queued, so another page request cannot
				// start before then.
				setLoadingMore(false);
			}
		});
		
	}


	
	/**
	 * Draws the tab indicator: a bar with path[0..3] as left, top, right and bottom, ending in a
	 * circle with path[4] and path[5] as center and path[6] as radius. Each entry is multiplied by
	 * the scale once in the constructor; at scale 1, width is 2 * 10 = 20 and height is 16 + 20 =
	 * 36.
	 */
	class LinkLineView extends View{

		private int[] path=new int[]{8,0,12,16,10,26,10};
		private Paint paint;
		public int width ,height;
		public LinkLineView(Context context, float scale) {
			super(context);
			if(scale!=1f)
				for(int i=path.length-1;i>=0;i--)path[i]=Math.round((float)path[i]*scale);
			width=path[6]*2;
			height=path[3]+width;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if (paint == null)
				paint = new Paint();
			canvas.drawRect(path[0], path[1], path[2], path[3], paint);
			canvas.drawCircle(path[4], path[5], path[6], paint);
		}

		@Override
		public void setBackgroundColor(int color) {
			if (paint == null)
				paint = new Paint();
			paint.setColor(color);
			invalidate();

		}
	}
	
	/**
	 * Synchronized because the worker thread clears the flag that getMoreData reads.
	 */
	public synchronized boolean isLoadingMore(){
		return loadingMore;
	}
	
	public synchronized void setLoadingMore(boolean loading){
		this.loadingMore=loading;
	}
	
	private boolean loadingMore=false;

	/**
	 * Swaps data for the request's own list on the UI thread, but only if its tag is still the
	 * latest, so a slower older request cannot overwrite the list of a newer one.
	 */
	private void publishData(final String tag,final ArrayList<Object> result){
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(tag.equals(searchCondition.getUuidTagLast()))data=result;
			}
		});
	}

	@Override
	public void onTitleBarClicked(int index) {
		switch(index){
		case TitleBarView.ACTION_BACK:
			this.finishAct();
			break;
		}
	}
	
	/**
	 * Plays an audio row within its album, which the adapter looks up by series type, starting at
	 * getOd() minus one; download goes through AudioPurchase with this activity as the download
	 * requester.
	 */
	private BlockAudioItemUI_Normal.Callback aCallback = new BlockAudioItemUI_Normal.Callback() {
		
		@Override
		public void playAudio(AudioBean audio) {
			AudioAlbum album=adapter.getAlbum(audio.getSeriesType());
			TingPlayAct.startPlay(album, audio.getOd()-1, SearchAct.this, false, false);
		}
		
		@Override
		public void downAudio(AudioBean audio) {
			new AudioPurchase(SearchAct.this, audio,SearchAct.this).transact();
		}
	};
	
	
	
    private XingBookListItemUI.Callback xingBookListItemCallback = new XingBookListItemUI.Callback() {
		
		@Override
		public void openBook(final XingBookBean book) {
			final String orid = book.getOrid();
			final int resType = book.getResType();
			Map<String, String> map_value = new HashMap<String, String>();
			map_value.put("orid", book.getOrid());
			MobclickAgent.onEventValue(SearchAct.this, "clickSearchXbookIcon",
					map_value, 0);
			new Thread() {

				public void run() {

					ResponseMessage rm = ResourceService.canReadBook(orid, resType);

					switch (HttpClient.analyzeResponseResult(rm)) {
					case 1:
						uiHandler.obtainMessage(
								UIHandler.MSG_WHAT_CAN_OPEN_XINGBOOK, book).sendToTarget();
						
						break;

					default:
						uiHandler.obtainMessage(
								UIHandler.MSG_WHAT_CAN_NOT_OPEN_XINGBOOK, book).sendToTarget();
						break;
					}

					super.run();
				}

			}.start();
		};

		@Override
		public void openDetailAct(XingBookBean story) {
			Map<String, String> map_value = new HashMap<String, String>();
			map_value.put("orid", story.getOrid());
			MobclickAgent.onEventValue(SearchAct.this, "clickSearchXbookIcon",
					map_value, 1);
			XingBookDetailActivity.startCuActivity(context, story.getOrid(),
					false);
		}
    
		@Override
		public void down(XingBookBean story) {
			if (story != null) {
				if (story instanceof XingBookStoreBean) {
					if (((XingBookStoreBean) story).getSprice() != 0
							&& !Manager.getIdentify().isSuchMember(
									Constant.MEMBERIDS)
							&& !PurchasedXingBook.isPurchased(story.getOrid())) {
						XbResourceType.startResourceActivity(SearchAct.this,
								story);
					} else {
						new NormalPurchase(SearchAct.this, story,
								SearchAct.this, iPurchase)
								.transact(
										0,
										((XingBookStoreBean) story).getSprice());
					}
				} else {
					new NormalPurchase(SearchAct.this, story, SearchAct.this,
							iPurchase).transact(0);
				}
			}

		}
	};
 
	/**
	 * Purchase callbacks shared by the list rows and reloadXingBook: success does nothing here,
	 * onInsufficient calls startXingbiAct and shows a toast, and the progress calls map to this
	 * activity's dialog.
	 */
	private IXingbookPurchase iPurchase = new IXingbookPurchase() {

		@Override
		public void onPaySucceed() {

		}

		@Override
		public void onInsufficient() {

			XbResourceType.startXingbiAct(SearchAct.this);

			Toast.makeText(SearchAct.this, "您的金币不足~", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void showProgressDialog(String msg, boolean b) {
			SearchAct.this.showProgressDialog(msg);
		}

		@Override
		public void dismissProgressDialog() {
			SearchAct.this.dismissProgressDialog();
		}
	};
    
    /**
     * Keeps currentTypeIndex and the condition's type in step and clears the shown results.
     * onCreate calls this before the adapter is built, hence the null check.
     */
    private void setCurrentTypeIndex(int index){
		currentTypeIndex=index;
		searchCondition.setType(resourceTypeIds[index]);
		if(null!=adapter)adapter.setData(null);		
	}
    
    /**
     * Created on first use and reused; it cannot be cancelled by back or outside taps, so only
     * dismissProgressDialog closes it.
     */
    ProgressDialog progressDialog=null;
	public void showProgressDialog(String text) {
		
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(text);
		if(!progressDialog.isShowing())
			progressDialog.show();
	}

	public void dismissProgressDialog() {
		if(null!=progressDialog&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Dismisses any open dialog and unregisters the adapter listener added in onCreate.
	 */
	protected void onDestroy() {
		this.dismissProgressDialog();
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(adapter);
		super.onDestroy();
	};

	/**
	 * A section's show-all row sets the key, switches to the matching tab the way a tab tap would,
	 * and searches; if resType matches no tab, the search runs under the current tab.
	 */
	SearchTitleItemUI.Callback titleItemCallback =new SearchTitleItemUI.Callback() {
		
		@Override
		public void showAll(int resType, String key) {
			searchBox.setText(key);
			searchCondition.setKey(key);
			
			for(int i=resourceTypeIds.length-1;i>=0;i--){
				if(resourceTypeIds[i]==resType) {
					Manager.hideImm(SearchAct.this);
					adapter.setData(null);
					linkLineView.setBackgroundColor(resourceColors[i]);
					linkLineView.layout(resourcePositions[i], linkLineTop, resourcePositions[i]+linkLineView.width, linkLineTop+linkLineView.height);
					bottomLineView.setBackgroundColor(resourceColors[i]);
					setCurrentTypeIndex(i);
					break;
				}
			}
			
			doSearch();
		}
    };

	@Override
	public void requestDownload(String id,String name, String url, int type) {
		// Download requests made through this interface go straight to the shared download client.
		Manager.getInstance().getDownloadClient().requestDownload(id,name, url, type);
	}
	
	/*
	 * type:
	 * Maxvalue：全部
	 * 48，故事书
	 * 96，影院
	 * 80，听听
	 * 64，儿歌
	 * 112，绘本
	 */
	public static void startSearchAct(Context context,int resourceType, String hintKey,boolean isShowMultIntel){
		// The type is sent only with a non-empty keyword and a non-negative type; otherwise
		// onCreate falls back to the first tab. NEW_TASK is added for non-activity contexts, as
		// Android requires when starting an activity from outside an activity, and base activities
		// get the zoom-in transition.
		Intent intent = new Intent(context,SearchAct.class);
		if(hintKey!=null&&!"".equals(hintKey)){
			intent.putExtra(EXTRA_SEARCH_KEY, hintKey);
			if(resourceType>=0){
				intent.putExtra(EXTRA_RESOURCE_TYPE, resourceType);
			}
		}
		intent.putExtra(EXTRA_ISMULTINTEL, isShowMultIntel);
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(context instanceof BaseActivity){
			((BaseActivity)context).startActivity(intent,BaseActivity.ANITYPE_ZOOM_IN);
		}else if(context instanceof BaseFragmentActivity){
			((BaseFragmentActivity)context).startActivity(intent,BaseActivity.ANITYPE_ZOOM_IN);
		}else{
			context.startActivity(intent);
		}
		
	}
	/**
	 * 
	 * 关闭当前界面
	 */
	public void finishAct(){
		// Closes with the zoom-out animation that pairs with the zoom-in startSearchAct uses from
		// base activities.
		finish(ANITYPE_ZOOM_OUT);
	}
}
