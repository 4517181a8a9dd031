/*
 * Holds the settings of one preset animation and applies them to a wrapped Android Animation. The
 * type code, auto-play flag, end point, fade-in flag, delay and end-handling flags are only stored
 * here for callers to read back. Repeat mode and repeat count are forwarded to the main animation
 * and to every child in childAnimations. Duration, fill and interpolator settings reach only the
 * main animation. setAnimation must be called before any of those forwarding setters, because each
 * of them dereferences animation.
 */
package cn.tallenix.xbook.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lorvobex.anima.DecelerateAccelerateInterpolator;
import com.lorvobex.anima.Point;

import java.util.ArrayList;

public class PreinstallAnima{
	private int id;
	/**
	 * Holds one of the ANI_TYPE_* codes; this class only stores it and never reads it.
	 */
	private int pAniType;
	/* AniType动画种类标识 */
	public final static int ANI_TYPE_SET = 0;// 组合动画
	public final static int ANI_TYPE_ALPHA = 1;// 渐变动画
	public final static int ANI_TYPE_TRANSLATE = 2;// 移动动画
	public final static int ANI_TYPE_SCALE = 3;// 缩放动画
	public final static int ANI_TYPE_ROTATE = 4;// 旋转动画
	public final static int ANI_TYPE_3DROTATE = 5;// 3D旋转动画
	public final static int ANI_TYPE_PATH = 6;// 路径动画
	/* PAthType路径动画的种类标识 */
	public final static int PATH_TYPE_POLYLINE = 0;// 直线
	public final static int PATH_TYPE_CURVELINE = 1;// 曲线
	public final static int PATH_TYPE_ROUND = 2;// 圆形
	private boolean autoPlay = false;
	private Point endPoint = null;
	
	/* DealEnd动画结束后的处理参数标识 */
	public final static int DEALEND_INVISIBLE = 0x0001;// 动画结束后MovePic消失
	public final static int DEALEND_VISIBLE = 0x0002;// 动画结束后MovePic可见
	/**
	 * Bit set built from the DEALEND_* flags and accumulated by setDealEnd.
	 */
	private int dealEnd;
	
	public final static int SPEED_CONSTANT = 0;     // 匀速  
    public final static int SPEED_UP_DOWN = 1;      // 先加速后减速  
    public final static int SPEED_DOWN_UP = 2;  // 先减速后加速  
    public final static int SPEED_UP = 3; // 加速  
    public final static int SPEED_DOWN = 4;         // 减速  

	private boolean hasShake = false;// 是否有震动

	private int delayTime; // 延迟时间
	private boolean alphaIn = false;// 是否渐现
	private Animation animation = null;
	/**
	 * Children receive the same repeat mode and repeat count as the main animation, but not its
	 * duration, fill or interpolator.
	 */
	private ArrayList<Animation> childAnimations;

	/**
	 * 无参构造函数
	 */
	public PreinstallAnima() {
		super();
		childAnimations = new ArrayList<Animation>();
	}

	/**
	 * 构造函数
	 */
	public PreinstallAnima(int p_aniType, String[] p_aniParams) {
		super();
		this.pAniType = p_aniType;
		childAnimations = new ArrayList<Animation>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getpAniType() {
		return pAniType;
	}

	public void setpAniType(int pAniType) {
		this.pAniType = pAniType;
	}
	
	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation a) {
		this.animation = a;
	}

	public void addAnimation(Animation a) {
		this.childAnimations.add(a);
	}
	
	public ArrayList<Animation> getChildAnimations() {
		return this.childAnimations;
	}
	
	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		/** updateTime = 50 */
		this.delayTime = delayTime*50;
	}

	public void setFillBefore(boolean fillBefore) {
		// Throws NullPointerException unless setAnimation has already supplied an animation; the
		// same holds for the other forwarding setters.
		this.animation.setFillBefore(fillBefore);
	}

	public void setFillAfter(boolean fillAfter) {
		this.animation.setFillAfter(fillAfter);
	}

	public void setRepeatMode(int Mode) {
		// Shifts a 0-based mode onto Android's constants: 0 becomes Animation.RESTART (1) and 1
		// becomes Animation.REVERSE (2).
		this.animation.setRepeatMode(Mode+1);
		if (childAnimations.size()>0) {
			for (Animation ani : childAnimations){
				ani.setRepeatMode(Mode+1);
			}
		}
	}

	public void setZAdjustment(int adjust) {
	}

	public void setRepeatCount(int count) {
		// Takes the total number of plays: a count of 3 gives repeatCount 2, so the animation
		// plays three times. A count of 0 gives -1, which Android treats as Animation.INFINITE.
		this.animation.setRepeatCount(count-1);
		if (childAnimations.size()>0) {
			for (Animation ani : childAnimations){
				ani.setRepeatCount(count-1);
			}
		}
	}

	public void setDuration(int dur) {
		/** updateTime = 50 */
		this.animation.setDuration(dur*50);
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}
	
	public boolean hasAlphaIn() {
		return alphaIn;
	}
	
	public void setAlphaIn(boolean a) {
		this.alphaIn = a;
	}
	
	/**
     * 接口设置的值进行处理
     *     */
	public void setInterpolator(int speed){  
		// While hasShake is true the existing interpolator is kept, so setHasShake must run before
		// this call for the shake to take effect.
		if(!hasShake){
        switch (speed) {  
        case SPEED_CONSTANT:  
            this.animation.setInterpolator(new LinearInterpolator()); // 匀速  
            break;  
        case SPEED_UP_DOWN:  
            this.animation.setInterpolator(new AccelerateDecelerateInterpolator());// 先加速后减速  
            break;  
        case SPEED_DOWN_UP:  
            this.animation.setInterpolator(new DecelerateAccelerateInterpolator()); // 先减速后加速  
            break;  
        case SPEED_UP:  
            this.animation.setInterpolator(new AccelerateInterpolator()); // 加速  
            break;  
        case SPEED_DOWN:  
            this.animation.setInterpolator(new DecelerateInterpolator()); // 减速  
            break;  
        // Any unrecognised speed code falls back to the linear interpolator, the same result as
        // SPEED_CONSTANT.
        default:  
            this.animation.setInterpolator(new LinearInterpolator()); // 匀速  
            break;  
        }  
		}
    }  
	
	/**
     * 是否有震动
     *     */
	public void setHasShake(boolean hasShake){
		this.hasShake = hasShake;
	}
	
	/**
     * 动画结束后的处理方式
     *     */
	public int getDealEnd(){
		return this.dealEnd;
	}
	public void setDealEnd(int dealEnd){
		// Flags are OR-ed in and never cleared. Setting DEALEND_INVISIBLE and then DEALEND_VISIBLE
		// leaves 0x0003.
		this.dealEnd |= dealEnd;
	}
}
