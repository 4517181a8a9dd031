/*
 * Builds the "mine" tab of the home screen as a tree of hand-placed views: a header image with the
 * account avatar and login button, a hidden menu bar, and a column of rows. Every position is
 * worked out from the screen width and a UI scale factor, and the whole tree is wrapped in a
 * ScrollView. All clicks go through onClick, which checks the view id and then starts an activity
 * with extras, shows a message box, or starts background work. Background jobs (account fetch,
 * login, cache clearing) run on a shared thread pool and report back by posting messages to
 * UIHandler, which updates views on the main thread. Account state lives in Manager's static
 * fields, and refreshUI copies it into the header views.
 */
package com.lorvobex.park.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.chargemigu.InvokeMyMigu;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.audio.activity.MyAudioActivity;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.cinema.activity.MyVideoActivity;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Identify;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.activity.MyHuibenActivity;
import com.lorvobex.migu.R;
import com.lorvobex.order.activity.MyOrderActivity;
import com.lorvobex.park.activity.AboutAct;
import com.lorvobex.park.activity.FamilyAct;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.activity.ImAct;
import com.lorvobex.park.activity.MutilIntelActivity;
import com.lorvobex.park.activity.UpdateAct;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.XbMessageBox;
import com.lorvobex.util.StorageUtils;
import com.lorvobex.xingbook.activity.MyDownXingBookActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is itself the View.OnClickListener, so every row shares one click handler that
 * tells them apart by the id given with setId.
 */
public class MiguMineFragment extends BaseFragment implements IHomeFragment, View.OnClickListener {
	private static final String TAG="JIAO";
	/**
	 * Set before an account request is submitted and cleared when it ends. While it is true,
	 * loadAccountInfoFromServer and migulogin return without starting a second request.
	 */
	private boolean isLoading=false;
	/**
	 * Compile-time switch. When true, the handler first offers every message to
	 * UserService.doMiguSSOHandler, and tapping login while logged out starts the SSO flow. When
	 * false, that tap starts nothing.
	 */
	private static final boolean USE_MIGU_UNISSO=true;
    
	// static member
    private static final String XB_TOPIC_ABOUT="21480e4a7453423389728a6618c8d7a8";	// 关于信息 标题-ID
	private static final String XB_TOPIC_FEEDBACK="5797a2e8e09a46fdaa101aa10d32f6e1";// 反馈信息 标题-ID
	
    /**
     * Container for absolutely positioned children. Its own height is set at the end of
     * onCreateView from the last row's bottom, and it is the only child of the returned
     * ScrollView.
     */
    XbLayout mainLayout;

    /**
     * Avatar with name and child-info text in the header. refreshUI rewrites its text, optionText
     * and icon from Manager.accountInfo.
     */
    private XbLabelView parentHeadView;	
    /**
     * Its caption switches between the account-info and login/register labels by login state, both
     * at creation and in refreshUI.
     */
    private XbLabelView loginMenu;
    /**
     * Both menus sit in the top menu bar. refreshUI updates their text and re-centres the coin
     * label whenever account data changes.
     */
    private XbLabelView vipMenu;
    private XbLabelView xingbiMenu;
	
	private XbLabelView myMiMenu;
    
	private XbLabelView myBookBtn;
	private XbLabelView myTingtingBtn;
	private XbLabelView myArtsBtn;

    private XbLabelView feedbackBtn;
    private XbLabelView aboutBtn;
    private XbLabelView clearCacheBtn;
    private XbLabelView appRecommendBtn;
    private XbLabelView appGiftBtn;
    private XbLabelView wingoldBtn;
    
    /**
     * View ids that onClick switches on. The same number is sent to analytics as the "listtype"
     * value, so renumbering changes reported data. The ids need only be distinct, which is why
     * ABOUT can be 12 while FEEDBACK is 13.
     */
    private static final int BTN_ID_ACCOUNT = 1;	
    private static final int BTN_ID_LOGIN = 2;
    private static final int BTN_ID_VIP = 3;
    private static final int BTN_ID_XINGBI = 4;
    private static final int BTN_ID_MI = 5;
    private static final int BTN_ID_MY_BOOK = 6;
    private static final int BTN_ID_MY_TINGTING = 7;
    private static final int BTN_ID_MY_ERGE = 8;
    private static final int BTN_ID_MY_HUIBEN = 9;
    private static final int BTN_ID_MY_MOVIE = 10;
    private static final int BTN_ID_MY_ARTS = 11;
    
    private static final int BTN_ID_FEEDBACK = 13;
    private static final int BTN_ID_FAQ = 14;
    private static final int BTN_ID_ABOUT = 12;
    private static final int BTN_ID_CLEARCACHE = 15;
    
    private static final int BTN_ID_VERSION = 16;

    private static final int BTN_ID_WINGOLD = 17;
    
    private static final int BTN_ID_MY_ORDER = 18;
    private static final int BTN_ID_MY_RECORD = 19;

    private static final int BTN_ID_APP_RECOMMEND = 20; //应用推荐

    private static final int BTN_ID_APP_GIFT = 21; //应用礼包
    /**
     * Created on the first login tap made while logged out, then reused. It is also passed to
     * doMiguSSOHandler for every message, so it can still be null when a message arrives before
     * any such tap.
     */
    private AuthnHelper authnHelper;

    
    // UI事件处理
    static class UIHandler extends Handler {
    	/**
    	 * For WHAT_LOADING_USERINFO, arg1 is 200 when the HTTP exchange returned 200 and -1
    	 * otherwise, and obj is the ResponseMessage. For WHAT_SHOW_PROGRESSDIALOG, obj is the
    	 * dialog text.
    	 */
    	protected static final int WHAT_LOADING_USERINFO = 1;
    	protected static final int WHAT_SHOW_PROGRESSDIALOG = 2;
    	protected static final int WHAT_CLEARCACHE_SUCCEED = 3;
    	protected static final int WHAT_CLEARCACHE_FAILED = 4;
    	protected static final int WHAT_MIGUSSO_TOKEN_OK = 5;
    	protected static final int WHAT_MIGUSSO_TOKEN_FAILED = 6;
    	
