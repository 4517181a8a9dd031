/*
 * Declares the show, hide, enable, anchor and player-binding methods of the platform
 * MediaController, so a controller can be used through this type.
 */
package com.lorvobex.ui.overclass;

import android.view.View;
import android.widget.MediaController;

/**
 * Interface for media controllers.
 */
public interface IMediaController {
    public void hide();
    public boolean isShowing();
    public void setAnchorView(View view);
    public void setEnabled(boolean enabled);
    public void setMediaPlayer(MediaController.MediaPlayerControl player);
    public void show();
    public void show(int timeout);
}
