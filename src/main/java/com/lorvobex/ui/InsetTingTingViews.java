/*
 * Builds a fixed-layout card listing audio resources, one row per entry of resInfos under a title
 * bar, and keeps each row's play button in step with playback. init must be called with the list
 * and a target width before anything else uses resInfos or holders. All sizes are base values in a
 * 742-unit design scaled by width / 742, and onSizeChanged rescales them in place. Each row's
 * ViewHolder listens to its resource's loading and forwards callbacks through UIHandler, which
 * updates the row's views on the handler's thread. Clicks start playback through TingPlayAct or
 * pause it through a service intent, and receivers registered while attached set the selected
 * state of the matching play button.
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
import java.util.ArrayList;

/**
 * Children are added with no RelativeLayout rules, so each sits at the top-left corner offset by
 * its leftMargin and topMargin; every position below is therefore a base coordinate times scale.
 * This view handles clicks on the entry icon, while each row's ViewHolder handles its own play
 * button and failure strip.
 */
public class InsetTingTingViews extends RelativeLayout implements View.OnClickListener {
    //视图id
    private static final int VIEW_ID_PLAY = 0x1;//播放按钮
    /**
     * Ids are set on children only so the onClick switches can tell them apart; every row's play
     * button shares 0x1 and every failure strip shares 0x3, which works because each row's views
     * report to that row's own ViewHolder.
     */
    private static final int VIEW_ID_ENTER = 0x2;//入口
    private static final int VIEW_ID_FAILED = 0x3;//加载失败
    //尺寸
    private static final float BASE_WIDTH = 742f;//基础宽度
    /**
     * The header is 66 base units high and each row 127, so the bordered area for n rows is 66 +
     * 127n units tall; BASE_HEIGHT is that total for one row.
     */
    private static final int BASE_TOP_HEIGHT = 66;//标题高度
    private static final int BASE_CONTENT_HEIGHT = 127;//单项高度
    private static final int BASE_HEIGHT = BASE_TOP_HEIGHT + BASE_CONTENT_HEIGHT;//视图高度
    /**
     * Within the 66-unit header the entry icon gets 10 units above it, 40 for the image and the
     * remaining 66 - 40 - 10 = 16 below, as the padding in init computes.
     */
    private static final int BASE_HEIGHT_ENTER = 40;//入口高度
    private static final int BASE_WIDTH_ENTER = 44;//入口宽度
    private static final int BASE_PADDING_V_ENTER = 10;//入口图标上方padding
    private static final int BASE_PADDING_H = 22;//内容左右padding
    private static final int BASE_PADDING_L_PLAY = 100;//播放图标左侧padding
    private static final int BASE_SIZE_PLAY = 99;//单项播放图标尺寸
    private static final int BASE_SIZE_ICON = 105;//icon
    private static final int BASE_FAILED_ICON_WIDTH = 65;
    private static final int BASE_FAILED_ICON_HEIGHT = 69;
    //坐标
    private static final int BASE_X_ENTER = 654;
    /**
     * Horizontal spans end at the right edge of the 742-unit width: the entry view starts at 654
     * and is 22 + 44 + 22 = 88 wide, the play button starts at 521 and is 100 + 22 + 99 = 221
     * wide, and both reach exactly 742.
     */
    private static final int BASE_X_PLAY = 521;
    private static final int BASE_X_ICON = 22;
    private static final int BASE_X_NAME = 147;
    /**
     * Y values are for the first row, measured from the top of the card; init and relayoutChild
     * add 127 units per row index, so row 1's icon top is 127 + 78 = 205 units.
     */
    private static final int BASE_Y_ICON = 78;
    private static final int BASE_Y_NAME = 80;
    private static final int BASE_Y_PLAY = 81;
    private static final int BASE_X_OTHER = 150;
    private static final int BASE_Y_OTHER = 147;
    //字体尺寸
    private static final int BASE_TEXTSIZE_TITLE = 35;
    /**
     * Text sizes are applied in raw pixels after scaling, so a 35-unit name at width 371 (scale
     * 0.5) is drawn at 17.5 px.
     */
    private static final int BASE_TEXTSIZE_NAME = 35;
    private static final int BASE_TEXTSIZE_OTHER = 27;
    //颜色
    private static final int COLOR_TITLETEXT = 0xff666666;
    private static final int COLOR_TITLEBG = 0xffefefef;
    private static final int COLOR_NAMETEXT = 0xff000000;
    private static final int COLOR_OTHERTEXT = 0xff666666;
    private static final int COLOR_BORDER = 0xffe7e7e7;

