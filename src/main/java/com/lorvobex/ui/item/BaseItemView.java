/*
 * Base view for one page item. The constructor reads the item's bound (scaled through
 * DisplayHelper when needed), angle, preinstalled animations, options and events into fields.
 * beforeEnter, afterEnter, beforeLeave and afterLeave position the view, attach and remove the
 * click and touch listeners, and schedule the automatic animation. Clicks, touches, show and hide
 * report event codes to BasePageView through performEvent. The view places itself with layout()
 * from the stored bound or an offset point, because its own onLayout does nothing.
 */
package com.lorvobex.ui.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.util.Bound;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;

import com.lorvobex.anima.Point;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.ui.page.BasePageView;

import java.util.ArrayList;

/**
 * <b> 描述：</b>View每个Item的基类<br>
 */
public abstract class BaseItemView extends ViewGroup implements View.OnClickListener, View.OnTouchListener{

	public final static int FULLSC_TYPE_IMAGE = 0;
	public final static int FULLSC_TYPE_VIDEO = 1;
	public final static int FULLSC_TYPE_FRAME = 2;//小人书画面全屏
	public final static int FULLSC_TYPE_SLIDE = 3;//幻灯片全屏
	protected boolean needAntiAlias = false;//是否为了解决设置rotation和动画类型为旋转时出现的锯齿
	protected boolean canFullScreen = false;
	protected boolean isFullScreen = false;
	private boolean mIntercept = true;//item是否拦截item上的所有时间，true代表不再下传事件
	private boolean hasClick = false;//item是否有点击响应事件
	private boolean hasTouch = false;//item是否有触屏响应事件

	protected Context context;
	protected BaseItem baseItem;
	protected DisplayHelper displayHelper;
	protected BasePageView basePageView;
	/**
	 * Bound after the optional DisplayHelper scaling; beforeEnter and resetLayout place the view
	 * from these four values.
	 */
	protected int boundX;
	protected int boundY; 
	protected int boundW;
	protected int boundH;
	protected int itemId; 
	protected boolean mIsOffsetLayout = false;

    /**
     * Index of the animation to start automatically after entering; zero means none.
     */
    private int mAutoAniIndex;

