/*
 * Builds one list row for an audio item entirely in code, sized by a scale factor, and keeps it in
 * step with playback and the download service. setAudioBean, reached through setData, binds a bean
 * and picks the left-column marker. In normal mode it also derives the playing marker and the
 * download status; in select mode it shows only a selection checkbox. Download events arrive
 * through the ViewDownloadListener methods, which act only for a task id equal to the bound
 * audio's orid. Receivers registered while the row is attached to a window switch the playing
 * marker as the player changes track or state.
 */
package com.lorvobex.audio.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.ui.ISelectInterface;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ting.receiver.PlayerStateReceiver;
import com.lorvobex.ting.receiver.TingRetrieverReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Has a left cell that holds one of four markers, a middle cell with the name, a right cell that
 * is the download button, and a one-pixel bottom divider.
 */
public class BlockAudioItemUI_Normal extends RelativeLayout implements ViewDownloadListener, IXbResUI {

    /**
     * Base sizes are pixel values at scale 1, and each is multiplied by uiScale when used, so
     * uiScale 0.5 gives a row 63 px high.
     */
    private static final int BASE_HEIGHT = 126;
    private static final int BASE_LEFT_WIDTH = 106;
    private static final int BASE_RIGHT_WIDTH = 154;
    private static final int BASE_OD_TEXTSIZE = 36;

    private static final int BASE_PLAYING_WIDTH = 24;
    private static final int BASE_PLAYING_HEIGHT = 33;
    private static final int BASE_DOWN_WIDTH = 42;
    private static final int BASE_DOWN_HEIGHT = 38;
    private static final float BASE_NAME_TEXTSIZE = 33.6f;
    /**
     * Colours are packed ARGB ints with full alpha.
     */
    private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
    private static final int COLOR_STATE_TEXTCOLOR = 0xffb4b4b4;
    private static final int BASE_STATE_TEXTSIZE = 30;
    private static final int COLOR_OD_TEXTCOLOR = 0xff7bb657;
    private static final int BASE_SELECTER_SIZE = 42;

    /**
     * When null, the row is never in select mode: every check reads as "not selecting".
     */
    private ISelectInterface selectInterface = null;
    private View selectorView;
    private ImageView playingView;
    private TextView odView;
    private View musicIcon;
    private RelativeLayout downLayout;
    private View downView;
    private TextView stateView;
    private TextView nameView;
    private View lineView;
    private View doneView;

    /**
     * Fixed at construction; it chooses whether the idle left cell shows the od number or the type
     * icon.
     */
    private boolean showOd = false;
    private PlayerStateReceiver playerStateReceiver = null;
    private TingRetrieverReceiver cdRetrieverReceiver = null;

    /**
     * Null until setAudioBean binds a non-null bean; the listener methods skip work while it is
     * null.
     */
    private AudioBean audio;
    private DatabaseHelper helper;

    private Callback callback;

