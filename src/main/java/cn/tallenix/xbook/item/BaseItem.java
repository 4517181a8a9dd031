package cn.tallenix.xbook.item;

import cn.tallenix.xbook.util.Bound;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;

/**
 * An item on a page (image, sound, ...): id, type, group, layout position, options, preset animations
 * and events. Items of the same (non-zero) group are mutually exclusive: when one is shown or played,
 * the others are hidden or stopped.
 */
public class BaseItem {

	public static final int TYPE_AUDIO = 2;

	private final int itemId;
	private final int type;
	private final int group;
	private final ItemLayout itemLayout;
	private final ItemOption itemOption;
	private int autoAniIndex = 0;
	private PreinstallAnima[] pAnimas;
	private ItemEvent[] itemEvents = new ItemEvent[0];

	public BaseItem(int itemId, int type, int group, ItemLayout itemLayout, ItemOption itemOption) {
		this.itemId = itemId;
		this.type = type;
		this.group = group;
		this.itemLayout = itemLayout == null ? new ItemLayout(new Bound(0, 0, 0, 0), 0) : itemLayout;
		this.itemOption = itemOption == null ? new ItemOption(0) : itemOption;
	}

	public int getItemId() {
		return itemId;
	}

	public int getType() {
		return type;
	}

	/** Mutex group; 0 means no group. */
	public int getGroup() {
		return group;
	}

	public ItemLayout getItemLayout() {
		return itemLayout;
	}

	public ItemOption getItemOption() {
		return itemOption;
	}

	/** Id of the preset animation played automatically on entering the page; 0 means none. */
	public int getAutoAniIndex() {
		return autoAniIndex;
	}

	/** Preset animations, null if there are none. */
	public PreinstallAnima[] getpAnimas() {
		return pAnimas;
	}

	/** Events, ordered by time point (the timed events of a sound item fire in this order). */
	public ItemEvent[] getItemEvents() {
		return itemEvents;
	}

	/** Position of the item on the layout (the book's layout coordinates) and rotation angle (hundredths of a degree). */
	public static class ItemLayout {
		private final Bound bound;
		private final int angle;

		public ItemLayout(Bound bound, int angle) {
			this.bound = bound;
			this.angle = angle;
		}

		public Bound getBound() {
			return bound;
		}

		public int getAngle() {
			return angle;
		}
	}

	/** Item options, a bitwise combination of FLAG_*. */
	public static class ItemOption {
		public static final int FLAG_FULLSCREEN = 0x01;
		public static final int FLAG_MOVE_WITH_FINGER = 0x02;
		public static final int FLAG_HIDDEN_BEGIN = 0x04;
		public static final int FLAG_LOOP = 0x08;
		public static final int FLAG_AUTOPLAY = 0x10;

		private final int flags;

		public ItemOption(int flags) {
			this.flags = flags;
		}

		public boolean canFullScreen() {
			return (flags & FLAG_FULLSCREEN) != 0;
		}

		public boolean canMoveWithFinger() {
			return (flags & FLAG_MOVE_WITH_FINGER) != 0;
		}

		/** Hidden at first when the page is entered. */
		public boolean isHiddenBegin() {
			return (flags & FLAG_HIDDEN_BEGIN) != 0;
		}

		/** Sound plays in a loop. */
		public boolean isLoop() {
			return (flags & FLAG_LOOP) != 0;
		}

		/** Plays automatically after entering the page. */
		public boolean isAutoplay() {
			return (flags & FLAG_AUTOPLAY) != 0;
		}
	}
}
