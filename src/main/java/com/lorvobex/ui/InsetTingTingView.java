/*
 * Builds a white audio card from a fixed 742-by-193 unit design: a gray title strip with an enter
 * button, a cover icon, a name line, a duration line, a play toggle, a hidden load-failure panel
 * and a one-pixel border. Each size and position is a design constant times scale, the ratio of
 * the real width to 742. init creates every child and must run before the view is laid out,
 * because onSizeChanged dereferences those children. Resource-load callbacks are forwarded through
 * UIHandler to update the text and image. Broadcast receivers registered while attached keep the
 * play toggle matched to whether the player's current item shares this card's orid.
 */
package com.lorvobex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.common.FormatUtil;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.migu.R;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ting.receiver.PlayerStateReceiver;
import com.lorvobex.ting.receiver.TingRetrieverReceiver;

import java.lang.ref.WeakReference;

/**
 * The view is its own click listener for the enter, play and failure views, and its own resource
 * listener, so it must be passed to resInfo.setListener before loading.
 */
public class InsetTingTingView extends RelativeLayout implements XBResourceInfo.XBResInfoListener, View.OnClickListener {

    private TextView title, name, other, failedText;
    private ImageView icon, enter, play, failedIcon;
    private LinearLayout failedView;
    private View line_l, line_t, line_r, line_b;
    /**
     * Ratio of the actual width to BASE_WIDTH. It starts at 1, and relayoutChild compares against
     * it so an unchanged width does no work.
     */
    private float scale = 1f;
    /**
     * Null until init runs. While it is null, onClick returns early and the receivers never match,
     * so the card stays inert.
     */
    private XBResourceInfo resInfo;

    public InsetTingTingView(Context context) {
        super(context);
    }

    public InsetTingTingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetTingTingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * width is in pixels. For width 371, scale is 0.5, so the title strip is 371 by 33 px with
     * 17.5 px text, and the whole card is 96 px tall.
     */
    public void init(XBResourceInfo resInfo, int width) {
        this.resInfo = resInfo;
        // BASE_WIDTH is a float, so this division keeps its fraction. An int divisor would
        // truncate to 0 for any width under 742.
        scale = width / BASE_WIDTH;

        setBackgroundColor(Color.WHITE);

        Context context = getContext();

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
        title.setTextColor(COLOR_TITLETEXT);
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        title.setPadding((int) (BASE_PADDING_H * scale), 0, 0, 0);
        title.setBackgroundColor(COLOR_TITLEBG);
        title.setText("故事听听");
        // Title text is vertically centred in a strip BASE_TOP_HEIGHT tall that spans the full
        // width.
        LayoutParams params = new LayoutParams((int) (BASE_WIDTH * scale),
                (int) (BASE_TOP_HEIGHT * scale));
        title.setLayoutParams(params);
        addView(title);

        enter = new ImageView(context);
        enter.setScaleType(ScaleType.FIT_XY);
        enter.setId(VIEW_ID_ENTER);
        enter.setOnClickListener(this);
        // Bottom padding is 66-40-10 = 16 units, so the image area is 66-10-16 = 40 units tall,
        // matching BASE_HEIGHT_ENTER. The 22-unit side padding enlarges the tap area around the
        // image.
        enter.setPadding((int) (BASE_PADDING_H * scale), (int) (BASE_PADDING_V_ENTER * scale),
                (int) (BASE_PADDING_H * scale),
                (int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * scale));
        // The width is 2×44 = 88 units; removing 44 units of side padding leaves a 44-unit image.
        // With leftMargin 654, the right edge lands at 654+88 = 742, flush with the card.
        params = new LayoutParams((int) (BASE_WIDTH_ENTER * 2 * scale),
                (int) (BASE_TOP_HEIGHT * scale));
        params.leftMargin = (int) (BASE_X_ENTER * scale);
        enter.setLayoutParams(params);
        enter.setImageResource(R.drawable.inset_media_enter);
        addView(enter);

        icon = new ImageView(context);
        icon.setScaleType(ScaleType.FIT_XY);
        params = new LayoutParams((int) (BASE_SIZE_ICON * scale), (int) (BASE_SIZE_ICON * scale));
        params.leftMargin = (int) (BASE_X_ICON * scale);
        params.topMargin = (int) (BASE_Y_ICON * scale);
        icon.setLayoutParams(params);
        icon.setImageResource(R.drawable.default_inset_audio_icon);
        addView(icon);

        // name and other wrap their content, so only their margins and text size depend on scale.
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_NAME * scale);
        name.setTextColor(COLOR_NAMETEXT);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (BASE_X_NAME * scale);
        params.topMargin = (int) (BASE_Y_NAME * scale);
        name.setLayoutParams(params);
        // Placeholder shown until initSucceed replaces it with the resource name;
        // MSG_WHAT_INITSTART sets it again on each reload.
        name.setText("正在加载···");
        addView(name);