    	/**
    	 * A weak reference, so a message still queued after the fragment is gone does not keep it
    	 * in memory. Such messages are simply dropped.
    	 */
    	private WeakReference<MiguMineFragment> ref;
    	
    	UIHandler(MiguMineFragment fragment) {
    		ref = new WeakReference<MiguMineFragment>(fragment);
    	}
    	
		@Override
		public void handleMessage(Message msg) {
			// Messages for a fragment that has been collected, or that is no longer attached to an
			// activity, are ignored.
			MiguMineFragment fragment = ref.get();
			if (fragment != null) {
				// The fragment must be hosted by HomeActivity. Any other host makes this cast
				// throw.
				HomeActivity act = (HomeActivity) fragment.getActivity();
				if (act != null) {
					// The SSO handler gets the first chance at every message. If it claims one,
					// the switch below is skipped entirely, and the UI is refreshed only when arg1
					// equals SSO_OK.
					if (USE_MIGU_UNISSO && UserService.doMiguSSOHandler(msg, fragment.authnHelper, act)) {
						// signed in: u/sso.do already gave and saved the account
						if (msg.arg1 == UserService.SSO_OK) {
							fragment.refreshUI();
						}
						return;
					}
					switch (msg.what) {
					case WHAT_LOADING_USERINFO:
						// rm is null when the request failed before any response arrived. That is
						// why arg1 is checked before rm is used. A 200 with a result other than
						// RESULT_OK neither refreshes nor shows a toast.
						ResponseMessage rm = (ResponseMessage) msg.obj;
						if (msg.arg1 == 200) {
							if (rm.getResult() == ResponseMessage.RESULT_OK) {
								fragment.refreshUI();
							}
						} else {
							Toast.makeText(act, "由于网络原因未能加载账号信息，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
						// Cleared here as well as in the worker thread, so the flag ends up false
						// in whichever order the two run.
						fragment.isLoading = false;
						break;
					case WHAT_SHOW_PROGRESSDIALOG:
						// obj must be a String, because it is cast directly for the dialog text.
						act.showProgressDialog((String)msg.obj);
						break;
					case WHAT_CLEARCACHE_SUCCEED:
						act.dismissProgressDialog();
						Toast.makeText(act, "缓存清除成功！",
								Toast.LENGTH_LONG).show();
						break;
					case WHAT_CLEARCACHE_FAILED:
						act.dismissProgressDialog();
						Toast.makeText(act, "缓存清除失败，稍后再试吧！",
								Toast.LENGTH_LONG).show();
						break;
					case WHAT_MIGUSSO_TOKEN_OK:
						// Opens the external account page using the stored token, passid and phone
						// number. Any error the SDK reports is shown as a short toast on this
						// activity.
						Identify identify=Manager.getIdentify();
						
		            	class MyMiGuError implements InvokeMyMigu.ErrorCallback {
		            		@Override
		            		public void handleErrorInfo(String errorInfo) {
		                        Toast.makeText(act, errorInfo, Toast.LENGTH_SHORT).show();
		                    }
		                }
		            	new InvokeMyMigu(act,
		            			new MyMiGuError(),
		            			identify.token,
		            			identify.passid,
		            			Manager.accountInfo.mdn, 
		            			1,
		            			"https://pay.migu.cn/migupay"
		            			).goToMyMigu();
						
						break;
						
					case WHAT_MIGUSSO_TOKEN_FAILED:
						Toast.makeText(act, "用户认证失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
		}
    }
    /**
     * The no-argument Handler constructor binds the handler to the looper of the thread that
     * creates the fragment. The fragment must therefore be created on the main thread, or the
     * toasts and view updates would run elsewhere.
     */
    private final UIHandler uiHandler = new UIHandler(this);
	
	
    /**
     * Places every child by calling layout() with computed pixel coordinates instead of using
     * layout params. Each design size is multiplied by scale; with scale 1.5, cellH is
     * round(108*1.5)=162 and gapV is 30.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        /* 创建控制于Activity的XbLayout */
    	Context context=getActivity();
    	mainLayout = new XbLayout(context);
        mainLayout.setBackgroundColor(0xffebebeb);

        float scale = Manager.getUiScaleX(getActivity());
        int screenWidth = Manager.getScreenWidth(getActivity());
        int cellH = Math.round(108 * scale);
        
        int gapV = Math.round(20 * scale); // menu之间的垂直间隔
        
        // 按钮的水平边距
        int leftMargin = 0;
        
    	// Because leftMargin is 0, rightMargin equals screenWidth and every row spans the full
    	// width.
    	int rightMargin=screenWidth-leftMargin;
    	int menuBarHeight=Math.round(72 * scale);
    	int paddingSize=Math.round(20 * scale);
    	
        int topMenuHeight;
        Resources resources = getResources();

        // 顶部部分
        Bitmap bgImage = Manager.decodeBitmap(resources, R.drawable.me_bg_migu);
        // Keeps the background image's aspect ratio at full screen width. For example, a 750×400
        // bitmap on a 1080-pixel screen gives round(1080/750*400)=576. The float cast avoids
        // integer truncation of the ratio.
        topMenuHeight = Math.round((float) screenWidth / bgImage.getWidth()
                * bgImage.getHeight());
        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        logo.setImageBitmap(bgImage);
        logo.layout(0, 0, screenWidth, topMenuHeight);
        mainLayout.addView(logo);

        // 账号按钮
        Bitmap parentHead = Manager.accountInfo
                .getParentHeadBitmap(getResources());
        // A plain cast truncates toward zero, unlike the Math.round used for the other sizes.
        int accountIconSize = (int) (164 * scale);
        parentHeadView = new XbLabelView(context);
        parentHeadView.setId(BTN_ID_ACCOUNT);
        parentHeadView.setOnClickListener(this);
        parentHeadView.iconW = accountIconSize;
        parentHeadView.iconH = accountIconSize;
        parentHeadView.icon = parentHead;
        parentHeadView.text = "星爸星妈";
        parentHeadView.textSize = 38 * scale;
        parentHeadView.textColor = 0xffffffff;
        parentHeadView.textGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parentHeadView.optionText = "宝宝年龄未知";
        parentHeadView.optionTextSize = 26 * scale;
        parentHeadView.optionTextColor = 0xffffffff;
        parentHeadView.textShadow = true;
        parentHeadView.isVertical = true;
        parentHeadView.iconCenter = true;
        parentHeadView.padding = Math.round(10 * scale);
        parentHeadView.setHilighted(0, 0xffff992a);
        int t = Math.round(36 * scale);
        // The avatar fills the middle half of the width and is inset by t from the header's top
        // and bottom. On a 1080-pixel screen it runs from x=270 to x=810.
        parentHeadView.layout(
                (int) Math.round(screenWidth * 0.25), t, (int) Math.round(screenWidth * 0.75), topMenuHeight - t);
        mainLayout.addView(parentHeadView);
        

        loginMenu = new XbLabelView(context);
        loginMenu.setId(BTN_ID_LOGIN);
        loginMenu.setOnClickListener(this);
        loginMenu.text = Manager.accountInfo.isLogin() ? "账号信息" : "登录/注册";
        loginMenu.textSize = 34 * scale;
        loginMenu.textColor = 0xffffffff;
        loginMenu.textGravity = Gravity.CENTER;
        loginMenu.roundCornerSize = 10 * scale;
        loginMenu.bgColor = 0x7f000000;
        loginMenu.setHilighted(loginMenu.bgColor, 0xffff992a);

        float loginMenuW = 182 * scale;
        float loginMenuH = 62 * scale;

        int loginMenuLeft = Math.round(screenWidth - loginMenuW - 14 * scale);
        // Centres the login button vertically in the part of the header above the menu bar. With
        // topMenuHeight 576, menuBarHeight 108 and loginMenuH 93, the top is
        // round((576-108-93)/2)=188. Its right edge stays 14*scale from the screen edge.
        int loginMenuTop = Math.round((topMenuHeight - menuBarHeight - loginMenuH) / 2f);
        loginMenu.layout(
                loginMenuLeft,
                loginMenuTop,
                Math.round(loginMenuLeft + loginMenuW),
                Math.round(loginMenuTop + loginMenuH));
        mainLayout.addView(loginMenu);
        
		// 顶部菜单条的填充
        XbLayout topMenu = new XbLayout(context);
        // The bar fills the bottom menuBarHeight pixels of the header. Its children are positioned
        // relative to the bar, so their top is 0.
        topMenu.layout(0, topMenuHeight - menuBarHeight, screenWidth,
                topMenuHeight);
        topMenu.setBackgroundColor(0x7f000000);
        mainLayout.addView(topMenu);
        
        
        int margin=Math.round(20 * scale);
        // 菜单条按钮：我是会员
        vipMenu = new XbLabelView(context);
        vipMenu.setId(BTN_ID_VIP);
        vipMenu.setOnClickListener(this);
        vipMenu.icon = Manager.decodeBitmap(resources,
                R.drawable.me_icon_vip);
        vipMenu.text = "我是会员";
        vipMenu.textSize = 32 * scale;
        vipMenu.textColor = 0xffffffff;
        vipMenu.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        vipMenu.padding = Math.round(10 * scale);
        vipMenu.setHilighted(vipMenu.bgColor, 0xffff992a);
        int left=Math.round(margin);
        // The width is the label's minimum width, so the button hugs its content and is
        // left-aligned at margin.
        vipMenu.layout(left, 0,left+Math.round(vipMenu.getViewMinWidth()), menuBarHeight);

        topMenu.addView(vipMenu);

        // 菜单条按钮：米
        myMiMenu = vipMenu.clone();
        myMiMenu.setId(BTN_ID_MI);
        myMiMenu.setOnClickListener(this);
        myMiMenu.icon = Manager.decodeBitmap(resources,
                R.drawable.me_icon_mi);
        myMiMenu.text = "学习成果";
        // Right-aligned: left = screenWidth - margin - width, so the button ends margin pixels
        // from the edge.
        left=screenWidth-margin-Math.round(myMiMenu.getViewMinWidth());
        myMiMenu.layout(left, 0, left+Math.round(myMiMenu.getViewMinWidth()),
                menuBarHeight);
        topMenu.addView(myMiMenu);

        // 菜单条按钮：星币
        xingbiMenu = vipMenu.clone();
        xingbiMenu.setId(BTN_ID_XINGBI);
        xingbiMenu.setOnClickListener(this);
        xingbiMenu.icon = Manager.decodeBitmap(resources,
                R.drawable.me_icon_xingbi);
        xingbiMenu.text = "星币: 0";
        // Measures the coin label itself, despite the variable's name, and centres it: left =
        // (screenWidth - width) / 2. refreshUI repeats this because the text width changes with
        // the balance.
        float vipMenuW=xingbiMenu.getViewMinWidth();
        left = Math.round((screenWidth-vipMenuW)/2f);
        xingbiMenu.layout(left, 0,
                left+Math.round(vipMenuW), menuBarHeight);
        topMenu.addView(xingbiMenu);
        // With the bar set to GONE, the VIP, learning and coin buttons are not shown or tappable,
        // although refreshUI still updates them.
        topMenu.setVisibility(View.GONE);
        
        left=leftMargin;
        // Rows stack downward. Each row's top is the previous row's bottom, and the first row
        // starts gapV below the header.
        int top=topMenuHeight+gapV;
        int right = rightMargin;
        int bottom = 0;
        // 按钮：我的订购
        XbLabelView myOrderBtn = new XbLabelView(context);
        myOrderBtn.setOnClickListener(this);
        myOrderBtn.setId(BTN_ID_MY_ORDER);
        myOrderBtn.text = "我的订购";
        myOrderBtn.textSize = 40 * scale;
        myOrderBtn.textColor = 0xff666666;
        myOrderBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_order);
        myOrderBtn.bgColor = 0xffffffff;
        myOrderBtn.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        myOrderBtn.padding = paddingSize;
        myOrderBtn.setHilighted(0xffd5d5d5);
        myOrderBtn.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);
        // 广告入口：我的礼包
        if(null != HomeActivity.mAdBean){
        	
        	
            if(HomeActivity.mAdBean.getIsDisplay()!=null&&HomeActivity.mAdBean.getIsDisplay().equals("1")){
                appGiftBtn=myOrderBtn.clone();
                appGiftBtn.setOnClickListener(this);
                appGiftBtn.setId(BTN_ID_APP_GIFT);
                appGiftBtn.text = "我的礼包";
                appGiftBtn.icon = Manager.decodeBitmap(resources,R.drawable.my_gift);
                bottom = top+cellH;
                appGiftBtn.layout(left, top, right, bottom);
                appGiftBtn.setArrow(0xff9a9a9a,Math.round(14 * scale),Math.round(28 * scale),1);
                // Chooses the row's right-hand badge from the ad state. "0" uses a gift icon, "1"
                // renders the end date as a bitmap, "2" and "3" render status text, and any other
                // value leaves optionIcon unset.
                switch (HomeActivity.mAdBean.getState()) {
                case "0":
                	appGiftBtn.optionIcon=Manager.decodeBitmap(resources,R.drawable.gift1x);
					break;
				case "1":
					TextView tv=new TextView(context);
					// Keeps only the text before the first space, dropping any time part of the
					// end-time string.
					String[] date = HomeActivity.mAdBean.getEnd_time().split(" ");
					tv.setText(date[0]!=null?date[0]:"");
					tv.setTextColor(0xff506fa5);
					// Draws a TextView that is never shown into a bitmap. Caching is enabled, the
					// view is measured with UNSPECIFIED so it takes its natural size, laid out at
					// that size, and then its cache is copied. Without the measure and layout
					// steps the view would have zero size. The copy is needed because
					// destroyDrawingCache frees the cached bitmap.
					tv.setDrawingCacheEnabled(true);
					tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					tv.layout(0, 0,
							tv.getMeasuredWidth(), tv.getMeasuredHeight());
					Bitmap bitmap = Bitmap.createBitmap(tv.getDrawingCache());
					tv.destroyDrawingCache();
					appGiftBtn.optionIcon = bitmap;
					break;
				case "2":
					TextView mtv=new TextView(context);
					mtv.setText("已到期");
					
					mtv.setDrawingCacheEnabled(true);
					mtv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					mtv.layout(0, 0,
							mtv.getMeasuredWidth(), mtv.getMeasuredHeight());
					Bitmap mbitmap = Bitmap.createBitmap(mtv.getDrawingCache());
					mtv.destroyDrawingCache();
					appGiftBtn.optionIcon = mbitmap;
					break;
				case "3":
					TextView ntv=new TextView(context);
					ntv.setText("活动已结束");
					ntv.setDrawingCacheEnabled(true);
					ntv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					ntv.layout(0, 0,
							ntv.getMeasuredWidth(), ntv.getMeasuredHeight());
					Bitmap nbitmap = Bitmap.createBitmap(ntv.getDrawingCache());
					ntv.destroyDrawingCache();
					appGiftBtn.optionIcon = nbitmap;
					break;
				default:
					break;
				}
                mainLayout.addView(appGiftBtn);
                // Moves top below the gift row so the order row does not overlap it.
                top = bottom; 
            }
        };
        
        // 我的订购按钮的配置并添加到视图层次
        myOrderBtn.setArrow(0xff9a9a9a,Math.round(14 * scale),Math.round(28 * scale),1);
        // With header 576, gap 30 and cellH 162, the order row spans 606–768, or 768–930 when the
        // gift row sits above it.
        bottom = top+cellH;
        myOrderBtn.layout(left, top, right, bottom);
        mainLayout.addView(myOrderBtn);
        
        // top now points just below the order row, where the clear-cache row is placed further
        // down.
        top=bottom;
        // 按钮：我的足迹（未加入视图）
        XbLabelView templateBtn = new XbLabelView(context);
        templateBtn.setId(BTN_ID_MY_RECORD);
        templateBtn.text = "我的足迹";
        templateBtn.textSize = 40 * scale;
        templateBtn.textColor = 0xff666666;
        templateBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_record);
        templateBtn.bgColor = 0xffffffff;
        templateBtn.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        templateBtn.padding = paddingSize;

                // 箭头
        templateBtn.setArrow(0xff9a9a9a,Math.round(14 * scale),Math.round(28 * scale),1);
        templateBtn.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);
        
                // 记录按钮：我的故事书 
        myBookBtn=new XbLabelView(context);
        myBookBtn.setOnClickListener(this);
        myBookBtn.setId(BTN_ID_MY_BOOK);
        myBookBtn.text = "故事书";
        myBookBtn.textSize = 40 * scale;
        myBookBtn.textColor = 0xff666666;
        myBookBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_xingbook);
        myBookBtn.bgColor = 0xfff1f1f1;
        myBookBtn.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        myBookBtn.setArrow(0xff9a9a9a,Math.round(14 * scale),Math.round(28 * scale),1);
        myBookBtn.padding=paddingSize*2;
        myBookBtn.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);
        myBookBtn.setHilighted(0xffd5d5d5);
        