    /**
     * Ratio of the actual width in pixels to BASE_WIDTH; init sets it, and relayoutChild compares
     * against it to skip work when the width has not changed.
     */
    private float scale = 1f;
    private TextView title;
    private ImageView enter;
    /**
     * Parallel to resInfos: holders.get(i) is the row for resInfos.get(i), and index lookups in
     * the callbacks rely on both lists sharing that order.
     */
    private ArrayList<ViewHolder> holders;
    private View line_l;
    private View line_t;
    private View line_r;
    private ArrayList<XBResourceInfo> resInfos;

    /**
     * Both receivers are registered in onAttachedToWindow and unregistered in
     * onDetachedFromWindow.
     */
    private PlayerStateReceiver playerStateReceiver = null;
    private TingRetrieverReceiver cdRetrieverReceiver = null;

    /**
     * A Handler built without a Looper binds to the thread that constructs this view, and that
     * thread runs the view updates forwarded from the loading callbacks.
     */
    private UIHandler uiHandler = new UIHandler(this);

    public InsetTingTingViews(Context context) {
        super(context);
    }

    public InsetTingTingViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetTingTingViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds every child view for the given resources and then starts loading them; width is the
     * card width in pixels. For example, width 1484 gives scale 2, so the header is 132 px high
     * and each row 254 px.
     */
    public void init(ArrayList<XBResourceInfo> resInfos, int width) {
        this.resInfos = resInfos;
        this.holders = new ArrayList<ViewHolder>();
        // BASE_WIDTH is a float, so this division keeps the fraction; with an int divisor, 1000 /
        // 742 would truncate to 1.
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
        RelativeLayout.LayoutParams params = new LayoutParams((int) (BASE_WIDTH * scale), (int) (BASE_TOP_HEIGHT * scale));
        title.setLayoutParams(params);
        addView(title);

        enter = new ImageView(context);
        enter.setScaleType(ScaleType.FIT_XY);
        enter.setId(VIEW_ID_ENTER);
        enter.setOnClickListener(this);
        // Padding of 22 units on each side keeps the 44-unit image centred in the 88-unit view, so
        // the touch area is wider than the icon.
        enter.setPadding((int) (BASE_PADDING_H * scale), (int) (BASE_PADDING_V_ENTER * scale), (int) (BASE_PADDING_H * scale), (int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * scale));
        params = new LayoutParams((int) ((BASE_PADDING_H * 2 + BASE_WIDTH_ENTER) * scale), (int) (BASE_TOP_HEIGHT * scale));
        params.leftMargin = (int) (BASE_X_ENTER * scale);
        enter.setLayoutParams(params);
        enter.setImageResource(R.drawable.inset_media_enter);
        addView(enter);

        // Each pass builds one row whose vertical positions are its base offsets plus baseV = 127
        // * i; at scale 1, row 0's content starts at y 66 below the header and row 2's at 66 + 254
        // = 320.
        for (int i = 0; i < resInfos.size(); i++) {
            final ViewHolder holder = new ViewHolder();
            holder.index = i;
            holders.add(holder);
            int baseV = BASE_CONTENT_HEIGHT * i;
            holder.icon = new ImageView(context);
            holder.icon.setScaleType(ScaleType.FIT_XY);
            params = new LayoutParams((int) (BASE_SIZE_ICON * scale), (int) (BASE_SIZE_ICON * scale));
            params.leftMargin = (int) (BASE_X_ICON * scale);
            params.topMargin = (int) ((baseV + BASE_Y_ICON) * scale);
            holder.icon.setLayoutParams(params);
            // The placeholder icon and the loading and duration texts below stay until the
            // resource reports success through MSG_WHAT_INITSUCCEED.
            holder.icon.setImageResource(R.drawable.default_inset_audio_icon);
            addView(holder.icon);

            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_NAME * scale);
            holder.name.setTextColor(COLOR_NAMETEXT);
            // Name and duration texts wrap their content, so only their top-left corner is fixed
            // and long names are not clipped to a set width.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (BASE_X_NAME * scale);
            params.topMargin = (int) ((baseV + BASE_Y_NAME) * scale);
            holder.name.setLayoutParams(params);
            holder.name.setText("正在加载···");
            addView(holder.name);

            holder.other = new TextView(context);
            holder.other.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
            holder.other.setTextColor(COLOR_OTHERTEXT);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (BASE_X_OTHER * scale);
            params.topMargin = (int) ((baseV + BASE_Y_OTHER) * scale);
            holder.other.setLayoutParams(params);
            holder.other.setText("时长：00:00");
            addView(holder.other);

            holder.play = new ImageView(context);
            holder.play.setScaleType(ScaleType.FIT_XY);
            // The 100-unit left padding widens the touch area to the left of the 99-unit image
            // without moving the image.
            holder.play.setPadding((int) (BASE_PADDING_L_PLAY * scale), 0, (int) (BASE_PADDING_H * scale), 0);
            holder.play.setId(VIEW_ID_PLAY);
            // The row's ViewHolder, not this view, receives play clicks, so the click knows its
            // own row index.
            holder.play.setOnClickListener(holder);
            params = new LayoutParams((int) ((BASE_PADDING_L_PLAY + BASE_PADDING_H + BASE_SIZE_PLAY) * scale), (int) (BASE_SIZE_PLAY * scale));
            params.leftMargin = (int) (BASE_X_PLAY * scale);
            params.topMargin = (int) ((baseV + BASE_Y_PLAY) * scale);
            holder.play.setLayoutParams(params);
            holder.play.setImageResource(R.drawable.inset_media_playctrl_selector);
            addView(holder.play);

            //failedview
            //加载，超时提示
            holder.failedView = new LinearLayout(context);
            // The failure strip is a full-width white overlay on the row content, hidden until
            // MSG_WHAT_INITFAILED; it is added after the row's other views, so it draws above
            // them, and clicking it reloads that row.
            holder.failedView.setId(VIEW_ID_FAILED);
            holder.failedView.setOnClickListener(holder);
            holder.failedView.setBackgroundColor(Color.WHITE);
            holder.failedView.setGravity(Gravity.CENTER);
            holder.failedView.setOrientation(LinearLayout.HORIZONTAL);
            holder.failedView.setVisibility(View.GONE);
            params = new LayoutParams((int) (BASE_WIDTH * scale), (int) (BASE_CONTENT_HEIGHT * scale));
            params.topMargin = (int) ((baseV + BASE_TOP_HEIGHT) * scale);
            holder.failedView.setLayoutParams(params);
            addView(holder.failedView);

            holder.failedIcon = new ImageView(context);
            holder.failedIcon.setScaleType(ScaleType.FIT_XY);
            // The icon and text sit side by side and are centred in the strip by the
            // LinearLayout's horizontal orientation and centre gravity.
            LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams((int) (BASE_FAILED_ICON_WIDTH * scale), (int) (BASE_FAILED_ICON_HEIGHT * scale));
            holder.failedIcon.setLayoutParams(llP);
            holder.failedIcon.setImageResource(R.drawable.net_failed_icon);
            holder.failedView.addView(holder.failedIcon);

            holder.failedText = new TextView(context);
            holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
            holder.failedText.setTextColor(COLOR_OTHERTEXT);
            llP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            holder.failedText.setLayoutParams(llP);
            holder.failedText.setText("资源加载失败，点击重新加载");
            holder.failedView.addView(holder.failedText);

            holder.line_b = new View(context);
            holder.line_b.setBackgroundColor(COLOR_BORDER);
            params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
            // The 1-pixel line sits one pixel inside the bottom edge of row i: at scale 1, row 0
            // ends at 193, so its line is at y 192.
            params.topMargin = (int) (((baseV + BASE_HEIGHT) * scale) - 1);
            holder.line_b.setLayoutParams(params);
            addView(holder.line_b);
        }
        line_l = new View(context);
        line_l.setBackgroundColor(COLOR_BORDER);
        // Side borders span the header plus all rows, 193 + (n - 1) * 127 units, which is 447 for
        // three rows; with an empty list it reduces to 66, the header alone.
        params = new LayoutParams(1, (int) ((BASE_HEIGHT + (resInfos.size() - 1) * BASE_CONTENT_HEIGHT) * scale));
        line_l.setLayoutParams(params);
        addView(line_l);
        line_t = new View(context);
        line_t.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
        line_t.setLayoutParams(params);
        addView(line_t);
        line_r = new View(context);
        line_r.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams(1, (int) ((BASE_HEIGHT + (resInfos.size() - 1) * BASE_CONTENT_HEIGHT) * scale));
        // Placed one pixel left of the scaled width so the line falls inside the card's right
        // edge.
        params.leftMargin = (int) (BASE_WIDTH * scale - 1);
        line_r.setLayoutParams(params);
        addView(line_r);

