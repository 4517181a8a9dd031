package com.lorvobex.ui.item;

/**
 * A playable item (sound, video). When performEvent is true, play, pause and stop fire the matching
 * event on the page (5 play started, 6 paused, 7 stopped).
 */
public interface PlayableItemInterface {

	void itemMediaPlay(boolean performEvent);

	void itemMediaPause(boolean performEvent);

	void itemMediaResume();

	void itemMediaStop(boolean performEvent);

	/** Pauses when playing, otherwise plays. */
	void itemMediaPlayPause();
}
