/*
 * Builds a vertical column of action buttons (recommend, collect, download, buy) with a rounded
 * tinted background, sized by a UI scale factor and pinned to the right edge of a RelativeLayout.
 * The static setup method constructs it and attaches it to its parent. show then chooses which
 * buttons are visible and fills in each visible button's icon and label from the current
 * resource's state. A click goes to the Callback first; if the Callback does not consume it, the
 * view handles it itself: it toggles recommend or collect state, shows a toast, or opens a
 * purchase web page. While the view is attached to a window, broadcast receivers re-run the
 * recommend and collect refreshes, and all toasts pass through a Handler that holds only a weak
 * reference to the view.
 */
package com.lorvobex.park.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.helper.RecommendedRes;
import com.lorvobex.park.receiver.CollectReceiver;
import com.lorvobex.park.receiver.RecommendReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 出现在右侧的按钮view
 */
public class RightRCDUI extends LinearLayout implements View.OnClickListener {

	/**
	 * Lets the host intercept clicks: returning true for a view id stops the internal handling in
	 * onClick, and returning false lets it continue.
	 */
	public interface Callback {
		/**
		 * 点击回调
		 * @param viewId
		 * @return 是否拦截处理 false交由内部继续处理
		 */
		public boolean onclick(int viewId);
	}
	/** 基础 图片大小**/
	private static final int BASE_ICON_SIZE = 54;
	/** 基础 文字大小**/
	private static final float BASE_BTN_TEXTSIZE = 33.6f;
	/** 基础 内边距**/
	private static final int BASE_PADDING_V = 20;
	/** 基础 内边距**/
	private static final int BASE_PADDING_H = 24;
	/** 基础 上下间隔**/
	private static final int BASE_SPACEING_V = 16;
	/** 默认半透明黑色背景**/
	private static final int COLOR_BG = 0x4D000000;
	/** 默认字体颜色**/
	private static final int COLOR_TEXTCOLOR = Color.WHITE;
	/** 推荐按钮**/
	private LinearLayout recommendLayout;
	private View recommendIcon;
	private TextView recommendText;
	/** 收藏按钮**/
	private LinearLayout collectLayout;
	private View collectIcon;
	private TextView collectText;
	/** 下载按钮**/
	private LinearLayout downLayout;
	private View downIcon;
	private TextView downText;
	/** 购买按钮**/
	private LinearLayout buyLayout;
	private View buyIcon;
	private TextView buyText;
	/**
	 * 选择设备按钮
	 */
	private LinearLayout chooseDevicesLayout;
	/** 当前资源 **/
	private XbResource res;
	/** 回调**/
	private Callback callback;
	/** 广播接收**/
	private RecommendReceiver recommendReceiver;
	/** 广播接收**/
	private CollectReceiver collectReceiver;
	/** Context**/
	private Context mContext;
	/**
	 * Created in the field initializer with the no-argument Handler constructor, so messages are
	 * delivered on the Looper of the thread that constructs this view. The showToast callbacks
	 * post through it whichever thread calls them.
	 */
	private UIHandler uiHandler = new UIHandler(this);
	
