package cn.tallenix.xbook.item;

import cn.tallenix.xbook.util.Bound;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;

/**
 * 页面上的一个条目（图片、声音等）：id、类型、分组、版面位置、选项、预设动画和事件。
 * 同一分组（非 0）里的条目互斥：显示或播放其中一个时，其余的隐藏或停止。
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

	/** 互斥分组，0 表示不分组。 */
	public int getGroup() {
		return group;
	}

	public ItemLayout getItemLayout() {
		return itemLayout;
	}

	public ItemOption getItemOption() {
		return itemOption;
	}

	/** 进入页面后自动播放的预设动画的 id，0 表示没有。 */
	public int getAutoAniIndex() {
		return autoAniIndex;
	}

	/** 预设动画，没有时为 null。 */
	public PreinstallAnima[] getpAnimas() {
		return pAnimas;
	}

	/** 事件，按时间点先后排列（声音条目的时间事件依此顺序触发）。 */
	public ItemEvent[] getItemEvents() {
		return itemEvents;
	}

	/** 条目在版面上的位置（书的排版坐标）和旋转角度（百分之一度）。 */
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

	/** 条目选项，按位组合 FLAG_*。 */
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

		/** 进入页面时先隐藏。 */
		public boolean isHiddenBegin() {
			return (flags & FLAG_HIDDEN_BEGIN) != 0;
		}

		/** 声音循环播放。 */
		public boolean isLoop() {
			return (flags & FLAG_LOOP) != 0;
		}

		/** 进入页面后自动播放。 */
		public boolean isAutoplay() {
			return (flags & FLAG_AUTOPLAY) != 0;
		}
	}
}