	@SuppressLint("NewApi")
	public BaseItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper) {
		super(context);
		this.context = context;
		this.basePageView = pageView;
		this.baseItem = item;

        mAutoAniIndex = item.getAutoAniIndex();
        itemId = item.getItemId();
		this.displayHelper = displayHelper;
		this.canFullScreen = item.getItemOption().canFullScreen();
		
		// The bound object is replaced only when the helper says scaling is needed, and the four
		// bound fields are copied from it at the end of the constructor.
		Bound bound = item.getItemLayout().getBound();
		if(displayHelper.isNeedScale()){
			bound = displayHelper.getBound(bound);
		}
		// setRotation exists only from Honeycomb, so older versions ignore the angle. Integer
		// division by 100 drops the fraction: 4550 gives a rotation of 45.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			int angle = item.getItemLayout().getAngle();
			if (angle!=0){
				this.setRotation(angle/100);
				needAntiAlias = true;
			}
		}
		// Animations are scanned only if the angle did not already set the flag. The scan stops at
		// the first rotate or 3D rotate type, or at a set whose children include a
		// RotateAnimation.
		if(!needAntiAlias){
			PreinstallAnima animas[] = item.getpAnimas();
			if(animas != null){
				for(PreinstallAnima anima : item.getpAnimas()){
					int type = anima.getpAniType();
					if(type == PreinstallAnima.ANI_TYPE_ROTATE || type == PreinstallAnima.ANI_TYPE_3DROTATE){
						needAntiAlias = true;
						break;
					}else if(type == PreinstallAnima.ANI_TYPE_SET){
						ArrayList<Animation> childAnimas = anima.getChildAnimations();
						if(childAnimas != null){
							for(Animation temp : childAnimas){
								if(temp instanceof RotateAnimation){
									needAntiAlias = true;
									break;
								}
							}
							if(needAntiAlias){
								break;
							}
						}
					}
				}
			}
		}
		
		// Full-screen or finger-moving items turn interception off so touches reach children;
		// hasClick and hasTouch then stay false, so afterEnter attaches no listeners.
		if((canFullScreen || item.getItemOption().canMoveWithFinger())){
			this.setmIntercept(false);
		}else{
			// Type 4 is the code onClick reports, and types 2 and 3 are what onTouch reports on
			// down and up, so these flags decide which listeners afterEnter attaches; the loop
			// stops once both are found.
			ItemEvent events[] = item.getItemEvents();
			if(events != null && events.length > 0){
				for(ItemEvent event : events){
					if(event.getEventType() == 4){
						this.hasClick = true;
						if(this.hasTouch){
							break;
						}
					}else if(event.getEventType() == 3 
							|| event.getEventType() == 2){
						this.hasTouch = true;
						if(this.hasClick){
							break;
						}
					}
				}
			}
		}
		this.boundX = bound.x;
		this.boundY = bound.y;
		this.boundW = bound.w;
		this.boundH = bound.h;
	}
	
	public void beforeEnter(){
		if(baseItem.getItemOption().isHiddenBegin()){
			clearAnimation();
			setVisibility(View.INVISIBLE);
		}else{
			setVisibility(View.VISIBLE);
		}
		layout(boundX, boundY, boundX + boundW, boundY + boundH);
	}
	
	public void afterEnter(){
        // The animation is not started here: a message carrying the item id and the animation is
        // posted to the page's delayHandler after the animation's own delay time.
        if(mAutoAniIndex != 0){
            PreinstallAnima anima = basePageView.getAnimation(itemId, mAutoAniIndex);
            if(anima != null){
                Message msg = Message.obtain();
                msg.what = BasePageView.WHAT_AUTO_ANIMATION;
                msg.arg1 = itemId;
                msg.obj = anima;
                basePageView.delayHandler.sendMessageDelayed(msg, anima.getDelayTime());
            }
        }
		// Listeners are attached only while this view intercepts; beforeLeave removes the same
		// ones under the same conditions.
		if(this.mIntercept){
			if(this.hasClick){
				this.setOnClickListener(this);
			}
			
			if(this.hasTouch){
				setOnTouchListener(this);
			}
		}
	}

	public void beforeLeave(){
		if(this.mIntercept){
			if(this.hasClick){
				this.setOnClickListener(null);
			}
			
			if(this.hasTouch){
				setOnTouchListener(null);
			}
		}
	}
	
	public void afterLeave(){
		
	}
	

	
	/**
	 * Runs the leave steps and drops any exception they throw.
	 */
	public void unload(){
		try{
			beforeLeave();
			afterLeave();
		}catch(Exception e){
		}
	}
	
	/**
	 * Empty, so this class never places its children; the view positions only itself through
	 * layout().
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	
	/**
	 * fullScreen does nothing here unless a subclass overrides it; event 4 is reported either way.
	 */
	public void onClick(View v) {
		if(this.canFullScreen){
			fullScreen();
		}
		this.basePageView.performEvent(this.itemId, 4);
	}

	public boolean show(){
		// The page applies its mutex rule to the item's group first, then the view becomes visible
		// and the result of reporting event 0 is returned.
		this.basePageView.mutexOperation(this.baseItem.getGroup(), this.baseItem.getItemId(), BasePageView.MUTEX_SHOW);
		BaseItemView.this.setVisibility(View.VISIBLE);
		return this.basePageView.performEvent(this.itemId, 0);
	}
	
	public boolean hide(){
		// A running animation is cancelled and detached. Its end listener also hides the view, and
		// visibility is set directly as well, so the view ends hidden whether or not the callback
		// fires.
		Animation aniItem = this.getAnimation();
		if(aniItem != null){
			aniItem.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					BaseItemView.this.setVisibility(View.INVISIBLE);
					BaseItemView.this.setAnimation(null);
				}
			});
			aniItem.cancel();
			this.setAnimation(null);
			BaseItemView.this.setVisibility(View.INVISIBLE);
		}else{
			this.setVisibility(View.INVISIBLE);
		}
		return this.basePageView.performEvent(this.itemId, 1);
	}
	
	/**
	 * Returns true only when the view was not VISIBLE and is now shown; INVISIBLE and GONE both
	 * count as hidden.
	 */
	public boolean changeVisibility(){
		boolean show = false;
		if(this.getVisibility() == View.VISIBLE ){
			hide();
		}else{
			show();
			show = true;
		}
		
		return show;
	}
	
	protected void fullScreen(){
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While intercepting, every touch stays with this view and children get none.
		if(this.mIntercept == true){
			return true;
		}else{
			return super.onInterceptTouchEvent(event);
		}
	}

	public BaseItem getmBaseItem() {
		return baseItem;
	}

	public void setmIntercept(boolean mIntercept){
		this.mIntercept = mIntercept;
	}

	/**
	 * Returns false so the event is not consumed here; only down and up report events, codes 2 and
	 * 3.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			basePageView.performEvent(itemId, 2);
			break;
		case MotionEvent.ACTION_UP:
			basePageView.performEvent(itemId, 3);
		}
		return false;
	}

	/**
	 * The top-left corner moves to the point and the bound size is kept; coordinates are truncated
	 * to int, so 10.9 becomes 10. The flag lets resetLayout skip work when no offset is active.
	 */
	public void setLayout(Point point) {
		this.mIsOffsetLayout = true;
		this.layout((int)point.x, (int)point.y, (int)point.x + this.boundW, (int)point.y + this.boundH);
		
	}

	public void resetLayout() {
		if(this.mIsOffsetLayout == true){
			this.mIsOffsetLayout  = false;
			this.layout(boundX, boundY, boundX + boundW, boundY + boundH);
		}
		
	}

	/**
	 * True only when both the group and the type match.
	 */
	public boolean isTypeGroupItem(int type, int group) {
		return ((this.baseItem.getGroup() == group)
				&& (this.baseItem.getType() == type));
	}
	
	public int getItemType() {
		return this.baseItem.getType();
	}
	
	public int getItemGroup() {
		return this.baseItem.getGroup();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // measure(0, 0) passes an UNSPECIFIED spec of size 0, so each child takes its own
		 // preferred size; super then measures this view by the default View rules.
		 for (int index = 0; index < getChildCount(); index++)
		 {
		     final View child = getChildAt(index);
		     child.measure(0, 0);
		 }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public BaseItem getBaseItem(){
		return this.baseItem;
	}
}
