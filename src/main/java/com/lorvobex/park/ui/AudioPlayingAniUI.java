/*
 * Shows a small image that cycles through three frames while music is playing and hides it
 * otherwise; tapping it opens TingPlayAct. The state comes from two places: on attach it reads
 * MusicService's player directly, and afterwards it follows start, pause and stop broadcasts
 * through a MusicServiceStateReceiver. That receiver is registered on attach and unregistered on
 * detach. setPlayingHintState turns each state change into a visibility switch and starts or stops
 * a Handler that swaps frames every 300 ms.
 */
package com.lorvobex.park.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvobex.migu.R;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.receiver.MusicServiceStateReceiver;

import java.lang.ref.WeakReference;

/**
 * 正在播放动画
 */
public class AudioPlayingAniUI extends ImageView implements View.OnClickListener {
    private MusicServiceStateReceiver musicSSReceiver;
    /**
     * Last state applied; setPlayingHintState compares against it so repeated broadcasts of the
     * same state do nothing.
     */
    private boolean isShowPlayingHint = false;
    private PlayingHandler playingHandler;

    public AudioPlayingAniUI(Context context, float uiScale) {
        super(context);
        this.setImageResource(R.drawable.home_playing_1);
        this.setOnClickListener(this);
        playingHandler = new PlayingHandler(this);
        // Hidden until the player state is known on attach.
        setVisibility(GONE);
    }

    /**
     * Creates the view, sizes it and adds it to parent; an anchor id of zero or less means "no
     * anchor" on that side.
     */
    public static AudioPlayingAniUI setup(Context context, RelativeLayout parent, float uiScale, int leftToViewId, int topToViewId, int rightToViewId, int bottomToViewId) {
        AudioPlayingAniUI playingHintUI = new AudioPlayingAniUI(context, uiScale);
        // With uiScale 1.0, wh is 8 and the view is 145 by 145 with 8 pixels of right and bottom
        // padding, so the 137-unit image keeps a margin inside its box.
        int wh = (int) (8 * uiScale);
        playingHintUI.setPadding(0, 0, wh, wh);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (137 * uiScale) + wh, (int) (137 * uiScale) + wh);
        // With no vertical anchor the view sits at the parent's bottom; with only one, it is
        // placed below or above that view alone.
        if (topToViewId <= 0 && bottomToViewId <= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            if (topToViewId > 0)
                params.addRule(RelativeLayout.BELOW, topToViewId);
            if (bottomToViewId > 0)
                params.addRule(RelativeLayout.ABOVE, bottomToViewId);
        }

        // Same rule horizontally: no anchor puts it at the parent's right edge.
        if (leftToViewId <= 0 && rightToViewId <= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            if (leftToViewId > 0)
                params.addRule(RelativeLayout.RIGHT_OF, leftToViewId);
            if (rightToViewId > 0)
                params.addRule(RelativeLayout.LEFT_OF, rightToViewId);
        }
        playingHintUI.setLayoutParams(params);
        parent.addView(playingHintUI);
        return playingHintUI;
    }

    /**
     * Synchronized and change-only, so start and stop calls from the receiver and from
     * onAttachedToWindow cannot double-start the frame loop.
     */
    private synchronized void setPlayingHintState(boolean isShow) {
        if (isShowPlayingHint != isShow) {
            isShowPlayingHint = isShow;
            if (isShow) {
                setVisibility(VISIBLE);
                playingHandler.setRunning(true);
            } else {
                setVisibility(GONE);
                playingHandler.setRunning(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        Intent intent;
        intent = new Intent(context, TingPlayAct.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers once per attachment; onDetachedFromWindow clears the field so a later attach
        // registers again.
        if (musicSSReceiver == null) {
            musicSSReceiver = new MusicServiceStateReceiver(new MusicServiceStateReceiver.CallBack() {
                @Override
                public void onStop() {
                    setPlayingHintState(false);
                }

                @Override
                public void onStart() {
                    setPlayingHintState(true);
                }

                @Override
                public void onPause() {
                    setPlayingHintState(false);
                }
            });
            musicSSReceiver.register(getContext());
        }
        // Broadcasts only report changes, so the current player state is read here to show the
        // right state at once; any exception while querying leaves the state unchanged.
        try {
            if (MusicService.instance != null) {
                MediaPlayer mp = MusicService.instance.getmPlayer();
                if (mp != null && mp.isPlaying()) {
                    setPlayingHintState(true);
                } else {
                    setPlayingHintState(false);
                }
            }
        } catch (Exception e) {
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Assumes a matching attach registered the receiver; the field is cleared so the next
        // attach creates a fresh one.
        musicSSReceiver.unRegister(getContext());
        musicSSReceiver = null;
        super.onDetachedFromWindow();
    }

    /**
     * Frame loop: each message advances the frame and, while running, schedules the next one after
     * delay milliseconds.
     */
    private static class PlayingHandler extends Handler {
        private final static int[] resIds = {R.drawable.home_playing_1, R.drawable.home_playing_2, R.drawable.home_playing_3};
        public static int delay = 300;
        /**
         * Held weakly so pending messages do not keep the view alive; once it is collected,
         * handleMessage stops rescheduling and the loop ends.
         */
        private WeakReference<ImageView> ref;
        private int index = 0;
        private int size = resIds.length;
        private boolean running = false;

        public PlayingHandler(ImageView imageView) {
            ref = new WeakReference<>(imageView);
        }

        /**
         * Only a real change schedules or clears messages, so at most one frame message is pending
         * at a time.
         */
        public void setRunning(boolean running) {
            if (this.running != running) {
                this.running = running;
                if (running) {
                    sendEmptyMessageDelayed(0, delay);
                } else {
                    removeMessages(0);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            ImageView v = ref.get();
            if (v != null) {
                // Index wraps over the three frames: 0, 1, 2, then back to 0.
                index = (index + 1) % size;
                v.setImageResource(resIds[index]);
                // Checked after the swap so setRunning(false) stops the loop at the next frame
                // even if a message was already queued.
                if (running) {
                    sendEmptyMessageDelayed(0, delay);
                }
                super.handleMessage(msg);
            }
        }
    }

}
