package com.lorvobex.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;

import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.reader.BookReader;
import com.lorvobex.reader.ReadingController;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.item.AudioItemView;
import com.lorvobex.ui.item.BaseItemView;
import com.lorvobex.ui.item.PlayableItemInterface;
import com.lorvobex.ui.overclass.ActivityTouchListener;

import java.util.ArrayList;

/**
 * 书的一页的视图：为页上的条目建视图（声音条目为 AudioItemView），按进入、离开的顺序带着它们走
 * （refresh 载入 → beforeEnter → afterEnter → beforeLeave → afterLeave → unload），
 * 并处理条目发来的延时消息：16 开始预设动画，17 播放声音，18 声音播到事件时间点。
 * 同一分组（非 0）的条目互斥：显示一个时隐藏其余的，播放一个时停止其余的。
 */
public class BasePageView extends XbLayout {

	public static final int WHAT_AUTO_ANIMATION = 16;
	public static final int WHAT_AUTO_PLAY = 17;
	public static final int WHAT_TIME_EVENT = 18;

	/** mutexOperation 的操作：显示、隐藏、播放。 */
	public static final int MUTEX_SHOW = 0;
	public static final int MUTEX_PLAY = 2;

	protected final Context context;
	protected final BasePage page;
	protected final Manager manager;
	protected final BookReader reader;
	protected final DisplayHelper displayHelper;
	protected final ReadingController readingController;
	protected final ArrayList<BaseItemView> itemViews = new ArrayList<BaseItemView>();

	private boolean loaded = false;
	private ActivityTouchListener activeTouchListener;

	/** 条目的延时消息（what 为 WHAT_*，arg1 为条目 id），在主线程处理。 */
	public final Handler delayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseItemView view = findItemView(msg.arg1);
			switch (msg.what) {
			case WHAT_AUTO_ANIMATION:
				if (view != null && msg.obj instanceof PreinstallAnima) {
					startItemAnimation(view, (PreinstallAnima) msg.obj);
				}
				break;
			case WHAT_AUTO_PLAY:
				if (view instanceof PlayableItemInterface) {
					((PlayableItemInterface) view).itemMediaPlay(msg.arg2 == 1);
				}
				break;
			case WHAT_TIME_EVENT:
				performTimeEvent(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @param manager           给出阅读器和显示换算（context 为 Activity 时）
	 * @param readingController 连续朗读时的控制，普通浏览时为 null
	 */
	public BasePageView(Context context, BasePage page, Manager manager, ReadingController readingController) {
		super(context);
		this.context = context;
		this.page = page;
		this.manager = manager;
		this.readingController = readingController;
		this.reader = manager == null ? null : manager.getReader();
		this.displayHelper = manager != null && context instanceof Activity
				? manager.getDisplayHelper((Activity) context) : null;
	}

	public BasePage getPage() {
		return page;
	}

	/**
	 * level 为 0 时放掉载入的内容；大于 0 时载入（建条目视图）。已载入时不重复。
	 */
	public void refresh(int level) {
		if (level <= 0) {
			unload();
			return;
		}
		if (!loaded) {
			loaded = true;
			createItemViews();
		}
	}

	protected void createItemViews() {
		if (page == null || displayHelper == null) {
			return;
		}
		for (BaseItem item : page.getItems()) {
			BaseItemView view = createItemView(item);
			if (view != null) {
				itemViews.add(view);
				addView(view);
			}
		}
	}

	/** 条目的视图；不认识的条目为 null（不显示）。 */
	protected BaseItemView createItemView(BaseItem item) {
		if (item instanceof AudioItem && reader != null) {
			return new AudioItemView(context, this, item, displayHelper, reader);
		}
		return null;
	}

	public void beforeEnter() {
		for (BaseItemView view : itemViews) {
			view.beforeEnter();
		}
	}

	public void afterEnter() {
		for (BaseItemView view : itemViews) {
			view.afterEnter();
		}
	}

	public void beforeLeave() {
		delayHandler.removeCallbacksAndMessages(null);
		for (BaseItemView view : itemViews) {
			view.beforeLeave();
		}
	}

	public void afterLeave() {
		delayHandler.removeCallbacksAndMessages(null);
		for (BaseItemView view : itemViews) {
			view.afterLeave();
		}
	}

	/** 放掉条目视图（之后可再 refresh 载入）。 */
	public void unload() {
		delayHandler.removeCallbacksAndMessages(null);
		for (BaseItemView view : itemViews) {
			view.unload();
		}
		itemViews.clear();
		removeAllViews();
		loaded = false;
	}

	public BaseItemView findItemView(int itemId) {
		for (BaseItemView view : itemViews) {
			if (view.getBaseItem().getItemId() == itemId) {
				return view;
			}
		}
		return null;
	}

	/**
	 * 条目 itemId 发生了 eventType 类事件（0 显示，1 隐藏，2 按下，3 抬起，4 点击，5 开始播放，6 暂停，
	 * 7 停止）。返回条目是否定义了这类事件。
	 */
	public boolean performEvent(int itemId, int eventType) {
		BaseItemView view = findItemView(itemId);
		if (view == null) {
			return false;
		}
		for (ItemEvent event : view.getBaseItem().getItemEvents()) {
			if (event.getEventType() == eventType) {
				return true;
			}
		}
		return false;
	}

	/** 声音条目 itemId 播到了时间点 timePoint（毫秒）。返回条目在这一时间点是否有事件。 */
	protected boolean performTimeEvent(int itemId, int timePoint) {
		BaseItemView view = findItemView(itemId);
		if (view == null) {
			return false;
		}
		for (ItemEvent event : view.getBaseItem().getItemEvents()) {
			if (event.getTimePoint() == timePoint) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 分组 group 中的条目 itemId 要显示（MUTEX_SHOW）或播放（MUTEX_PLAY）：同组的其它条目隐藏或停止。
	 */
	public void mutexOperation(int group, int itemId, int operation) {
		if (group == 0) {
			return;
		}
		for (BaseItemView view : new ArrayList<BaseItemView>(itemViews)) {
			if (view.getItemGroup() != group || view.getBaseItem().getItemId() == itemId) {
				continue;
			}
			if (operation == MUTEX_SHOW) {
				if (view.getVisibility() == View.VISIBLE) {
					view.hide();
				}
			} else if (operation == MUTEX_PLAY) {
				if (view instanceof PlayableItemInterface) {
					((PlayableItemInterface) view).itemMediaStop(true);
				}
			}
		}
	}

	/** 条目 itemId 的 id 为 index 的预设动画，没有时为 null。 */
	public PreinstallAnima getAnimation(int itemId, int index) {
		BaseItemView view = findItemView(itemId);
		if (view == null || view.getBaseItem().getpAnimas() == null) {
			return null;
		}
		for (PreinstallAnima anima : view.getBaseItem().getpAnimas()) {
			if (anima != null && anima.getId() == index) {
				return anima;
			}
		}
		return null;
	}

	private void startItemAnimation(BaseItemView view, PreinstallAnima anima) {
		Animation animation = anima.getAnimation();
		if (animation == null) {
			return;
		}
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
		view.startAnimation(animation);
	}

	/** 正在拖动贴纸等、要接管整屏触摸的条目，没有时为 null。 */
	public ActivityTouchListener getActivityTouchListener() {
		return activeTouchListener;
	}

	public void setActivityTouchListener(ActivityTouchListener listener) {
		this.activeTouchListener = listener;
	}

	/** Activity 把触摸交给本页后问：本页是否用掉了这次触摸。 */
	public boolean actOnTouch() {
		return activeTouchListener != null;
	}
}