        // Loading starts only after every row and border exists, because a listener callback may
        // reach a holder's views. A null entry is skipped, so only that row keeps its placeholder
        // text.
        for (int i = 0; i < resInfos.size(); i++) {
            final XBResourceInfo resInfo = resInfos.get(i);
            final ViewHolder holder = holders.get(i);
            if (resInfo == null || holder == null) {
                continue;
            }
            resInfo.setListener(holder);
            resInfo.loadInfo();

            // Marks the row's button as selected when the player's current item has this row's
            // orid and the player is Playing, so a card built mid-playback shows the right state
            // before any receiver callback arrives.
            AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
            if (resInfo.getOrid() != null && audio != null && resInfo.getOrid().equals(audio.getOrid())) {
                if (TingRetriever.getInstance(context).mState == MusicService.State.Playing) {
                    holder.play.setSelected(true);
                }
            }
        }
    }

    // 调整子控件大小
    private void relayoutChild(float scale) {
        // Equal scales return at once, so a size change to the same width that was passed to init
        // does no work.
        if (this.scale != scale) {
            this.scale = scale;
            // Each existing LayoutParams object is edited in place with the same formulas as init,
            // so the two methods must change together to keep positions consistent.
            LayoutParams params = (LayoutParams) line_l.getLayoutParams();
            params.height = (int) ((BASE_HEIGHT + (resInfos.size() - 1) * BASE_CONTENT_HEIGHT) * scale);
            params = (LayoutParams) line_t.getLayoutParams();
            params.width = (int) (BASE_WIDTH * scale);
            params = (LayoutParams) line_r.getLayoutParams();
            params.height = (int) ((BASE_HEIGHT + (resInfos.size() - 1) * BASE_CONTENT_HEIGHT) * scale);
            params.leftMargin = (int) (BASE_WIDTH * scale - 1);

            title.setPadding((int) (BASE_PADDING_H * scale), 0, 0, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
            params = (LayoutParams) title.getLayoutParams();
            params.width = (int) (BASE_WIDTH * scale);
            params.height = (int) (BASE_TOP_HEIGHT * scale);

            enter.setPadding((int) (BASE_PADDING_H * scale), (int) (BASE_PADDING_V_ENTER * scale), (int) (BASE_PADDING_H * scale), (int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * scale));
            params = (LayoutParams) enter.getLayoutParams();
            params.width = (int) ((BASE_PADDING_H * 2 + BASE_WIDTH_ENTER) * scale);
            params.height = (int) (BASE_TOP_HEIGHT * scale);
            params.leftMargin = (int) (BASE_X_ENTER * scale);

            // Rows are placed again from their index alone, repeating init's baseV arithmetic for
            // every child of the row.
            for (int i = 0; i < holders.size(); i++) {
                int baseV = BASE_CONTENT_HEIGHT * i;
                ViewHolder holder = holders.get(i);
                params = (LayoutParams) holder.line_b.getLayoutParams();
                params.width = (int) (BASE_WIDTH * scale);
                params.topMargin = (int) (((baseV + BASE_HEIGHT) * scale) - 1);
                params = (LayoutParams) holder.icon.getLayoutParams();
                params.width = (int) (BASE_SIZE_ICON * scale);
                params.height = (int) (BASE_SIZE_ICON * scale);
                params.leftMargin = (int) (BASE_X_ICON * scale);
                params.topMargin = (int) ((baseV + BASE_Y_ICON) * scale);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_NAME * scale);
                params = (LayoutParams) holder.name.getLayoutParams();
                params.leftMargin = (int) (BASE_X_NAME * scale);
                params.topMargin = (int) ((baseV + BASE_Y_NAME) * scale);
                holder.other.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
                params = (LayoutParams) holder.other.getLayoutParams();
                params.leftMargin = (int) (BASE_X_OTHER * scale);
                params.topMargin = (int) ((baseV + BASE_Y_OTHER) * scale);
                holder.play.setPadding((int) (BASE_PADDING_L_PLAY * scale), 0, (int) (BASE_PADDING_H * scale), 0);
                params = (LayoutParams) holder.play.getLayoutParams();
                params.width = (int) ((BASE_PADDING_L_PLAY + BASE_PADDING_H + BASE_SIZE_PLAY) * scale);
                params.height = (int) (BASE_SIZE_PLAY * scale);
                params.leftMargin = (int) (BASE_X_PLAY * scale);
                params.topMargin = (int) ((baseV + BASE_Y_PLAY) * scale);

                params = (LayoutParams) holder.failedView.getLayoutParams();
                params.width = (int) (BASE_WIDTH * scale);
                params.height = (int) (BASE_CONTENT_HEIGHT * scale);
                params.topMargin = (int) ((baseV + BASE_TOP_HEIGHT) * scale);

                // The failure icon lives inside the LinearLayout strip, so its params are
                // LinearLayout params rather than RelativeLayout ones.
                LinearLayout.LayoutParams llP = (LinearLayout.LayoutParams) holder.failedIcon.getLayoutParams();
                llP.width = (int) (BASE_FAILED_ICON_WIDTH * scale);
                llP.height = (int) (BASE_FAILED_ICON_HEIGHT * scale);
                holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the new width sets scale; the height is ignored, because every height is derived
        // from the width.
        float scale = w / BASE_WIDTH;
        relayoutChild(scale);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Every non-null resource goes into the album in list order, and index is shifted past skipped
     * null entries so it points to the same entry in resInfos and in the album. The selection
     * broadcast is sent before playback starts.
     */
    public void playAudio(boolean startActivity, int index) {
        // A fresh album with id -1 is built on each call and holds only this card's resources.
        AudioAlbum album = new AudioAlbum(-1);
        album.setName("来自分享");
        album.setOrid("f2bad3d750e04cfc9907284c5d381d38");
        // The broadcast carries index as passed in, before the shift past null entries below.
        onSelectedChange(index);
        int playIndex = index;
        for (int i = 0; i < resInfos.size(); i++) {
            XBResourceInfo resInfo = resInfos.get(i);
            if (resInfo == null) {
                // Only null entries before the chosen one shift it: for [A, null, B] and index 2,
                // the album is [A, B] and playIndex is 1.
                if (i < index) {
                    playIndex--;
                }
                continue;
            }
            // Each item copies the resource's type, orid, name and duration, and takes the album's
            // name as its album title.
            AudioBean item = new AudioBean(resInfo.getResType(), resInfo.getOrid(), resInfo.getName(), album.getName(), resInfo.getDuration());
            album.addItem(item);
        }
        // When the player screen is not opened, a toast tells the user that playback is starting.
        if (!startActivity) {
            Toast.makeText(getContext(), "即将播放，请稍候···", Toast.LENGTH_SHORT).show();
        }
        // startActivity decides whether the player screen opens; the row button passes false and
        // the entry icon passes true.
        TingPlayAct.startInsetAudio(album, playIndex, getContext(), false, startActivity);
    }

    // 暂停音频
    public void pauseAudio() {
        // setPackage limits this action-only intent to the app's own package, which startService
        // requires for such intents on newer Android versions.
        Intent i = new Intent("com.lorvobex.migu.musicservice.action.PAUSE");
        Context context = getContext();
        i.setPackage(context.getPackageName());
        context.startService(i);
    }

    /**
     * One per row, it is both the loading listener for that row's resource and the click listener
     * for the row's play button and failure strip. Loading callbacks may arrive on another thread,
     * so each callback only posts a message carrying this holder to uiHandler.
     */
    public class ViewHolder implements XBResourceInfo.XBResInfoListener, View.OnClickListener {
        ImageView icon;

        TextView name;

        TextView other;

        ImageView play;

        //加载，超时提示
        LinearLayout failedView;

        ImageView failedIcon;

        TextView failedText;

        View line_b;

        TextView title;

        /**
         * Position of this row in both resInfos and holders, used to find its resource in clicks
         * and handler messages.
         */
        int index;

        /**
         * Set before MSG_WHAT_INITFAILED is posted, so the handler reads this message when it
         * builds the failure text.
         */
        String failedMessage;

        @Override
        public void initSucceed() {
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSUCCEED, this).sendToTarget();
        }

        @Override
        public void initFailed(String message) {
            failedMessage = message;
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, this).sendToTarget();
        }

        @Override
        public void startInit() {
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSTART, this).sendToTarget();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case VIEW_ID_PLAY:
                    //当前是播放，暂停
                    if (v.isSelected()) {
                        // The button's selected state stands for playing; it flips at once here,
                        // and the player state receivers set it again when playback actually
                        // changes.
                        pauseAudio();
                        v.setSelected(false);
                    } else {//当前是暂停，播放
                        playAudio(false, index);
                        v.setSelected(true);
                    }
                    break;
                case VIEW_ID_FAILED:
                    // Asks the resource to load again; the strip is hidden when the resource's
                    // startInit callback posts MSG_WHAT_INITSTART.
                    resInfos.get(index).loadInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the view only through a WeakReference; once the view has been collected, handleMessage
     * returns without touching any holder.
     */
    private static class UIHandler extends Handler {

        static final int MSG_WHAT_INITSTART = 0x1;

        static final int MSG_WHAT_INITSUCCEED = 0x2;

        static final int MSG_WHAT_INITFAILED = 0x3;

        static final int MSG_WHAT_RESINFO_ERROR = 0x4;

        private WeakReference<InsetTingTingViews> ref;

        UIHandler(InsetTingTingViews v) {
            this.ref = new WeakReference<InsetTingTingViews>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            InsetTingTingViews v = ref.get();
            if (v == null) {
                return;
            }
            // Every message is expected to carry a ViewHolder in obj, and the cast happens before
            // the switch for all message kinds.
            ViewHolder holder = (ViewHolder) msg.obj;
            switch (msg.what) {
                case MSG_WHAT_INITSTART:
                    // Loading has restarted, so any failure strip is hidden and the loading text
                    // is restored.
                    holder.failedView.setVisibility(View.GONE);
                    holder.name.setText("正在加载···");
                    break;
                case MSG_WHAT_INITSUCCEED:
                    // Reads the loaded name, duration and image URL from the resource at the
                    // holder's index; ImageHelper fills the icon and is also given the default
                    // icon resource.
                    XBResourceInfo info = v.resInfos.get(holder.index);
                    holder.name.setText(info.getName());
                    holder.other.setText(FormatUtil.formatDuration(info.getDuration(), false, true, true));
                    ImageHelper.setImageWithCache(info.getImgUrl(false), holder.icon, R.drawable.default_inset_audio_icon,
                            false, false, 0);
                    break;
                case MSG_WHAT_INITFAILED:
                    // The failure text is the resource's message followed by the retry hint.
                    holder.failedText.setText(holder.failedMessage + "点击重新加载");
                    holder.failedView.setVisibility(View.VISIBLE);
                    break;
                case MSG_WHAT_RESINFO_ERROR:
                    // Clears the button's playing state and tells the user that the resource
                    // cannot be opened.
                    holder.play.setSelected(false);
                    Toast.makeText(v.getContext(), "连接资源无法打开", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends the chosen entry's index under the extra "selected" to receivers of this action;
     * playAudio sends it before starting playback.
     */
    private void onSelectedChange(int index) {
        Intent i = new Intent("com.lorvobex.ting.play.cditem.action.change");
        i.putExtra("selected", index);
        getContext().sendBroadcast(i);
    }

    @Override
    protected void onAttachedToWindow() {
        // Receivers are registered before the superclass call each time the view is attached.
        registerReceiver();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both receivers are created on attach, so this expects onAttachedToWindow to have run
        // first.
        playerStateReceiver.unRegister(getContext());
        cdRetrieverReceiver.unRegister(getContext());
        super.onDetachedFromWindow();
    }

    private void registerReceiver() {
        // The player state receiver is built once and reused across attach cycles, while the
        // retriever receiver below is rebuilt on every attach.
        if (playerStateReceiver == null) {
            playerStateReceiver = new PlayerStateReceiver(new PlayerStateReceiver.CallBack() {

                @Override
                public void onStopped() {
                    // Finds the first row whose orid equals the current item's and clears its
                    // button; rows with no resource or no orid are skipped, and only the first
                    // match changes.
                    AudioBean audio = TingRetriever.getInstance(
                            getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info == null || info.getOrid() == null) {
                                continue;
                            }
                            if (info.getOrid().equals(audio.getOrid())) {
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(false);
                                }
                                return;
                            }
                        }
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
                    // Same lookup as onStopped, but marks the matched row as playing.
                    AudioBean audio = TingRetriever.getInstance(
                            getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info == null || info.getOrid() == null) {
                                continue;
                            }
                            if (info.getOrid().equals(audio.getOrid())) {
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(true);
                                }
                                return;
                            }
                        }
                    }

                }

                @Override
                public void onPause() {
                    // Pause and completion both clear the matched row, as onStopped does.
                    AudioBean audio = TingRetriever.getInstance(
                            getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info == null || info.getOrid() == null) {
                                continue;
                            }
                            if (info.getOrid().equals(audio.getOrid())) {
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(false);
                                }
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onCompletion() {
                    AudioBean audio = TingRetriever.getInstance(
                            getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info == null || info.getOrid() == null) {
                                continue;
                            }
                            if (info.getOrid().equals(audio.getOrid())) {
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(false);
                                }
                                return;
                            }
                        }
                    }
                }
            });
        }
        playerStateReceiver.register(getContext());

        cdRetrieverReceiver = new TingRetrieverReceiver(
                new TingRetrieverReceiver.CallBack() {

                    @Override
                    public void onSelectedChange() {
                        // Unlike the player state callbacks, this updates every row: the row
                        // matching the current item's orid is selected and all others are cleared.
                        AudioBean audio = TingRetriever.getInstance(
                                getContext()).getCurrentItem();
                        // Runs only when holders and resInfos have the same length, so
                        // holders.get(i) always exists for each resource index.
                        if (resInfos != null && audio != null && holders != null && holders.size() == resInfos.size()) {
                            for (int i = 0; i < resInfos.size(); i++) {
                                XBResourceInfo info = resInfos.get(i);
                                if (info != null && info.getOrid() != null && info.getOrid().equals(audio.getOrid())) {
                                    holders.get(i).play.setSelected(true);
                                } else {
                                    holders.get(i).play.setSelected(false);
                                }
                            }
                        }
                    }
                });
        cdRetrieverReceiver.register(getContext());
    }

    @Override
    public void onClick(View v) {
        // Only the entry icon is routed here; row clicks go to the holders.
        switch (v.getId()) {
            case VIEW_ID_ENTER:
                // Rows that have not finished loading are asked to load again. Playback opens the
                // player at the first item only once every non-null resource reports isInit.
                boolean allInited = true;
                for (XBResourceInfo info : resInfos) {
                    if (info != null && !info.isInit) {
                        info.loadInfo();
                        allInited = false;
                    }
                }
                if (allInited) {
                    // Index 0 is never shifted in playAudio, since no entry lies before it, so
                    // playback starts at the album's first item, which is the first non-null
                    // resource.
                    playAudio(true, 0);
                } else {
                    Toast.makeText(getContext(), "正在加载数据，请稍后再试···", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
