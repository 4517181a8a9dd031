package cn.tallenix.xbook.item;

/**
 * 声音条目：书中声音媒体的下标，以及进入页面后自动播放前的延时（毫秒）。
 */
public class AudioItem extends BaseItem {

	private final int audioIndex;
	private final int audioDelay;

	public AudioItem(int itemId, int group, ItemLayout itemLayout, ItemOption itemOption, int audioIndex,
			int audioDelay) {
		super(itemId, TYPE_AUDIO, group, itemLayout, itemOption);
		this.audioIndex = audioIndex;
		this.audioDelay = audioDelay;
	}

	public int getAudioIndex() {
		return audioIndex;
	}

	public int getAudioDelay() {
		return audioDelay;
	}
}
