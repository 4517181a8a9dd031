/*
 * Playback bar inflated from a layout, with a play/pause image, a seek bar, a time label and a
 * title, bound to an AudioItemView by reset. The image's tag string records play or pause state
 * and decides what a click does. A handler message reposts itself every second and, while the
 * player plays, copies its position into the bar and the label. Dragging the bar pauses playback
 * and updates, seeks on release, and resumes both only if the tag still says play.
 */
package com.lorvobex.ui.overclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvobex.common.FormatUtil;
import com.lorvobex.migu.R;
import com.lorvobex.ui.item.AudioItemView;

import java.lang.ref.WeakReference;

public class SeekBarControlView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar mAudioSeekprogress;
    private ImageView audioStateImage;
    private TextView mAudioTextTime;
    private TextView mAudioTextTitle;
    /**
     * Milliseconds between progress refreshes.
     */
    private static final int PROGRESS_DELAY = 1000;
    private static final int MESSAGE_WHAT_PROGRESS = 0;
    private static final String CURRENT_STATE_PLAY = "play";
    private static final String CURRENT_STATE_PAUSE = "pause";
    /**
     * Seek bar maximum and right-hand side of the time label, taken from the bound audio view, or
     * 0 when reset gets none.
     */
    private int duration;
    private AudioItemView audioView;
    /**
     * The handler belongs to the constructing thread's looper and holds this view only weakly.
     */
    private Handler delayProgressHandler = new DelayProgressHandler(this);

    public SeekBarControlView(Context context) {
        super(context);
        init(context);
    }


    @SuppressLint("NewApi")
    public SeekBarControlView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SeekBarControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // Inflated without a parent, then added below at wrap-content size.
        View audioView = View.inflate(context, R.layout.audio_seekbar, null);

        mAudioSeekprogress = (SeekBar) audioView
                .findViewById(R.id.audio_seekbar_seekbar);
        mAudioSeekprogress.setOnSeekBarChangeListener(this);
        audioStateImage = (ImageView) audioView
                .findViewById(R.id.audio_seekbar_img_playctrl);
        // The tag starts as play, so a click before any reset takes the pause branch.
        audioStateImage.setTag(CURRENT_STATE_PLAY);
        audioStateImage.setOnClickListener(this);
        mAudioTextTime = (TextView) audioView
                .findViewById(R.id.audio_seekbar_tv_progress);
        mAudioTextTitle = (TextView) audioView
                .findViewById(R.id.audio_seekbar_tv_aideotitle);
        setGravity(Gravity.CENTER | Gravity.BOTTOM);

        LinearLayout.LayoutParams r_params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(audioView, r_params);

    }

    public void reset(String title, AudioItemView newAudioView) {
        if (newAudioView == null) {
            // No audio: switch to pause state and show the missed-audio string instead of the
            // given title; the previously bound audioView stays bound.
            if (!audioStateImage.getTag().equals(CURRENT_STATE_PAUSE)) {
                audioStateImage
                        .setBackgroundResource(R.drawable.audio_play_selector);
                audioStateImage.setTag(CURRENT_STATE_PAUSE);
            }
            title = getResources().getString(R.string.missed_audio);

        } else {
            audioView = newAudioView;

            // A new audio only switches the icon and tag to play; playback itself is not started
            // here.
            if (!audioStateImage.getTag().equals(CURRENT_STATE_PLAY)) {
                audioStateImage
                        .setBackgroundResource(R.drawable.audio_pause_selector);
                audioStateImage.setTag(CURRENT_STATE_PLAY);
            }

        }

        mAudioTextTitle.setText(title);
        // duration is assigned inline so the label and the handler use the same maximum; progress
        // restarts at 0.
        mAudioSeekprogress.setMax(duration = (newAudioView != null ? newAudioView.getDuration() : 0));
        mAudioSeekprogress.setProgress(0);
        mAudioTextTime.setText(FormatUtil.formatDuration(0, false, true, true)
                + "/" + FormatUtil
                .formatDuration(duration, false, true, true));

    }


    public void startUpdateProgress() {
        // Each call queues another message, and each message reposts itself, so calling this while
        // updates already run starts a second chain.
        delayProgressHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_PROGRESS,
                PROGRESS_DELAY);
    }

    public void stopUpdateProgress() {
        // Removes every queued progress message, which ends all chains.
        delayProgressHandler.removeMessages(MESSAGE_WHAT_PROGRESS);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags update the label here; the handler sets its own text when it moves the
        // bar.
        if (fromUser) {
            seekBar.setProgress(progress);
            mAudioTextTime.setText(FormatUtil.formatDuration(progress, false,
                    true, true) + "/" + FormatUtil.formatDuration(duration, false, true, true));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both flags false leave the icon and tag unchanged, so onStopTrackingTouch can tell
        // whether playback should resume.
        pausePlayer(false, false);
        stopUpdateProgress();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekToPlayer(seekBar.getProgress());
        // Resume playback and updates only if the bar was in play state before the drag.
        if (audioStateImage.getTag().equals(CURRENT_STATE_PLAY)) {
            startPlayer(false, false);
            delayProgressHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_PROGRESS, PROGRESS_DELAY);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == audioStateImage) {

            // Tag play means playing, so a click stops updates and pauses with the icon changed;
            // tag pause starts updates and playback.
            if (v.getTag().equals(CURRENT_STATE_PLAY)) {
                stopUpdateProgress();
                pausePlayer(true, true);
            } else if (v.getTag().equals(CURRENT_STATE_PAUSE)) {
                startUpdateProgress();
                startPlayer(true, true);
            }
        }

    }

    private void pausePlayer(boolean isChangedNeedState, boolean isChangedListenerNeedState) {
        if (audioView != null) {

            // The player is paused only if it is playing, but the icon still switches when
            // requested.
            if (audioView.getPlayer().isPlaying()) {
                audioView.itemMediaPause(isChangedListenerNeedState);
            }
            if (isChangedNeedState) {
                setPauseView();
            }
        }
    }

    private void seekToPlayer(int seekToPos) {
        if (audioView != null) {
            audioView.getPlayer().seekTo(seekToPos);

        }
    }

    /**
     * Plays without checking the current state; with no bound audio nothing happens, not even the
     * icon change.
     */
    public void startPlayer(boolean isChangedNeedState, boolean isChangedListenerNeedState) {
        if (audioView != null) {

            audioView.itemMediaPlay(isChangedListenerNeedState);

            if (isChangedNeedState) {
                setPlayView();
            }
        }
    }

    private void setPlayView() {
        audioStateImage
                .setBackgroundResource(R.drawable.audio_pause_selector);
        audioStateImage.setTag(CURRENT_STATE_PLAY);
    }

    private void setPauseView() {
        audioStateImage
                .setBackgroundResource(R.drawable.audio_play_selector);
        audioStateImage.setTag(CURRENT_STATE_PAUSE);
    }

    public void onCompletion() {
        // Restores the full length, puts the bar at 0 and shows pause state; the update chain
        // keeps running, but the handler writes only while playing.
        mAudioSeekprogress.setMax(duration = (audioView != null ? audioView.getDuration() : 0));
        mAudioSeekprogress.setProgress(0);
        mAudioTextTime.setText(FormatUtil.formatDuration(0, false, true, true)
                + "/" + FormatUtil
                .formatDuration(duration, false, true, true));
        setPauseView();
    }

    static class DelayProgressHandler extends Handler {

        private WeakReference<SeekBarControlView> ref;

        DelayProgressHandler(SeekBarControlView controlView) {
            ref = new WeakReference<SeekBarControlView>(controlView);

        }

        @Override
        public void handleMessage(Message msg) {
            SeekBarControlView controlView = ref.get();

            // Once the view has been collected the message is dropped without reposting, which
            // ends the chain.
            if (controlView == null) {
                return;
            }
            if (controlView.audioView != null) {
                try {
                    // An IllegalStateException from the player is caught and printed, so the
                    // repost below still happens.
                    if (controlView.audioView.getPlayer().isPlaying()) {
                        int currentPos = controlView.audioView.getPlayer()
                                .getCurrentPosition();
                        controlView.mAudioSeekprogress.setProgress(currentPos);
                        controlView.mAudioTextTime.setText(FormatUtil
                                .formatDuration(currentPos, false, true, true)
                                + "/"
                                + FormatUtil.formatDuration(controlView.duration,
                                false, true,
                                true));
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
            // Reposts whenever the view still exists, even when nothing is bound or playback is
            // paused; only stopUpdateProgress ends the chain.
            this.sendEmptyMessageDelayed(MESSAGE_WHAT_PROGRESS, PROGRESS_DELAY);

        }

    }
}