        // 第一个cell
        myTingtingBtn=myBookBtn.clone();
        myTingtingBtn.setOnClickListener(this);
        myTingtingBtn.setId(BTN_ID_MY_TINGTING);
        myTingtingBtn.text = "故事故事";
        myTingtingBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_gushi);
        myTingtingBtn.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);
        myBookBtn.setHilightedAction(false, myTingtingBtn);
        
        // 第二个cell
        XbLabelView myErgeBtn=myTingtingBtn.clone();
        myErgeBtn.setOnClickListener(this);
        myErgeBtn.setId(BTN_ID_MY_ERGE);
        myErgeBtn.text = "故事儿歌";
        myErgeBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_erge);
        myErgeBtn.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);
        myTingtingBtn.setHilightedAction(true, myErgeBtn);
        
        // 第三个cell
        XbLabelView myHuibenBtn=myErgeBtn.clone();
        myHuibenBtn.setOnClickListener(this);
        myHuibenBtn.setId(BTN_ID_MY_HUIBEN);
        myHuibenBtn.text = "故事绘本";
        myHuibenBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_huiben);
        myHuibenBtn.roundCornerType=2;
        myHuibenBtn.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);
        myErgeBtn.setHilightedAction(true, myHuibenBtn);
        myHuibenBtn.setHilightedAction(true, null);
        
        // 第四个cell
        XbLabelView myMovieBtn=myBookBtn.clone();
        myMovieBtn.setOnClickListener(this);
        myMovieBtn.setId(BTN_ID_MY_MOVIE);
        myMovieBtn.text = "故事影院";
        myMovieBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_movie);
        myMovieBtn.roundCornerType=2;
        myMovieBtn.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);
        myHuibenBtn.setHilightedAction(true, myMovieBtn);
        myMovieBtn.setHilightedAction(true, null);

        
        // 按钮：反馈信息
        feedbackBtn = myOrderBtn.clone();
        feedbackBtn.setOnClickListener(this);
        feedbackBtn.setId(BTN_ID_FEEDBACK);
        feedbackBtn.text = "客户服务";
        feedbackBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_cs);
        XbLabelView commonProblem = myOrderBtn.clone();
        commonProblem.setOnClickListener(this);
        commonProblem.setId(BTN_ID_FAQ);
        commonProblem.text = "常见问题";
        commonProblem.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_feedback);
        feedbackBtn.setHilightedAction(true, commonProblem);
        
        
        // 按钮：关于我们 
        aboutBtn = myOrderBtn.clone();
        aboutBtn.setOnClickListener(this);
        aboutBtn.setId(BTN_ID_ABOUT);
        aboutBtn.text = "关于故事乐园";
        aboutBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_about);
        commonProblem.setHilightedAction(true, aboutBtn);
                
                
        // 按钮：清除缓存 
        clearCacheBtn = myOrderBtn.clone();
        clearCacheBtn.setOnClickListener(this);
        clearCacheBtn.setId(BTN_ID_CLEARCACHE);
        clearCacheBtn.text = "清除缓存";
        clearCacheBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_cache);
        aboutBtn.setHilightedAction(true, clearCacheBtn);
        
        
        // The clear-cache row sits directly under the order row with no gap. Its bottom becomes
        // the total height given to mainLayout.
        bottom = top + cellH;
        clearCacheBtn.layout(left, top, right, bottom);
        mainLayout.addView(clearCacheBtn);
        
        // 按钮：应用推荐 
        appRecommendBtn = clearCacheBtn.clone();
        appRecommendBtn.setOnClickListener(this);
        appRecommendBtn.setId(BTN_ID_APP_RECOMMEND);
        appRecommendBtn.text = "应用推荐—咪咕阅读";
        appRecommendBtn.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_apprecommend);
        clearCacheBtn.setHilightedAction(true, appRecommendBtn);
        
        // 按钮：当前应用版本 for mark or upgrade
        XbLabelView currentVersion = myOrderBtn.clone();
        currentVersion.setOnClickListener(this);
        currentVersion.setId(BTN_ID_VERSION);

        Manager manager = Manager.getInstance();
        Identify identify = manager.getIdentify();
        currentVersion.text = "故事乐园 v"
                + identify.getVersion().getVersionLab();
        currentVersion.optionTextSize = 38*scale;
        
        // This caption matches onClick's branch for the same row: when a new version exists the
        // row opens UpdateAct, otherwise it opens the app store page.
        if(identify.hasNewVersion()){
        	currentVersion.optionText="有新版本";
        	currentVersion.optionTextColor=0xffff0000;
        }else{
        	currentVersion.optionText="去评分";
        	currentVersion.optionTextColor=0xff5abbf6;
        }
        
        currentVersion.icon = Manager.decodeBitmap(resources,
                R.drawable.wd_pingfen);
        appRecommendBtn.setHilightedAction(true, currentVersion);
        currentVersion.setHilightedAction(true, null);
        currentVersion.roundCornerType=2;
        currentVersion.setBorder(0xffebebeb, Math.round(2*scale), 0, 4, 0, 0);

        // 版权
        XbLabelView copyrightInfo = new XbLabelView(context);
        copyrightInfo.text = "☆ 互动童书馆  教出好孩子 ☆";
        copyrightInfo.textColor = 0xff666666;
        copyrightInfo.textSize = 32 * scale;
        copyrightInfo.textGravity = Gravity.CENTER;
        
        
        // 布局整个xlayout
        mainLayout.layout(0, 0, screenWidth, bottom);

        // 页面空间不够：用scrollView
        mainLayout.inScrollView = true;
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(0xffebebeb);
        scrollView.setScrollContainer(true);
        // The ScrollView fills the parent's width, and its height wraps the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(params);
        scrollView.addView(mainLayout);
        
        return scrollView;
    }
    
    
    @Override
    public void relaod() {
    }
    
    /**
     * Submits a login request on the thread pool with the given parameters and no progress dialog.
     * result becomes 200 for any HTTP 200 reply, whatever its business result. The account is
     * saved locally only on RESULT_OK, and this happens before the message is posted, so the
     * handler sees the saved state.
     */
    private void migulogin(final NameValuePair... params) {
        if (!isLoading){
        	isLoading = true;
        	ManagerInterface.threadPool.execute(new Runnable() {
        		@Override
        		public void run() {
        			int result = -1;
        			ResponseMessage rm = UserService.getInstance().login(params);
        			if (rm != null) {
        				if (rm.getStatusCode() == 200) {
        					if (rm.getResult() == ResponseMessage.RESULT_OK) {
        						Manager manager = Manager.getInstance();
        						if (manager != null) {
        							manager.saveLocalAccountInfo(true);
        						}
        					}
        					result = 200;
        				}
        			}
        			// arg1 carries the status summary and obj the possibly null ResponseMessage,
        			// for the WHAT_LOADING_USERINFO case in the handler.
        			uiHandler.obtainMessage(UIHandler.WHAT_LOADING_USERINFO, result, 0, rm).sendToTarget();
        			isLoading = false;
        		}
        	});
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called while the activity is attached, because loadAccountInfoFromServer casts
        // getActivity() to show its progress dialog.
        loadAccountInfoFromServer();
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
	public void onResume() {
		// The flag is cleared before the refresh, so one request from elsewhere leads to exactly
		// one refreshUI call here.
		if (Manager.needRefreshAccountInfo) {
			Manager.needRefreshAccountInfo = false;
			refreshUI();
		}
		super.onResume();
	}
    
    @Override
    public String getTongjiPageName() {
    	return "主界面-我的";
    }

    @Override
    public void onDestroy() {
        // Any exception during cleanup is swallowed, so super.onDestroy always runs. The message
        // box is released through its own static release method.
        try {
        	Activity act = getActivity();
        	if (act != null) {
        		((HomeActivity)act).dismissProgressDialog();
        	}
            XbMessageBox.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    	// Clicks that arrive while the fragment is detached are ignored.
    	Activity act = getActivity();
    	if (act == null) {
    		return;
    	}

        Intent intent = null;
        // Every click is logged with its view id as "listtype" before dispatch, including ids that
        // open nothing.
        Map<String, String> map_value=new HashMap<String, String>();
        map_value.put("listtype", String.valueOf(v.getId()));
        MobclickAgent.onEventValue(act, "clickMineListItem", map_value, 1);
        switch (v.getId()) {
        case BTN_ID_LOGIN:
        	MobclickAgent.onEvent(act, "clickMineLogin");
        	// Logged in, the button opens the family page. Logged out, it starts SSO, and the
        	// result comes back later as a message to uiHandler rather than as an intent here.
        	if (Manager.accountInfo.isLogin()) {
        		intent = new Intent(act, FamilyAct.class);
             } else {
            	 if (USE_MIGU_UNISSO) {
                 	if (authnHelper==null) {
                 		authnHelper = new AuthnHelper(act);
                 	}
                 	UserService.getInstance().doMiguSSO(authnHelper, uiHandler);
                 }
        	  }
            break;
            
        case BTN_ID_ACCOUNT:
        	MobclickAgent.onEvent(act, "clickMineIcon");
        	intent = new Intent(act, FamilyAct.class);
            break;
            
        case BTN_ID_MY_BOOK:
        	//故事书
        	  intent=new Intent(act, MyDownXingBookActivity.class);
            break;
            
        case BTN_ID_MY_TINGTING:
            	//故事故事
            intent = new Intent(act, MyAudioActivity.class);
                // The extra key is a fixed string that the receiving activity must read under the
                // same key. The two audio rows differ only in the resource type passed.
                intent.putExtra("com.lorvobex.audio.activity.MyDownAudioActivity.INTENT_RESTYPE", XbResourceType.XBRESTYPE_TINGTING);
                break;
                
        case BTN_ID_MY_ERGE:
            	//故事儿歌--儿歌
            intent = new Intent(act, MyAudioActivity.class);
                intent.putExtra("com.lorvobex.audio.activity.MyDownAudioActivity.INTENT_RESTYPE", XbResourceType.XBRESTYPE_ERGE);
                break;
                
        case BTN_ID_MY_HUIBEN:
            	//故事绘本
            	intent = new Intent(act, MyHuibenActivity.class);
            break;
            
        case BTN_ID_MY_MOVIE:
            //故事影院
        	intent = new Intent(act, MyVideoActivity.class);
        	break;
            
        case BTN_ID_VIP: // 提示:功能即将开通,敬请期待
            // "我是会员"按钮
            XbMessageBox messageBox = XbMessageBox.getInstance();
            if (messageBox != null) {
	            messageBox.showMessageBox("友情提示", 
	            		"会员功能即将开通，敬请期待！", 
	            		"我知道了", null, 
	            		null, null,
	            		true, true);
            }
            break;
            
        case BTN_ID_MI:
            intent = new Intent(act, MutilIntelActivity.class);
            break;
            
        case BTN_ID_XINGBI: // 提示:功能即将开通,敬请期待
        	// "星币"按钮
        	messageBox = XbMessageBox.getInstance();
            if (messageBox != null) {
	            messageBox.showMessageBox("友情提示", 
	            		"星币功能即将开通，敬请期待！", 
	            		"我知道了", null, 
	            		null, null,
	            		true, true);
            }
            break;

        case BTN_ID_FEEDBACK:
        	String p_str = Manager.getIdentify().passid;
        	// A passid that is null or the literal text "null" becomes empty, as does a null phone
        	// number. With both missing, the query is "?userId=&mdn=".
        	if (p_str == null || "null".equals(p_str)) {
        		p_str = "";
        	}
        	String cs_url = Constant.CS_URL + "?userId=" + p_str
                    + "&mdn=" + ((Manager.accountInfo.mdn == null) ? "" : Manager.accountInfo.mdn);
        	intent = new Intent(act, ImAct.class);
        	intent.putExtra("finishAni", 5);
        	intent.putExtra("url", cs_url);
        	break;
        	
        case BTN_ID_ABOUT:
        	intent=new Intent(act, AboutAct.class);
            break;
        case BTN_ID_FAQ:
        	intent = new Intent(act, WebAct.class);
        	intent.putExtra("title", "常见问题");
        	intent.putExtra("jsEnabled", true);
        	intent.putExtra("finishAni", 5);
        	intent.putExtra("url", "http://kf.migu.cn/api/knowledgeWeb?channelId=1313");
        	intent.putExtra("titleColor", 0xff506fa5);
        	
        	break;
        	
        case BTN_ID_CLEARCACHE:
        	StorageUtils.saveConfig4String(act, "isShow", "0");
        	// The progress dialog is shown through the handler. The worker then clears the
        	// in-memory image cache, deletes the files under CACHE_PATH and posts success or
        	// failure, and the handler dismisses the dialog when that result arrives.
        	uiHandler.obtainMessage(UIHandler.WHAT_SHOW_PROGRESSDIALOG, "清除缓存数据").sendToTarget();
        	ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                	ImageHelper.clearImageCache();
                	File imageFile=new File(Constant.CACHE_PATH);
                	// deleteFile stops at the first file it cannot delete, so later files stay in
                	// place and the whole clear is reported as failed.
                	boolean ok=deleteFile(imageFile);
        		    if (ok) {
        		    	uiHandler.obtainMessage(UIHandler.WHAT_CLEARCACHE_SUCCEED).sendToTarget();
        		    } else {
        		    	uiHandler.obtainMessage(UIHandler.WHAT_CLEARCACHE_FAILED).sendToTarget();
        		    }
                }
        	});
            break;
        	
        case BTN_ID_VERSION:
        	final Manager manager = Manager.getInstance();
        	Identify millabIdentify = manager.getIdentify();
        	// 设置版本更新信息
			if(millabIdentify.hasNewVersion()){
				// to update page
				intent=new Intent(act, UpdateAct.class);
			}else{
				// to appShop
				try {
					// Opens this package's store page in a new task. It returns early because the
					// transition is already applied here and no intent is left for the shared tail
					// below. If no app can handle the store link, a toast asks the user to install
					// an app store.
					Intent marketIntent = new Intent("android.intent.action.VIEW", 
							Uri.parse("market://details?id=" + act.getPackageName()));
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					act.startActivity(marketIntent);
					act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
					return;
				} catch (ActivityNotFoundException e) {
					Toast.makeText(act, "请安装应用商店（如：应用宝、360手机助手等）后再进行点评。", Toast.LENGTH_LONG).show();
					return;
				}
			}
            break;
            
        case BTN_ID_WINGOLD:
        	messageBox = XbMessageBox.getInstance();
            if (messageBox != null) {
	            messageBox.showMessageBox("友情提示", 
	            		"暂不支持移动支付，敬请期待！", 
	            		"我知道了", null, 
	            		null, null,
	            		true, true);
            }
            break;
            
        case BTN_ID_MY_RECORD:
			mainLayout.addView(myBookBtn);
        	break;
        	
        case BTN_ID_MY_ORDER:
			 intent=new Intent(act,MyOrderActivity.class);
	        break;
	        
        case BTN_ID_APP_RECOMMEND:
        	intent = new Intent("android.intent.action.VIEW");
        	intent.setData(Uri.parse("http://wap.cmread.com/rbc/p/clientDWsrp.jsp?vt=3"));
        	break;
        	
        case BTN_ID_APP_GIFT:
        	// A logged-out user always gets the state=0 page, whatever the ad state. When logged
        	// in, state "1" adds the date part of the end time, and any other state is passed to
        	// the page as it is. This row exists only when mAdBean was non-null at view creation.
        	if(!Manager.accountInfo.isLogin()){
        		intent = new Intent(act, WebAct.class);
    			intent.putExtra("title", "我的礼包");
    			intent.putExtra("finishAni", 5);
    			intent.putExtra("url", Constant.MYGIFT+"?state=0");
    			intent.putExtra("titleColor", 0xff506fa5);
    			break;
        	}
        	if(HomeActivity.mAdBean.getState().equals("1")){
        		intent = new Intent(act, WebAct.class);
    			intent.putExtra("title", "我的礼包");
    			intent.putExtra("finishAni", 5);
    			String[] date = HomeActivity.mAdBean.getEnd_time().split(" ");
    			String s="";
    			s=date[0]!=null?date[0]:"";
    			intent.putExtra("url", Constant.MYGIFT+"?state=1&tiemout="+s);
    			intent.putExtra("titleColor", 0xff506fa5);
    			break;
        	}
            intent = new Intent(act, WebAct.class);
			intent.putExtra("title", "我的礼包");
			intent.putExtra("finishAni", 5);
			intent.putExtra("url", Constant.MYGIFT+"?state="+HomeActivity.mAdBean.getState());
			intent.putExtra("titleColor", 0xff506fa5);
			break;
		}
        
        // Every case that built an intent starts it with the slide-in transition. The message-box
        // cases and the SSO path leave intent null, so nothing starts.
        if (intent != null) {
        	act.startActivity(intent);
        	act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
        }
    }
    
    // 从服务器获取账号信息
    private void loadAccountInfoFromServer() {
        // Shows the progress dialog on the calling thread, then fetches on the pool. The worker
        // reads getActivity() again because the fragment may have been detached during the
        // request, and dismisses the dialog before posting the result.
        if (!isLoading){
        	isLoading = true;
        	((HomeActivity)getActivity()).showProgressDialog("正在加载账号信息...");
        	ManagerInterface.threadPool.execute(new Runnable() {
        		@Override
        		public void run() {
        			int result = -1;
        			ResponseMessage rm = UserService.getInstance().getAccountInfo();
        			if (rm != null) {
        				if (rm.getStatusCode() == 200) {
        					if (rm.getResult() == ResponseMessage.RESULT_OK) {
        						Manager manager = Manager.getInstance();
        						if (manager != null) {
        							manager.saveLocalAccountInfo(true);
        						}
        					}
        					result = 200;
        				}
        			}
        			HomeActivity act=(HomeActivity)getActivity();
                    if(act!=null){
                    	act.dismissProgressDialog();
                    }
        			uiHandler.obtainMessage(UIHandler.WHAT_LOADING_USERINFO, result, 0, rm).sendToTarget();
        			isLoading = false;
        		}
        	});
        }
    }
    
    // 从服务器获取账号信息后刷新UI
 	private void refreshUI() {
 		// Changes views, so it must run on the main thread after onCreateView. It is called from
 		// the handler after a successful load or SSO, and from onResume.
 		AccountInfo accountInfo = Manager.accountInfo;
 		parentHeadView.text = (accountInfo.isLogin() ? accountInfo.getUserName() : "未登录");
 		parentHeadView.optionText = accountInfo.getChildInfoStr();
        parentHeadView.icon = accountInfo.getParentHeadBitmap(getResources());
 		parentHeadView.invalidate();
 		loginMenu.text = (accountInfo.isLogin() ? "账号信息" : "登录/注册");
 		loginMenu.invalidate();
 		int[] memberIds=Constant.MEMBERIDS;
 		Identify identify = Manager.getIdentify();
 		// Shows the member caption only when the identity matches one of the configured member
 		// ids.
 		if(identify.isSuchMember(memberIds)){
 			vipMenu.text = "我是会员";
 		}else{
 			vipMenu.text = "不是会员";
 		}
 		vipMenu.invalidate();
        // Balances below 10000 are shown as is. Larger ones are shown in units of ten thousand:
        // 25000 becomes "2万+", 30000 becomes "3万", and anything of 10,010,000 or more (wan above
        // 1000) shows the "large amount" text.
        if (accountInfo.balance >= 10000) {
            int wan = accountInfo.balance / 10000;
            StringBuilder sb = new StringBuilder();
            sb.append("星币： ");
            if (wan > 1000) {
                sb.append("大量");
            } else if (wan > 0) {
                sb.append(wan);
                sb.append("万");
                if (accountInfo.balance % 10000 > 0) {
                    sb.append('+');
                }
            } else {
                sb.append(accountInfo.balance);
            }
            xingbiMenu.text = sb.toString();
        } else {
            xingbiMenu.text = "星币: " + accountInfo.balance;
        }
        // The label's width changes with its text, so it is centred again while keeping its
        // existing bottom.
        int screenWidth = Manager.getScreenWidth(getActivity());
    	float vipMenuW=xingbiMenu.getViewMinWidth();
        float left = (screenWidth-vipMenuW)/2f;
        xingbiMenu.layout(Math.round(left),0, Math.round(left+vipMenuW), xingbiMenu.getBottom());

 	}
    
    /**
     * Walks the tree depth-first. Only files are deleted; directories are entered but not removed
     * themselves. A null listing counts as empty and returns true. A path that does not exist is
     * not a directory, its delete returns false, and the result is failure.
     */
    private boolean deleteFile(File file) {
    	if (file.isDirectory()) {
		    String[] children = file.list();
		    if (null != children) {
			    for (int i = 0; i < children.length; i++) {
				    boolean success = deleteFile(new File(file, children[i]));
				    if (!success) {
				    	return false;
				    }
			    }
		    }
	    } else {
    		boolean success = file.delete();
    		if (!success) {
    			return false;
    		} else {
    			// Each deleted file posts its name, so the progress dialog text changes file by
    			// file.
    			uiHandler.obtainMessage(UIHandler.WHAT_SHOW_PROGRESSDIALOG, "删除文件：" + file.getName()).sendToTarget();
    		}
    	}
    	return true;
    }
    
}