        other = new TextView(context);
        other.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
        other.setTextColor(COLOR_OTHERTEXT);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (BASE_X_OTHER * scale);
        params.topMargin = (int) (BASE_Y_OTHER * scale);
        other.setLayoutParams(params);
        other.setText("时长：00:00");
        addView(other);

        play = new ImageView(context);
        play.setScaleType(ScaleType.FIT_XY);
        play.setPadding((int) (BASE_PADDING_L_PLAY * scale), 0, (int) (BASE_PADDING_H * scale), 0);
        play.setId(VIEW_ID_PLAY);
        play.setOnClickListener(this);
        // Width is 100+99+22 = 221 units: the 100-unit left padding widens the touch target toward
        // the text, leaving a 99-unit square image. leftMargin 521 plus 221 also ends exactly at
        // 742.
        params = new LayoutParams((int) ((BASE_PADDING_L_PLAY + BASE_SIZE_PLAY + BASE_PADDING_H) * scale),
                (int) (BASE_SIZE_PLAY * scale));
        params.leftMargin = (int) (BASE_X_PLAY * scale);
        params.topMargin = (int) (BASE_Y_PLAY * scale);
        play.setLayoutParams(params);
        play.setImageResource(R.drawable.inset_media_playctrl_selector);
        addView(play);

        // The panel covers the content area below the title, 193-66 = 127 units tall, and stays
        // GONE until initFailed. Clicking it calls loadInfo again.
        failedView = new LinearLayout(context);
        failedView.setId(VIEW_ID_FAILED);
        failedView.setOnClickListener(this);
        failedView.setBackgroundColor(Color.WHITE);
        failedView.setGravity(Gravity.CENTER);
        failedView.setOrientation(LinearLayout.HORIZONTAL);
        failedView.setVisibility(View.GONE);
        params = new LayoutParams((int) (BASE_WIDTH * scale), (int) ((BASE_HEIGHT - BASE_TOP_HEIGHT) * scale));
        params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
        failedView.setLayoutParams(params);
        addView(failedView);
        {
            failedIcon = new ImageView(getContext());
            failedIcon.setScaleType(ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) (BASE_FAILED_ICON_WIDTH * scale),
                    (int) (BASE_FAILED_ICON_HEIGHT * scale));
            failedIcon.setLayoutParams(lp);
            failedIcon.setImageResource(R.drawable.net_failed_icon);
            failedView.addView(failedIcon);