    /**
     * All child views are built on the application context; act is kept only for the analytics
     * event in the download click handler.
     */
    public BlockAudioItemUI_Normal(final Activity act, final float uiScale, Callback callback, ISelectInterface selectInterface, boolean showOd) {
        super(act.getApplicationContext());
        Context context = act.getApplicationContext();
        this.helper = Manager.getInstance().getDatabaseHelper();
        this.callback = callback;
        this.selectInterface = selectInterface;
        this.showOd = showOd;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap toggles selection in select mode and otherwise asks the callback to
                // play the bound audio.
                boolean isSelectMode = false;
                if (selectInterface != null) {
                    isSelectMode = selectInterface.isSelectMode();
                }
                if (isSelectMode) {
                    if (selectInterface != null) {
                        // changeSelected returns the new selection state for this orid, so the
                        // checkbox mirrors whatever the selection holder decided.
                        selectorView.setSelected(selectInterface.changeSelected(audio.getOrid()));
                    }
                } else {
                    BlockAudioItemUI_Normal.this.callback.playAudio(audio);
                }
            }
        });
        int h;
        // w is the square left-cell width, and h is then overwritten with the row height; at
        // uiScale 0.5, w = 53 and h = 63.
        int w = h = (int) (BASE_LEFT_WIDTH * uiScale);
        h = (int) (BASE_HEIGHT * uiScale);
        playingView = new ImageView(context);
        playingView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The padding centres the playing image inside the full cell: at 0.5, ph = (int)((53 - 12)
        // / 2) = 20 and pv = (int)((63 - 16.5) / 2) = 23.
        int ph = (int) ((w - BASE_PLAYING_WIDTH * uiScale) / 2);
        int pv = (int) ((h - BASE_PLAYING_HEIGHT * uiScale) / 2);
        playingView.setPadding(ph, pv, ph, pv);
        playingView.setImageResource(R.drawable.park_audio_item_playing);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        playingView.setLayoutParams(params);
        playingView.setVisibility(GONE);
        this.addView(playingView);

        // The od number fills the same left cell as the playing image, and visibility decides
        // which of them shows.
        odView = new TextView(context);
        odView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OD_TEXTSIZE * uiScale);
        odView.setTextColor(COLOR_OD_TEXTCOLOR);
        odView.setGravity(Gravity.CENTER);
        params = new RelativeLayout.LayoutParams(w, h);
        odView.setLayoutParams(params);
        addView(odView);

        musicIcon = new View(context);
        // The type icon is 38 by 34 base pixels, and its margins centre it in the left cell.
        params = new RelativeLayout.LayoutParams((int) (38 * uiScale), (int) (34 * uiScale));
        params.leftMargin = (w - (int) (38 * uiScale)) / 2;
        params.topMargin = (h - (int) (34 * uiScale)) / 2;
        musicIcon.setLayoutParams(params);
        addView(musicIcon);

        selectorView = new View(context);

        selectorView.setBackgroundResource(R.drawable.park_mydownload_selector_icon);
        // The selector checkbox is also centred in the left cell; in select mode it replaces the
        // other markers.
        int selectorSize = (int) (BASE_SELECTER_SIZE * uiScale);
        params = new RelativeLayout.LayoutParams(selectorSize, selectorSize);
        params.topMargin = (h - selectorSize) / 2;
        params.leftMargin = (w - selectorSize) / 2;
        selectorView.setLayoutParams(params);
        addView(selectorView);

        // The left-cell width is kept before w is reused for the right cell, because the info
        // column needs both as margins.
        int left = w;
        w = (int) (BASE_RIGHT_WIDTH * uiScale);
        downLayout = new RelativeLayout(context);

        // The download button acts on the bound audio's stored downstate, not on the live task
        // state.
        downLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audio != null) {
                    int downstate = audio.getDownstate();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("downstate", String.valueOf(downstate));
                    map.put("orid", audio.getOrid());
                    map.put("type", ("" + audio.getResType()));
                    // An analytics event records the state at click time along with the orid and
                    // type.
                    MobclickAgent.onEvent(act, "clickSearchDownload", map);
                    switch (downstate) {
                        case XbResource.DOWNSTATE_NOEXIST:
                            // No download record exists yet, so creating it is left to the host.
                            callback.downAudio(audio);
                            break;
                        case XbResource.DOWNSTATE_UNDOWNLOAD:
                        case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
                        case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
                            // Undownloaded, paused and failed items are all restarted through the
                            // download client by orid.
                            Manager.getInstance().getDownloadClient().start(audio.getOrid());
                            break;
                        case XbResource.DOWNSTATE_DOWNLOADING:
                            // A tap while downloading pauses the download instead.
                            Manager.getInstance().getDownloadClient().pause(audio.getOrid());
                            break;
                        case XbResource.DOWNSTATE_DOWNLOADED:
                            // A finished download plays the audio.
                            callback.playAudio(audio);
                        default:
                    }
                }
            }
        });
        params = new RelativeLayout.LayoutParams(w, h);
        // The right cell is pinned to the parent's right edge and is as tall as the row.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
        downLayout.setLayoutParams(params);
        addView(downLayout);

        downView = new View(context);
        downView.setBackgroundResource(R.drawable.park_audio_item_down);
        // The download icon, the state text and the done icon share this cell; updateViewForDown
        // and onState show only one at a time.
        params = new RelativeLayout.LayoutParams((int) (BASE_DOWN_WIDTH * uiScale), (int) (BASE_DOWN_HEIGHT * uiScale));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        downView.setLayoutParams(params);
        downLayout.addView(downView);

        stateView = new TextView(context);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_STATE_TEXTSIZE * uiScale);
        stateView.setTextColor(COLOR_STATE_TEXTCOLOR);
        stateView.setGravity(Gravity.CENTER);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        stateView.setLayoutParams(params);
        downLayout.addView(stateView);

        doneView = new View(context);
        doneView.setBackgroundResource(R.drawable.park_audio_downdone_icon);
        // The done icon is 47 base pixels square, centred in the right cell.
        int size = (int) (47 * uiScale);
        params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        doneView.setLayoutParams(params);
        downLayout.addView(doneView);

        LinearLayout infolayout = new LinearLayout(context);
        infolayout.setOrientation(LinearLayout.VERTICAL);
        infolayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The name column spans the row between the two cells: at 0.5 that is a left margin of 53
        // and a right margin of 77.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (BASE_HEIGHT * uiScale));
        params.leftMargin = left;
        params.rightMargin = w;
        infolayout.setLayoutParams(params);
        addView(infolayout);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        // Long names are cut to one line with a trailing ellipsis.
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        infolayout.addView(nameView);

        lineView = new View(context);
        lineView.setBackgroundColor(0xffcccccc);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // The divider sits on the last pixel row of the item; at 0.5, (int)(63 - 1) = 62.
        params.topMargin = (int) (BASE_HEIGHT * uiScale - 1);
        lineView.setLayoutParams(params);
        addView(lineView);
        // Initial marker choice; setAudioBean and setPlayState repeat this same rule on later
        // binds.
        if (showOd) {
            musicIcon.setVisibility(GONE);
        } else {
            odView.setVisibility(GONE);
        }
    }

    /**
     * A null bean hides the whole row. Otherwise every view's visibility is reset first, so a
     * recycled row carries no state from its previous audio.
     */
    public void setAudioBean(AudioBean audio, boolean showOther, boolean showLine, boolean showDnum) {
        if (audio == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The type icon depends on the base resource type: one drawable for the tingting type
            // and another for every other type.
            if (XbResourceType.getBaseType(audio.getResType()) == XbResourceType.XBRESTYPE_TINGTING) {
                musicIcon.setBackgroundResource(R.drawable.park_audio_list_icon_tingting);
            } else {
                musicIcon.setBackgroundResource(R.drawable.park_audio_list_icon_erge);
            }
            playingView.setVisibility(VISIBLE);
            if (showOd) {
                odView.setVisibility(VISIBLE);
            } else {
                musicIcon.setVisibility(VISIBLE);
            }
            downLayout.setVisibility(VISIBLE);
            downView.setVisibility(VISIBLE);
            stateView.setVisibility(VISIBLE);
            selectorView.setVisibility(VISIBLE);
            doneView.setVisibility(GONE);

            this.audio = audio;
            nameView.setText(audio.getName());
            if (showLine) {
                lineView.setVisibility(VISIBLE);
            } else {
                lineView.setVisibility(GONE);
            }
            odView.setText(audio.getOd() + "");

            // Select mode hides the markers and the download cell and shows the checkbox with this
            // orid's current selection.
            if (selectInterface != null && selectInterface.isSelectMode()) {
                odView.setVisibility(GONE);
                musicIcon.setVisibility(GONE);
                playingView.setVisibility(GONE);
                downLayout.setVisibility(GONE);
                stateView.setVisibility(GONE);
                selectorView.setVisibility(VISIBLE);
                selectorView.setSelected(selectInterface.isSelected(audio.getOrid()));
            } else {
                selectorView.setVisibility(GONE);
                TingRetriever tr = TingRetriever.getInstance();
                // The playing marker shows only when album id, orid and od all match the player's
                // album and current item, so the same track in another album or at another
                // position stays idle.
                setPlayState(tr != null && tr.getAlbum() != null && audio.getPlayAlbumId() != null
                        && audio.getPlayAlbumId().equals(tr.getAlbum().getOrid())
                        && audio.getOrid() != null && tr.getCurrentItem() != null
                        && audio.getOrid().equals(tr.getCurrentItem().getOrid())
                        && audio.getOd() == tr.getCurrentItem().getOd());
                // Called last so the download cell reflects the newly bound audio.
                updateViewForDown();
            }
        }
    }

    /**
     * Needs a non-null audio. Clears the download icon, done icon and state text, then prefers the live task
     * state when a task exists and the audio is in the local database. Otherwise it maps the
     * stored downstate: 0 and 2 to paused, 1 to waiting plus a restart, 3 to error, 4 to the done
     * icon and -1 to the download icon.
     */
    public void updateViewForDown() {
        // All three download indicators are hidden first, and the branches below turn on at most
        // the one that applies.
        downView.setVisibility(GONE);
        stateView.setVisibility(GONE);
        doneView.setVisibility(GONE);
        if (selectInterface == null || !selectInterface.isSelectMode()) {
            TaskItem taskItem = Manager.getInstance().getDownloadClient().getTask(audio.getOrid());
            // Live task state wins only when a task exists and the audio is recorded in the local
            // database. Otherwise the stored downstate decides.
            if (taskItem != null && helper.isLocalAudioIsExistInDb(audio.getOrid(), audio.getResType())) {
                onState(audio.getOrid(), taskItem.getState());
            } else {
                int downstate = audio.getDownstate();
                switch (downstate) {
                    case XbResource.DOWNSTATE_NOEXIST:
                        downView.setVisibility(VISIBLE);
                        break;
                    case XbResource.DOWNSTATE_UNDOWNLOAD:
                    case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
                        // Undownloaded and paused records both display as paused, through the same
                        // path as a live paused task.
                        onState(audio.getOrid(), TaskItem.TASK_STATE_PAUSED);
                        break;
                    case XbResource.DOWNSTATE_DOWNLOADING:
                        // A record stored as downloading that has no live task is shown as new and
                        // restarted, so the download resumes.
                        onState(audio.getOrid(), TaskItem.TASK_STATE_NEW);
                        Manager.getInstance().getDownloadClient().start(audio.getOrid());
                        break;
                    case XbResource.DOWNSTATE_DOWNLOADED:
                        // The text is set even though the state view is hidden, and the done icon
                        // alone marks completion.
                        stateView.setText("已完成");
                        downView.setVisibility(GONE);
                        stateView.setVisibility(GONE);
                        doneView.setVisibility(VISIBLE);
                        break;
                    case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
                        // A failed record displays the error text through onState.
                        onState(audio.getOrid(), TaskItem.TASK_STATE_ERROR);
                    default:
                }
            }
        }
    }

    @Override
    public void onState(String taskId, int state) {
        if (selectInterface == null || !selectInterface.isSelectMode()) {
            if (taskId != null && audio != null && taskId.equals(audio.getOrid())) {
                if(helper.isLocalAudioIsExistInDb(taskId, audio.getResType())) {
                    int percent = 0;
                    TaskItem taskItem = Manager.getInstance().getDownloadClient().getTask(taskId);
                    if (taskItem != null) {
                        // A live task overrides the state passed in, and it also supplies the
                        // progress percent, which stays 0 when there is no task.
                        state = taskItem.getState();
                        percent = taskItem.getPercent();
                    }
                    // The result is written back into the bean, so a later rebind or download tap
                    // sees the same state.
                    audio.setDownstateByTaskItemState(state);
                    switch (state) {
                        case TaskItem.TASK_STATE_NEW:
                        case TaskItem.TASK_STATE_WAIT:
                            stateView.setText("请稍等···");
                            stateView.setVisibility(VISIBLE);
                            downView.setVisibility(GONE);
                            break;
                        case TaskItem.TASK_STATE_PREPARE:
                            stateView.setText(R.string.connecting);
                            stateView.setVisibility(VISIBLE);
                            downView.setVisibility(GONE);
                            break;
                        case TaskItem.TASK_STATE_RUNNING:
                            // A running task shows its percent through onProgress.
                            onProgress(taskId, percent);
                            break;
                        case TaskItem.TASK_STATE_PAUSED:
                            stateView.setText(R.string.download_pause);
                            stateView.setVisibility(VISIBLE);
                            downView.setVisibility(GONE);
                            break;
                        case TaskItem.TASK_STATE_DONE:
                            stateView.setText("已完成");
                            downView.setVisibility(GONE);
                            stateView.setVisibility(GONE);
                            doneView.setVisibility(VISIBLE);
                            break;
                        case TaskItem.TASK_STATE_ERROR:
                            stateView.setText(R.string.download_error);
                            stateView.setVisibility(VISIBLE);
                            downView.setVisibility(GONE);
                            break;
                        // Any state not listed above is shown as an error.
                        default:
                            stateView.setText(R.string.download_error);
                            stateView.setVisibility(VISIBLE);
                            downView.setVisibility(GONE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Not playing restores the idle marker chosen by showOd; playing hides both idle markers and
     * shows the playing image.
     */
    private void setPlayState(boolean isPlaying) {
        if (isPlaying) {
            odView.setVisibility(GONE);
            musicIcon.setVisibility(GONE);
            playingView.setVisibility(VISIBLE);
        } else {
            if (showOd) {
                odView.setVisibility(VISIBLE);
            } else {
                musicIcon.setVisibility(VISIBLE);
            }
            playingView.setVisibility(GONE);
        }
    }

    @Override
    public void onProgress(String taskId, int percent) {
        if (selectInterface == null || !selectInterface.isSelectMode()) {
            if (taskId != null && audio != null && taskId.equals(audio.getOrid())) {
                if(helper.isLocalAudioIsExistInDb(taskId, audio.getResType())) {
                    stateView.setText(percent + "%");
                    stateView.setVisibility(VISIBLE);
                    downView.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onError(String taskId, int code) {
        if (selectInterface == null || !selectInterface.isSelectMode()) {
            if (taskId != null && audio != null && taskId.equals(audio.getOrid())) {
                if(helper.isLocalAudioIsExistInDb(taskId, audio.getResType())) {
                    stateView.setText(R.string.download_error);
                    stateView.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void onList() {
    }

    @Override
    public void onDelete(String taskId) {
        //		删除状态 手动刷新
        if (selectInterface == null || !selectInterface.isSelectMode()) {
            if (taskId != null && audio != null && taskId.equals(audio.getOrid())) {
                audio.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
                updateViewForDown();
            }
        }
    }

    @Override
    public void onCreateDownloadTask(String taskId) {
        //		新建任务
        if (selectInterface == null || !selectInterface.isSelectMode()) {
            if (taskId != null && audio != null && taskId.equals(audio.getOrid())) {
                // A new task for this audio shows the waiting text at once, before any progress
                // arrives.
                if (helper.isLocalAudioIsExistInDb(taskId, audio.getResType())) {
                    stateView.setText("请稍等···");
                    stateView.setVisibility(VISIBLE);
                    downView.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public int getResType() {
        if (audio != null) {
            return audio.getResType();
        }
        return XbResourceType.XBRESTYPE_TINGTING;
    }

    @Override
    public void setData(XbResource res, int blockResType, boolean needTopPadding) {
        AudioBean audio = null;
        try {
            audio = (AudioBean) res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAudioBean(audio, true, true, true);
    }

    /**
     * Variant that passes showOther through; the line and count flags are always true.
     */
    public void setData(XbResource res, boolean showOther, int blockResType, boolean needTopPadding) {
        AudioBean audio = null;
        try {
            audio = (AudioBean) res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAudioBean(audio, showOther, true, true);
    }

    @Override
    protected void onAttachedToWindow() {
        // Receivers follow the window lifecycle, so a row that scrolls off screen stops reacting
        // to player broadcasts.
        registerReceiver();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both receivers are non-null here because onAttachedToWindow always runs registerReceiver
        // before the matching detach.
        playerStateReceiver.unRegister(getContext());
        cdRetrieverReceiver.unRegister(getContext());
        super.onDetachedFromWindow();
    }

    private void registerReceiver() {
        // The player-state receiver is created once and reused across attach cycles, while the
        // selection receiver is created anew on every attach.
        if (playerStateReceiver == null) {
            playerStateReceiver = new PlayerStateReceiver(new PlayerStateReceiver.CallBack() {

                @Override
                public void onStopped() {
                    // Player callbacks compare only the orid of the current item, not the album or
                    // od as setAudioBean does.
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (audio != null && BlockAudioItemUI_Normal.this.audio != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid() != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid().equals(audio.getOrid())) {
                        setPlayState(false);
                    }
                }

                @Override
                public void onRetrieving() {

                }

                @Override
                public void onPreparing() {

                }

                @Override
                public void onPlaying() {
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (audio != null && BlockAudioItemUI_Normal.this.audio != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid() != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid().equals(audio.getOrid())) {
                        setPlayState(true);
                    }
                }

                @Override
                public void onPause() {
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (audio != null && BlockAudioItemUI_Normal.this.audio != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid() != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid().equals(audio.getOrid())) {
                        setPlayState(false);
                    }
                }

                @Override
                public void onCompletion() {
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (audio != null && BlockAudioItemUI_Normal.this.audio != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid() != null
                            && BlockAudioItemUI_Normal.this.audio.getOrid().equals(audio.getOrid())) {
                        setPlayState(false);
                    }
                }
            });
        }
        playerStateReceiver.register(getContext());
        cdRetrieverReceiver = new TingRetrieverReceiver(new TingRetrieverReceiver.CallBack() {
            @Override
            public void onSelectedChange() {
                TingRetriever tr = TingRetriever.getInstance();
                // When the player's selection changes, the full album, orid and od match is
                // re-run, the same rule setAudioBean uses.
                setPlayState(tr != null && tr.getAlbum() != null && audio != null && audio.getPlayAlbumId() != null
                        && audio.getPlayAlbumId().equals(tr.getAlbum().getOrid())
                        && audio.getOrid() != null && tr.getCurrentItem() != null
                        && audio.getOrid().equals(tr.getCurrentItem().getOrid())
                        && audio.getOd() == tr.getCurrentItem().getOd());
            }
        });
        cdRetrieverReceiver.register(getContext());
    }

    /**
     * downAudio is called only for audio with no download record; playAudio is called for a row
     * tap outside select mode and for a tap on a finished download.
     */
    public interface Callback {
        void downAudio(AudioBean audioBean);

        void playAudio(AudioBean audioBean);
    }

}
