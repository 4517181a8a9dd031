package cn.tallenix.xbook.item;

/**
 * Sound item: index of the sound media in the book, and the delay (ms) before it plays
 * automatically once the page is entered.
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