            failedText = new TextView(getContext());
            failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
            failedText.setTextColor(COLOR_OTHERTEXT);
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            failedText.setLayoutParams(lp);
            failedText.setText("资源加载失败，点击重新加载");
            failedView.addView(failedText);
        }

        // The border lines are added last so they draw above the other children. Their thickness
        // is a literal 1 pixel that is never scaled, so the border stays one pixel at every width.
        line_l = new View(context);
        line_l.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams(1, (int) (BASE_HEIGHT * scale));
        line_l.setLayoutParams(params);
        addView(line_l);

        line_t = new View(context);
        line_t.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
        line_t.setLayoutParams(params);
        addView(line_t);

        line_r = new View(context);
        line_r.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams(1, (int) (BASE_HEIGHT * scale));
        // Subtracting 1 puts the line on the last pixel column. At scale 0.5 that is 371-1 = 370.
        params.leftMargin = (int) (BASE_WIDTH * scale - 1);
        line_r.setLayoutParams(params);
        addView(line_r);

        line_b = new View(context);
        line_b.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
        params.topMargin = (int) (BASE_HEIGHT * scale - 1);
        line_b.setLayoutParams(params);
        addView(line_b);

        // loadInfo is called after setListener so the startInit, initSucceed and initFailed
        // callbacks reach this view.
        if (resInfo != null) {
            resInfo.setListener(this);
            resInfo.loadInfo();

            AudioBean item = TingRetriever.getInstance(getContext()).getCurrentItem();
            // If this resource is already the player's current item and is playing, the toggle
            // starts selected. The orid null check avoids calling equals on null.
            if (resInfo.getOrid() != null && item != null && resInfo.getOrid().equals(item.getOrid())) {
                MusicService.State state = TingRetriever.getInstance(context).mState;
                if (state == MusicService.State.Playing) {
                    play.setSelected(true);
                }
            }
        }
    }

    /**
     * Reapplies the same formulas init uses to the existing params objects in place. Any constant
     * or formula changed in init must be changed here too, or the card will jump on its first
     * resize.
     */
    private void relayoutChild(float newScale) {
        if (scale != newScale) {
            scale = newScale;

            RelativeLayout.LayoutParams lp;
            lp = (LayoutParams) line_l.getLayoutParams();
            lp.height = (int) (BASE_HEIGHT * newScale);
            lp = (LayoutParams) line_t.getLayoutParams();
            lp.width = (int) (BASE_WIDTH * newScale);
            lp = (LayoutParams) line_r.getLayoutParams();
            lp.height = (int) (BASE_HEIGHT * newScale);
            lp.leftMargin = (int) (BASE_WIDTH * newScale - 1);
            lp = (LayoutParams) line_b.getLayoutParams();
            lp.width = (int) (BASE_WIDTH * newScale);
            lp.topMargin = (int) (BASE_HEIGHT * newScale - 1);

            title.setPadding((int) (BASE_PADDING_H * newScale), 0, 0, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * newScale);
            lp = (LayoutParams) title.getLayoutParams();
            lp.width = (int) (BASE_WIDTH * newScale);
            lp.height = (int) (BASE_TOP_HEIGHT * newScale);

            enter.setPadding((int) (BASE_PADDING_H * newScale), (int) (BASE_PADDING_V_ENTER * newScale),
                    (int) (BASE_PADDING_H * newScale),
                    (int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * newScale));
            lp = (LayoutParams) enter.getLayoutParams();
            lp.width = (int) (BASE_WIDTH_ENTER * 2 * newScale);
            lp.height = (int) (BASE_TOP_HEIGHT * newScale);
            lp.leftMargin = (int) (BASE_X_ENTER * newScale);

            lp = (LayoutParams) icon.getLayoutParams();
            lp.width = (int) (BASE_SIZE_ICON * newScale);
            lp.height = (int) (BASE_SIZE_ICON * newScale);
            lp.leftMargin = (int) (BASE_X_ICON * newScale);
            lp.topMargin = (int) (BASE_Y_ICON * newScale);

            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_NAME * newScale);
            lp = (LayoutParams) name.getLayoutParams();
            lp.leftMargin = (int) (BASE_X_NAME * newScale);
            lp.topMargin = (int) (BASE_Y_NAME * newScale);

            other.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * newScale);
            lp = (LayoutParams) other.getLayoutParams();
            lp.leftMargin = (int) (BASE_X_OTHER * newScale);
            lp.topMargin = (int) (BASE_Y_OTHER * newScale);

            play.setPadding((int) (BASE_PADDING_L_PLAY * newScale), 0, (int) (BASE_PADDING_H * newScale), 0);
            lp = (LayoutParams) play.getLayoutParams();
            lp.width = (int) ((BASE_PADDING_L_PLAY + BASE_SIZE_PLAY + BASE_PADDING_H) * newScale);
            lp.height = (int) (BASE_SIZE_PLAY * newScale);
            lp.leftMargin = (int) (BASE_X_PLAY * newScale);
            lp.topMargin = (int) (BASE_Y_PLAY * newScale);

            lp = (LayoutParams) failedView.getLayoutParams();
            lp.width = (int) (BASE_WIDTH * newScale);
            lp.height = (int) ((BASE_HEIGHT - BASE_TOP_HEIGHT) * newScale);
            lp.topMargin = (int) (BASE_TOP_HEIGHT * newScale);
            // failedIcon lives in the LinearLayout, so its params must be cast to
            // LinearLayout.LayoutParams, not RelativeLayout's.
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) failedIcon.getLayoutParams();
            lp2.width = (int) (BASE_FAILED_ICON_WIDTH * newScale);
            lp2.height = (int) (BASE_FAILED_ICON_HEIGHT * newScale);
            failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * newScale);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This local shadows the field. relayoutChild compares it with the field and stores it
        // there only when it differs.
        float scale = w / BASE_WIDTH;
        relayoutChild(scale);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Listener callbacks only post messages, so all widget changes happen inside UIHandler on the
     * looper thread where the handler was created.
     */
    @Override
    public void initSucceed() {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSUCCEED);
    }

    @Override
    public void initFailed(String msg) {
        // The failure message travels as msg.obj and becomes the prefix of the retry prompt.
        uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, msg).sendToTarget();
    }

    @Override
    public void startInit() {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSTART);
    }

    /**
     * A click before init, with resInfo still null, does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (resInfo == null) {
            return;
        }
        if (id == VIEW_ID_ENTER) {
            // Enter opens the player screen only once the resource info has loaded. Otherwise it
            // shows a toast and retries the load.
            if (resInfo.isInit) {
                playAudio(true);
            } else {
                Toast.makeText(getContext(), "正在加载数据···", Toast.LENGTH_SHORT).show();
                resInfo.loadInfo();
            }
        } else if (id == VIEW_ID_PLAY) {
            // A selected toggle means this item is playing. Pausing clears the selection at once
            // instead of waiting for the pause broadcast.
            if (view.isSelected()) {
                pauseAudio();
                view.setSelected(false);
            } else if (!resInfo.isInit) {
                Toast.makeText(getContext(), "正在加载数据···", Toast.LENGTH_SHORT).show();
                resInfo.loadInfo();
            } else {
                // Plays without opening the player screen, and marks the toggle selected
                // optimistically before any player broadcast arrives.
                playAudio(false);
                view.setSelected(true);
            }
        } else if (id == VIEW_ID_FAILED) {
            resInfo.loadInfo();
        }
    }

    /**
     * Wraps this resource in a one-item album with id -1, a fixed orid and a fixed name, then
     * hands it to TingPlayAct starting at index 0. isShowTingActivity decides whether the player
     * screen opens; when it doesn't, a toast tells the user playback is coming.
     */
    public void playAudio(boolean isShowTingActivity) {
        //构造并播放单曲
        AudioAlbum album = new AudioAlbum(-1);
        album.setName("来自分享");
        album.setOrid("f2bad3d750e04cfc9907284c5d381d38");
        // Broadcasts selection index 0 before playback starts. The selection receiver in this view
        // then re-checks the current item's orid.
        onSelectedChange(0);
        AudioBean bean = new AudioBean(resInfo.getResType(), resInfo.getOrid(),
                resInfo.getName(), album.getName(), resInfo.getDuration());
        album.addItem(bean);

        if (!isShowTingActivity) {
            Toast.makeText(getContext(), "即将播放，请稍候···", Toast.LENGTH_SHORT).show();
        }
        TingPlayAct.startInsetAudio(album, 0, getContext(), false, isShowTingActivity);
    }

    public void pauseAudio() {
        // setPackage limits delivery to this app's own service.
        Intent intent = new Intent("com.lorvobex.migu.musicservice.action.PAUSE");
        Context context = getContext();
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        // Receivers are registered on attach and unregistered on detach, so a detached card gets
        // no player updates and leaks no registrations.
        registerReceiver();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both receivers are created in registerReceiver during attach, so both exist here
        // whenever the view was attached first.
        playerStateReceiver.unRegister(getContext());
        cdRetrieverReceiver.unRegister(getContext());
        super.onDetachedFromWindow();
    }

    private PlayerStateReceiver playerStateReceiver = null;
    private TingRetrieverReceiver cdRetrieverReceiver = null;

    /**
     * playerStateReceiver is built once and re-registered on every attach. cdRetrieverReceiver is
     * rebuilt on each attach.
     */
    private void registerReceiver() {
        if (playerStateReceiver == null) {
            playerStateReceiver = new PlayerStateReceiver(new PlayerStateReceiver.CallBack() {
                @Override
                public void onPreparing() {
                }

                @Override
                public void onPlaying() {
                    // Each player callback acts only when the current item's orid equals this
                    // card's orid, so other cards' playback never flips this toggle.
                    AudioBean playingItem = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfo != null && playingItem != null
                            && resInfo.getOrid() != null
                            && resInfo.getOrid().equals(playingItem.getOrid())) {
                        play.setSelected(true);
                    }
                }

                @Override
                public void onPause() {
                    AudioBean playingItem = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfo != null && playingItem != null
                            && resInfo.getOrid() != null
                            && resInfo.getOrid().equals(playingItem.getOrid())) {
                        play.setSelected(false);
                    }
                }

                @Override
                public void onStopped() {
                    AudioBean playingItem = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfo != null && playingItem != null
                            && resInfo.getOrid() != null
                            && resInfo.getOrid().equals(playingItem.getOrid())) {
                        play.setSelected(false);
                    }
                }

                @Override
                public void onRetrieving() {
                }

                // Completion clears the toggle the same way pause and stop do.
                @Override
                public void onCompletion() {
                    AudioBean playingItem = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfo != null && playingItem != null
                            && resInfo.getOrid() != null
                            && resInfo.getOrid().equals(playingItem.getOrid())) {
                        play.setSelected(false);
                    }
                }
            });
        }
        playerStateReceiver.register(getContext());

        // Unlike the player callbacks, a selection change also clears the toggle when the new
        // current item is a different resource.
        cdRetrieverReceiver = new TingRetrieverReceiver(new TingRetrieverReceiver.CallBack() {
            @Override
            public void onSelectedChange() {
                AudioBean playingItem = TingRetriever.getInstance(getContext()).getCurrentItem();
                if (resInfo != null && playingItem != null
                        && resInfo.getOrid() != null
                        && resInfo.getOrid().equals(playingItem.getOrid())) {
                    play.setSelected(true);
                } else {
                    play.setSelected(false);
                }
            }
        });
        cdRetrieverReceiver.register(getContext());
    }

    /**
     * Sends the chosen index in the "selected" extra. Any receiver listening for this action,
     * including cdRetrieverReceiver, reacts to it.
     */
    private void onSelectedChange(int pos) {
        Intent intent = new Intent("com.lorvobex.ting.play.cditem.action.change");
        intent.putExtra("selected", pos);
        getContext().sendBroadcast(intent);
    }

    /**
     * Created during view construction, so messages run on the looper of the constructing thread.
     */
    private UIHandler uiHandler = new UIHandler(this);

    /**
     * The handler is static and holds only a weak reference, so messages still queued don't keep a
     * discarded card in memory.
     */
    private static class UIHandler extends Handler {

        static final int MSG_WHAT_INITSTART = 1;//加载开始
        static final int MSG_WHAT_INITSUCCEED = 2;//加载数据成功
        static final int MSG_WHAT_INITFAILED = 3;//加载数据失败
        static final int MSG_WHAT_RESINFO_ERROR = 4;//操作资源信息发生错误

        private WeakReference<InsetTingTingView> ref;

        UIHandler(InsetTingTingView view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has already been collected, the message is dropped.
            final InsetTingTingView parent = ref.get();
            if (parent != null) {
                switch (msg.what) {
                    case MSG_WHAT_INITSUCCEED: {
                        // Reads resInfo directly. This message is sent only by initSucceed, which
                        // comes from the resInfo that init assigned.
                        final XBResourceInfo resInfo = parent.resInfo;
                        parent.name.setText(resInfo.getName());
                        parent.other.setText(FormatUtil.formatDuration(resInfo.getDuration(), false, true, true));
                        // Loads the cover image with caching, showing the default icon as the
                        // placeholder.
                        ImageHelper.setImageWithCache(parent.resInfo.getImgUrl(false),
                                parent.icon, R.drawable.default_inset_audio_icon, false, false, 0);
                        break;
                    }
                    case MSG_WHAT_INITFAILED: {
                        // msg.obj is concatenated as-is, so a null message shows as the text
                        // "null" before the prompt.
                        parent.failedText.setText(msg.obj + "点击重新加载");
                        parent.failedView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case MSG_WHAT_INITSTART: {
                        parent.failedView.setVisibility(View.GONE);
                        parent.name.setText("正在加载···");
                        break;
                    }
                    // Resets the toggle and reports that the resource can't be opened.
                    case MSG_WHAT_RESINFO_ERROR:
                        parent.play.setSelected(false);
                        Toast.makeText(parent.getContext(), "连接资源无法打开", Toast.LENGTH_SHORT).show();
                        break;
                }

                super.handleMessage(msg);
            }
        }
    }


    /**
     * Design dimensions in units of a 742-wide, 193-tall card. Each pixel value is one of these
     * times scale. BASE_WIDTH alone is a float, which keeps the scale division fractional.
     */
    private static final float BASE_WIDTH = 742.0F;
    private static final int BASE_HEIGHT = 193;
    private static final int BASE_TOP_HEIGHT = 66;
    private static final int BASE_HEIGHT_ENTER = 40;
    private static final int BASE_WIDTH_ENTER = 44;
    private static final int BASE_FAILED_ICON_HEIGHT = 69;
    private static final int BASE_FAILED_ICON_WIDTH = 65;

    /**
     * BASE_PADDING_H is shared by the title's left inset, the enter button's sides and the play
     * button's right side, keeping content 22 units from the left and right edges.
     */
    private static final int BASE_PADDING_H = 22;
    private static final int BASE_PADDING_V_ENTER = 10;
    private static final int BASE_PADDING_L_PLAY = 100;

    private static final int BASE_X_ENTER = 654;
    private static final int BASE_X_ICON = 22;
    private static final int BASE_X_NAME = 147;
    private static final int BASE_X_OTHER = 150;
    private static final int BASE_X_PLAY = 521;

    private static final int BASE_Y_ICON = 78;
    private static final int BASE_Y_NAME = 80;
    private static final int BASE_Y_OTHER = 147;
    private static final int BASE_Y_PLAY = 81;

    private static final int BASE_SIZE_ICON = 105;
    private static final int BASE_SIZE_PLAY = 99;

    private static final int BASE_TEXTSIZE_TITLE = 35;
    private static final int BASE_TEXTSIZE_NAME = 35;
    private static final int BASE_TEXTSIZE_OTHER = 27;

    /**
     * ARGB colours with full alpha.
     */
    private static final int COLOR_BORDER = 0xFFE7E7E7;
    private static final int COLOR_TITLEBG = 0xFFEFEFEF;
    private static final int COLOR_TITLETEXT = 0xFF666666;
    private static final int COLOR_NAMETEXT = 0xFF000000;
    private static final int COLOR_OTHERTEXT = 0xFF666666;

    /**
     * Small literal ids that are used only to tell click sources apart in onClick.
     */
    private static final int VIEW_ID_PLAY = 1;
    private static final int VIEW_ID_ENTER = 2;
    private static final int VIEW_ID_FAILED = 3;

}