	/**
	 * All sizes are the BASE_* constants multiplied by uiScale and truncated to int, except the
	 * text size, which stays a float and is applied in pixels. Every child button starts GONE, so
	 * nothing is visible until show is called.
	 */
	@SuppressLint("NewApi")
	public RightRCDUI(Context context,float uiScale,Callback callback,int bgColor) {
		super(context);
		mContext = context;
		this.callback = callback;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
		{//设置背景色
			// Corner radius scales with the UI, e.g. uiScale 1.5 gives 15 px; the stroke colour is
			// fully transparent, so only the bgColor fill shows.
			int radius = (int)(10*uiScale);
			if(Build.VERSION.SDK_INT>=16){
				setBackground(ParkUIUtils.getGradientDrawable(0, 0x00FFFFFF, radius, bgColor));
			}else{
				setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0x00FFFFFF, radius, bgColor));
			}
		}
		// Worked example with uiScale 1.5: spacing 24, vertical padding 30, horizontal margin 36,
		// icon 81 px square, text 50.4 px.
		int spaceing_v = (int)(BASE_SPACEING_V*uiScale);
		int pv = (int)(BASE_PADDING_V*uiScale);
		int ph = (int)(BASE_PADDING_H*uiScale);
		int iconSize = (int)(BASE_ICON_SIZE*uiScale);
		float textsize = BASE_BTN_TEXTSIZE*uiScale;
		// Only assigned inside the recommend block and then reused by the later buttons, so that
		// block must stay first or the later setTextColor calls would not compile.
		ColorStateList textColor;
		{
			recommendLayout = new LinearLayout(context);
			recommendLayout.setOrientation(LinearLayout.VERTICAL);
			recommendLayout.setGravity(Gravity.CENTER);
			recommendLayout.setPadding(0, pv, 0, pv);
			recommendLayout.setId(R.id.rightcrdui_recommend);
			recommendLayout.setOnClickListener(this);
			LayoutParams recommendLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			recommendLayout.setLayoutParams(recommendLayoutParams);
			// Hidden until show decides which buttons apply.
			recommendLayout.setVisibility(View.GONE);
			addView(recommendLayout);
			{
				recommendIcon = new View(context);
				LayoutParams recommendIconParams = new LayoutParams(iconSize, iconSize);
				recommendIconParams.rightMargin = ph;
				recommendIconParams.leftMargin = ph;
				recommendIcon.setLayoutParams(recommendIconParams);
				recommendLayout.addView(recommendIcon);
			}
			{
				recommendText = new TextView(context);
				// Order matters: the empty state set matches any state, so the selected entry must
				// come before it to ever take effect.
				int[][] states = new int[][]{
					new int[] {android.R.attr.state_selected}, // states
			        new int[] {}// default
				};
			    int[] colors = new int[] { Color.LTGRAY,Color.WHITE};
			    textColor = new ColorStateList(states, colors);
				recommendText.setTextColor(textColor);
				recommendText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
				recommendText.setGravity(Gravity.CENTER);
				LayoutParams recommendTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				recommendText.setLayoutParams(recommendTextParams);
				recommendLayout.addView(recommendText);
			}
		}
		{
			collectLayout = new LinearLayout(context);
			collectLayout.setOrientation(LinearLayout.VERTICAL);
			collectLayout.setGravity(Gravity.CENTER);
			collectLayout.setPadding(0, pv, 0, pv);
			collectLayout.setId(R.id.rightcrdui_collect);
			collectLayout.setOnClickListener(this);
			LayoutParams collectLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Only buttons after the first get a top margin, which spaces them apart without
			// adding a gap above the column.
			collectLayoutParams.topMargin = spaceing_v;
			collectLayout.setLayoutParams(collectLayoutParams);
			collectLayout.setVisibility(View.GONE);
			addView(collectLayout);
			{
				collectIcon = new View(context);
				LayoutParams collectIconParams = new LayoutParams(iconSize, iconSize);
				collectIconParams.rightMargin = ph;
				collectIconParams.leftMargin = ph;
				collectIcon.setLayoutParams(collectIconParams);
				collectLayout.addView(collectIcon);
			}
			{
				collectText = new TextView(context);
				collectText.setTextColor(textColor);
				collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
				collectText.setGravity(Gravity.CENTER);
				LayoutParams collectTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				collectText.setLayoutParams(collectTextParams);
				collectLayout.addView(collectText);
			}
		}
		{
			downLayout = new LinearLayout(context);
			downLayout.setOrientation(LinearLayout.VERTICAL);
			downLayout.setGravity(Gravity.CENTER);
			downLayout.setPadding(0, pv, 0, pv);
			downLayout.setId(R.id.rightcrdui_down);
			downLayout.setOnClickListener(this);
			LayoutParams downLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			downLayoutParams.topMargin = spaceing_v;
			downLayout.setLayoutParams(downLayoutParams);
			downLayout.setVisibility(View.GONE);
			addView(downLayout);
			{
				downIcon = new View(context);
				LayoutParams downIconParams = new LayoutParams(iconSize, iconSize);
				downIconParams.rightMargin = ph;
				downIconParams.leftMargin = ph;
				downIcon.setLayoutParams(downIconParams);
				downLayout.addView(downIcon);
			}
			{
				downText = new TextView(context);
				downText.setTextColor(textColor);
				downText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
				downText.setGravity(Gravity.CENTER);
				LayoutParams downTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				downText.setLayoutParams(downTextParams);
				downLayout.addView(downText);
			}
		}
		{	//购买
			buyLayout = new LinearLayout(context);
			buyLayout.setOrientation(LinearLayout.VERTICAL);
			buyLayout.setGravity(Gravity.CENTER);
			buyLayout.setPadding(0, pv, 0, pv);
			buyLayout.setId(R.id.rightcrdui_buy);
			buyLayout.setOnClickListener(this);
			LayoutParams buyLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buyLayoutParams.topMargin = spaceing_v;
			buyLayout.setLayoutParams(buyLayoutParams);
			buyLayout.setVisibility(View.GONE);
			addView(buyLayout);
			{
				buyIcon = new View(context);
				LayoutParams buyIconParams = new LayoutParams(iconSize, iconSize);
				buyIconParams.rightMargin = ph;
				buyIconParams.leftMargin = ph;
				buyIcon.setLayoutParams(buyIconParams);
				// The buy icon and its text are fixed here because, unlike the other buttons, buy
				// has no state to refresh.
				buyIcon.setBackgroundResource(R.drawable.park_rightcrd_buy);
				buyLayout.addView(buyIcon);
			}
			{
				buyText = new TextView(context);
				buyText.setTextColor(textColor);
				buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
				buyText.setGravity(Gravity.CENTER);
				buyText.setText("购买");
				LayoutParams buyTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buyText.setLayoutParams(buyTextParams);
				buyLayout.addView(buyText);
			}
		}
		{
			chooseDevicesLayout = new LinearLayout(context);
			chooseDevicesLayout.setOrientation(LinearLayout.VERTICAL);
			chooseDevicesLayout.setGravity(Gravity.CENTER);
			chooseDevicesLayout.setPadding(0, pv, 0, pv);
			chooseDevicesLayout.setId(R.id.rightcrdui_buy);
			chooseDevicesLayout.setOnClickListener(this);
			// This container gets a fixed iconSize square rather than wrap_content like the other
			// buttons.
			LayoutParams chooseDevicesLayoutParams = new LayoutParams(iconSize, iconSize);
			chooseDevicesLayoutParams.topMargin = spaceing_v;
			chooseDevicesLayout.setLayoutParams(chooseDevicesLayoutParams);
			chooseDevicesLayout.setVisibility(View.GONE);
			addView(chooseDevicesLayout);
			{
				buyIcon = new View(context);
				LayoutParams chooseDevicesIconParams = new LayoutParams(iconSize, iconSize);
				chooseDevicesIconParams.rightMargin = ph;
				chooseDevicesIconParams.leftMargin = ph;
				buyIcon.setLayoutParams(chooseDevicesIconParams);
				buyIcon.setBackgroundResource(R.drawable.park_rightcrd_buy);
				chooseDevicesLayout.addView(buyIcon);
			}
			{
				buyText = new TextView(context);
				buyText.setTextColor(textColor);
				buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
				buyText.setGravity(Gravity.CENTER);
				buyText.setText("选择设备");
				LayoutParams chooseDevicesTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buyText.setLayoutParams(chooseDevicesTextParams);
				chooseDevicesLayout.addView(buyText);
			}
		}
	}

	/**
	 * Uses the default translucent black background COLOR_BG.
	 */
	public static RightRCDUI setup(Context context,RelativeLayout parent,float uiScale,Callback callback){
		return setup(context, parent, uiScale, callback, COLOR_BG);
	}
	
	/**
	 * Places the new view at the parent's right edge, centred vertically, with a right margin of
	 * 10*uiScale px (e.g. 15 px at scale 1.5), and adds it to the parent before returning it.
	 */
	public static RightRCDUI setup(Context context,RelativeLayout parent,float uiScale,Callback callback,int bgColor){
		RightRCDUI ui = new RightRCDUI(context, uiScale, callback,bgColor);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = (int)(10*uiScale);
		ui.setLayoutParams(params);
		parent.addView(ui);
		return ui;
	}
	/**
	 * 显示UI
	 * @param recommend
	 * @param collect
	 * @param down
	 * @param buy
	 */
	public void show(XbResource res,boolean recommend,boolean collect,boolean down,boolean buy){
		// res is stored even when the view ends up hidden, so a later refresh or click sees the
		// latest value, including null.
		this.res = res;
		// If no flag is set or res is null, only the root is hidden. The children keep their
		// previous visibility until a later show call reaches the first branch.
		if((recommend || collect || down || buy) && res != null){
			if(recommend){
				// Visibility must be set before the refresh, because refreshRecommendInfo does
				// nothing unless the layout is VISIBLE; the same holds for collect and down below.
				recommendLayout.setVisibility(View.VISIBLE);
				refreshRecommendInfo();
			}else{
				recommendLayout.setVisibility(View.GONE);
			}
			if(collect){
				collectLayout.setVisibility(View.VISIBLE);
				refreshCollectedInfo();
			}else{
				collectLayout.setVisibility(View.GONE);
			}
			if(down){
				downLayout.setVisibility(View.VISIBLE);
				refreshDownInfo();
			}else{
				downLayout.setVisibility(View.GONE);
			}
			if(buy){
				buyLayout.setVisibility(View.VISIBLE);
			}else{
				buyLayout.setVisibility(View.GONE);
			}
			setVisibility(View.VISIBLE);
		}else{
			//什么都不显示 则隐藏本ui
			setVisibility(View.GONE);
		}
	}
	/**
	 * 默认不显示 购买
	 * @param recommend
	 * @param collect
	 * @param down
	 */
	public void show(XbResource res,boolean recommend,boolean collect,boolean down){
		// Same as the five-argument show, except that buy is always hidden.
		this.res = res;
		if((recommend || collect || down) && res != null){
			if(recommend){
				recommendLayout.setVisibility(View.VISIBLE);
				refreshRecommendInfo();
			}else{
				recommendLayout.setVisibility(View.GONE);
			}
			if(collect){
				collectLayout.setVisibility(View.VISIBLE);
				refreshCollectedInfo();
			}else{
				collectLayout.setVisibility(View.GONE);
			}
			if(down){
				downLayout.setVisibility(View.VISIBLE);
				refreshDownInfo();
			}else{
				downLayout.setVisibility(View.GONE);
			}
			buyLayout.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
		}else{
			//什么都不显示 则隐藏本ui
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the icon and label from RecommendedRes using the resource's orid. It does nothing
	 * while the button is hidden or res is null, so a broadcast received then changes nothing, and
	 * the state is read again on the next show.
	 */
	private void refreshRecommendInfo(){
		if(recommendLayout.getVisibility()==View.VISIBLE && res != null){
			String orid = res.getOrid();
			if (RecommendedRes.isRecommend(orid)) {
				recommendIcon.setBackgroundResource(R.drawable.park_rightcrd_recommended);
				recommendText.setText("已推荐");
			} else {
				recommendIcon.setBackgroundResource(R.drawable.park_rightcrd_unrecommend);
				recommendText.setText("推荐");
			}
		}
	}

	/**
	 * Same pattern as refreshRecommendInfo, using CollectedRes and the collect drawables.
	 */
	private void refreshCollectedInfo(){
		if(collectLayout.getVisibility()==View.VISIBLE && res != null){
			String orid = res.getOrid();
			if (CollectedRes.isCollected(orid)) {
				collectIcon.setBackgroundResource(R.drawable.park_rightcrd_collected);
				collectText.setText("已收藏");
			} else {
				collectIcon.setBackgroundResource(R.drawable.park_rightcrd_uncollect);
				collectText.setText("收藏");
			}
		}
	}
	
	/**
	 * Only runs while the download button is visible. It reuses the recommended and unrecommend
	 * drawables to mark downloaded and not-downloaded.
	 */
	private void refreshDownInfo(){
		if(downLayout.getVisibility()==View.VISIBLE){
			boolean isDown;
			// An AudioAlbum reports its own download flag. Any other resource counts as downloaded
			// when downstate is neither -1 nor 0, e.g. downstate 1 means downloaded, while 0 or -1
			// means not.
			if(res instanceof AudioAlbum){
				isDown = ((AudioAlbum)res).isDownload();
			}else{
				isDown = res.getDownstate() != -1 && res.getDownstate() != 0;
			}
			if (isDown) {
				downIcon.setBackgroundResource(R.drawable.park_rightcrd_recommended);
				downText.setText("已下载");
			} else {
				downIcon.setBackgroundResource(R.drawable.park_rightcrd_unrecommend);
				downText.setText("下载");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The root view also has this listener, but it is given no id here, so its clicks fall
		// through to default.
		int id = v.getId();
		if(callback==null || !callback.onclick(id)){
			switch (id) {
			case R.id.rightcrdui_recommend:
				{
					// Dereferences res directly; the buttons can only be clicked after show has
					// received a non-null res, because otherwise the whole view is hidden.
					int resType = res.getResType();
					{
						// Reports the click to the analytics SDK, with the resource type as an
						// event attribute.
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("type", String.valueOf(resType));
						MobclickAgent.onEvent(mContext, "clickVideoPlayRecommend",map);
					}
					final String resId = res.getOrid();
					// Toggles the recommendation: cancel if already recommended, otherwise
					// recommend. The label is not changed here; it is refreshed when the
					// RecommendReceiver callbacks call refreshRecommendInfo.
					if(RecommendedRes.isRecommend(resId)){
						RecommendedRes.cancelRecommendRes(resType, resId, new RecommendedRes.CallBack() {
							@Override
							public void showToast(String msg) {
								uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
							}
						});
					}else{
						RecommendedRes.recommendRes(resType, resId, new RecommendedRes.CallBack() {
							@Override
							public void showToast(String msg) {
								uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
							}
						});
					}
				}
				break;
			case R.id.rightcrdui_collect:
				{
					int resType = res.getResType();
					{
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("type", String.valueOf(resType));
						// The event name depends on the full resType equalling XBRESTYPE_HUIBEN,
						// whereas the buy branch compares the base type from getBaseType.
						if(resType==XbResourceType.XBRESTYPE_HUIBEN){	//点播漫画
							MobclickAgent.onEvent(mContext, "clickHBookPlayCollect",map);
						}else{
							MobclickAgent.onEvent(mContext, "clickVideoPlayCollect",map);
						}
					}
					final String resId = res.getOrid();
					// Toggles collection the same way as the recommend branch; the label changes
					// through the CollectReceiver callbacks.
					if(CollectedRes.isCollected(resId)){
						CollectedRes.cancelCollectRes(resType, resId, new CollectedRes.CallBack(){
							@Override
							public void showToast(String msg) {
								uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
							}});
					}else{
						CollectedRes.collectRes(resType, resId, new CollectedRes.CallBack(){
							@Override
							public void showToast(String msg) {
								uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
							}});
					}
				}
				break;
			case R.id.rightcrdui_down:
				// Download is not handled; the click only shows a fixed toast.
				uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, "暂未开放该功能！").sendToTarget();
				break;

			case R.id.rightcrdui_buy:
			    // Acts only when the base type is XBRESTYPE_HUIBEN; for any other type the click
			    // does nothing.
			    if(XbResourceType.getBaseType(res.getResType()) == XbResourceType.XBRESTYPE_HUIBEN){
					// 购买漫画跳转
					Context context = getContext();
					Intent intent = new Intent(context, WebAct.class);
					intent.putExtra("title", res.getName());
					intent.putExtra("jsEnabled", true);
					intent.putExtra("finishAni", 5);
					// Builds the purchase URL from the server base plus from=1, resType, price and
					// orfId query parameters, e.g. resType 3, price 2.0 and orid "a1" give
					// ...?from=1&resType=3&price=2.0&orfId=a1.
					intent.putExtra("url",
							NewConstant.SERVER_PARK_GM_URL + "?from=1&resType=" + res.getResType() + "&price="
									+ res.getSprice() + "&orfId=" + res.getOrid());
					intent.putExtra("titleColor", 0xFF506FA5);
					// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
					// non-Activity context, such as an application context.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The receiver is created once and kept, so it is the same instance that is registered on
		// every attach and unregistered on every detach.
		if(recommendReceiver==null){
			recommendReceiver = new RecommendReceiver(new RecommendReceiver.Callback() {
				@Override
				public void onRecommend(String id, int xbResType) {
					// Both callbacks ignore the id and type and simply re-read the current res, so
					// a broadcast about any resource triggers a refresh.
					refreshRecommendInfo();
				}
				
				@Override
				public void onCancelRecommend(String id, int xbResType) {
					refreshRecommendInfo();
				}
			});
		}
		recommendReceiver.register(getContext());
		if(collectReceiver==null){
			collectReceiver = new CollectReceiver(new CollectReceiver.Callback() {
				@Override
				public void onCollect(String id, int resType) {
					refreshCollectedInfo();
				}

				@Override
				public void onCancelCollect(String id, int resType) {
					refreshCollectedInfo();
				}
			});
		}
		// Registration happens on every attach and is paired with unRegister in
		// onDetachedFromWindow, so the receivers are only active while the view is in a window.
		collectReceiver.register(getContext());
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The null checks cover a detach without a prior attach, when the receivers have not been
		// created yet.
		if(recommendReceiver!=null){
			recommendReceiver.unRegister(getContext());
		}
		if(collectReceiver!=null){
			collectReceiver.unRegister(getContext());
		}
		super.onDetachedFromWindow();
	}
	/**handle**/
	private static class UIHandler extends Handler{

		/**
		 * Holds the view weakly, so queued toast messages do not keep a detached view in memory.
		 */
		private WeakReference<RightRCDUI> ref;

		protected static final int WHAT_SHOWTOAST=0;

		protected UIHandler(RightRCDUI act){
			ref=new WeakReference<RightRCDUI>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			RightRCDUI act = ref.get();
			// Once the view has been garbage collected, pending messages are passed to the base
			// class and the toast is dropped.
			if(act == null){
				super.handleMessage(msg);
			}else{
				switch (msg.what) {
					case WHAT_SHOWTOAST:
						// Only String payloads are shown; other objects or null are ignored. The
						// toast uses the view's context.
						if(msg.obj != null && msg.obj instanceof String){
				            Toast.makeText(act.getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
						}
						break;

					default:break;
				}
				super.handleMessage(msg);
			}
		}
	}
	
}
