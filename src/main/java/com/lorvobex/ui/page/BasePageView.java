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
 * View of one page of a book: creates views for the items on the page (AudioItemView for sound items)
 * and takes them through entering and leaving in order
 * (refresh loads -> beforeEnter -> afterEnter -> beforeLeave -> afterLeave -> unload),
 * and handles the delayed messages sent by items: 16 starts a preset animation, 17 plays a sound,
 * 18 a sound has reached an event time point. Items of the same (non-zero) group are mutually
 * exclusive: showing one hides the others, playing one stops the others.
 */
public class BasePageView extends XbLayout {

	public static final int WHAT_AUTO_ANIMATION = 16;
	public static final int WHAT_AUTO_PLAY = 17;
	public static final int WHAT_TIME_EVENT = 18;

	/** Operations of mutexOperation: show, hide, play. */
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

	/** Delayed messages of items (what is WHAT_*, arg1 the item id), handled on the main thread. */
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
	 * @param manager           provides the reader and the display conversion (when context is an Activity)
	 * @param readingController control for continuous read-aloud; null for normal browsing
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

	/**
	 * Level 0 releases the loaded content; above 0 loads it (creates the item views). Does nothing
	 * again if already loaded.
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

	/** The view of an item; null for an unknown item (not shown). */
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

	/** Releases the item views (refresh can load them again later). */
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
	 * An event of type eventType happened to item itemId (0 show, 1 hide, 2 press, 3 release, 4 click,
	 * 5 start playing, 6 pause, 7 stop). Returns whether the item defines an event of this type.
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

	/** Sound item itemId has reached time point timePoint (ms). Returns whether the item has an event at this time point. */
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
	 * Item itemId of group group is to be shown (MUTEX_SHOW) or played (MUTEX_PLAY): the other items of
	 * the group are hidden or stopped.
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

	/** The preset animation with id index of item itemId, null if there is none. */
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

	/** The item that takes over touches of the whole screen (e.g. a sticker being dragged), null if none. */
	public ActivityTouchListener getActivityTouchListener() {
		return activeTouchListener;
	}

	/** Asked by the Activity after passing a touch to this page: whether this page consumed the touch. */
	public boolean actOnTouch() {
		return activeTouchListener != null;
	}
}
