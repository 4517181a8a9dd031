/*
 * Scrolling Android view that draws all lyric sentences inside one tall inner text view. It
 * highlights the sentence for the current MediaPlayer position and scrolls so that sentence sits
 * near mid-height. setLyric binds a Lyric and shares its sentence list; startSync starts a handler
 * loop that polls the player, and pauseSync and stopSync end that loop. In sync mode the text
 * begins half a view-height down, so the first line can reach the centre. Otherwise lines are
 * measured first and then drawn vertically centred if they fit. Touching the view suspends
 * auto-scroll until some time after release.
 */
package com.lorvobex.ting.lyric;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvobex.common.Manager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LyricView extends ScrollView {
    public LyricTextView textView;
    /**
     * Timer from the most recent release; only this one is cancelled on the next press.
     */
    Timer timer;
    private Lyric mLyric;
    /**
     * The very list object of mLyric, so init and clear on the Lyric change what is drawn without
     * calling setLyric again.
     */
    private List<Sentence> Sentencelist;
    private MediaPlayer mp;
    private LinearLayout ll;
    private boolean inUserScroll = false;

    public float mTouchHistoryY;

    /**
     * Delay in milliseconds between lifting the finger and auto-scroll resuming.
     */
    public int userForce = 2000;

    /**
     * running:是否正在使用<br/>
     */
    public boolean running = false;

    public LyricView(Activity act) {
        // The ScrollView gets the application context, but initView still gets the activity, so
        // the text view can size itself from the activity's UI scale.
        super(act.getApplicationContext());
        initView(act);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化视图
     */
    public void initView(Context context) {
        // Null when the context is not an Activity; that null is then passed on to the Manager
        // scale lookups.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        ll = new LinearLayout(context);
        // The wrap-content layout takes its height from the text view, whose height onDraw sets
        // explicitly, so the scroll range follows the lyric length.
        ll.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        textView = new LyricTextView(activity == null ? context : activity);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.WRAP_CONTENT));
        ll.addView(textView);
        addView(ll);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A press cancels any pending resume, so an earlier release cannot clear inUserScroll in
        // the middle of a new drag.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (timer != null) {
                timer.cancel();
            }
            inUserScroll = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Auto-scroll resumes userForce ms (2000 by default) after the finger lifts or the
            // gesture is cancelled. The flag is cleared on the Timer's own thread.
            final Timer t = new Timer();
            // Only the newest timer is kept, so the next press can cancel it.
            timer = t;
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    inUserScroll = false;
                    // Cancelling after the single run ends the Timer's background thread.
                    t.cancel();
                }
            }, userForce);
        }
        // Scrolling itself is still done by ScrollView; this method only adds the pause of
        // auto-scroll.
        return super.onTouchEvent(ev);
    }

    /**
     * 设置歌词
     */
    public void setLyric(Lyric mLyric) {
        this.mLyric = mLyric;
        Sentencelist = mLyric.list;
        // -1 highlights no row until the first position update.
        textView.index = -1;
        if (mLyric.isSync) {
            // Uses the player stored by an earlier startSync; before any such call it is null and
            // nothing starts.
            startSync(mp);
        }
    }

    /**
     * Sets an estimated height before drawing, which onDraw later corrects. For example, 10
     * sentences, lineHeight 85, view height 800, padding 18 and text size 43 give 850+400+18+43 =
     * 1311 in sync mode and 850+36+43 = 929 otherwise.
     */
    public void onLyricChange() {
        if (Sentencelist != null && mLyric != null) {
            if (mLyric.isSync) {
                textView.setHeight(Sentencelist.size() * textView.lineHeight
                        + getHeight() / 2 + textView.paddingTopBottom
                        + (int) textView.currentTextSize);
            } else {
                textView.setHeight(Sentencelist.size() * textView.lineHeight
                        + textView.paddingTopBottom * 2
                        + (int) textView.currentTextSize);
            }

        }
    }

    /**
     * 开始同步
     */
    public void startSync(MediaPlayer mp) {
        // Pending messages are removed first, so repeated calls never run two loops at once.
        mHandler.removeMessages(0);
        // A null player leaves the stored player and running unchanged.
        if (mp != null) {
            this.mp = mp;
            if (mLyric != null && mLyric.isSync) {
                running = true;
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 停止更新歌词
     */
    public void stopSync() {
        mHandler.removeMessages(0);
        running = false;
        textView.index = -1;
        // Only sync mode returns to the top, because only there does the position follow playback.
        if (mLyric != null && mLyric.isSync) {
            scrollTo(0, 0);
            textView.postInvalidate();
        }
    }

    /**
     * 暂停同步
     */
    public void pauseSync() {
        // Unlike stopSync, this keeps the index and scroll position, so the highlighted line stays
        // in place.
        running = false;
        mHandler.removeMessages(0);
    }

    public class LyricTextView extends TextView {
        private Paint NotCurrentPaint, CurrentPaint;
        /**
         * Colours, typefaces and sizes are applied to the paints on every draw, so after changing
         * them only a redraw is needed.
         */
        public int notCurrentPaintColor = Color.WHITE, currentPaintColor = Color.GREEN;
        public Typeface textTypeface = Typeface.SERIF,
                currentTexttypeface = Typeface.SERIF;
        public float lrcTextSize, currentTextSize;
        public int brackgroundcolor = Color.TRANSPARENT;

        /**
         * Index of the highlighted sentence; any value that matches no row, such as -1, highlights
         * nothing.
         */
        public int index = -1;// 歌词列表下标
        public int lineHeight;
        public int paddingTopBottom;

        public LyricTextView(Context context) {
            super(context);
            Activity activity = context instanceof Activity ? (Activity) context : null;
            // Sizes are in pixels scaled by the Manager factors, e.g. a scale of 1.5 gives text
            // size 64.5 and lineHeight 127. The other two constructors leave sizes, lineHeight and
            // padding at 0.
            float xscale = Manager.getUiScaleX(activity);
            lrcTextSize = 43 * xscale;
            currentTextSize = 43 * xscale;
            lineHeight = (int) (85 * xscale);
            paddingTopBottom = (int) (18f * Manager.getUiScale(activity));
            init();
        }

        public LyricTextView(Context context, AttributeSet attr, int i) {
            super(context, attr, i);
            init();
        }

        public LyricTextView(Context context, AttributeSet attr) {
            super(context, attr);
            init();
        }

        /**
         * 初始化
         */
        private void init() {
            setFocusable(true);
            NotCurrentPaint = new Paint();
            NotCurrentPaint.setAntiAlias(true);
            // With centre alignment, x = width / 2 places each line's middle at the view's
            // horizontal centre.
            NotCurrentPaint.setTextAlign(Paint.Align.CENTER);

            CurrentPaint = new Paint();
            CurrentPaint.setAntiAlias(true);
            CurrentPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(brackgroundcolor);
            if (Sentencelist == null || mLyric == null) {
                return;
            }
            NotCurrentPaint.setColor(notCurrentPaintColor);
            CurrentPaint.setColor(currentPaintColor);

            NotCurrentPaint.setTextSize(lrcTextSize);
            NotCurrentPaint.setTypeface(textTypeface);

            CurrentPaint.setTextSize(currentTextSize);
            CurrentPaint.setTypeface(currentTexttypeface);
            int tempY;
            if (mLyric.isSync) {
                // The first baseline sits half a view-height plus one text size down, e.g. 800 / 2
                // + 43 = 443.
                tempY = (int) (LyricView.this.getHeight() / 2 + currentTextSize);
                for (int i = 0; i < Sentencelist.size(); i++) {
                    Sentence sentence = Sentencelist.get(i);
                    String content = sentence.getContent();
                    if (content == null)
                        content = "";
                    int lineNum = 1;
                    Paint pp = i == index ? CurrentPaint : NotCurrentPaint;
                    int len = content.length();

                    if (len > 0) {
                        float width = pp.measureText(content);
                        // A line is wrapped only when it is wider than the width from the last
                        // size change, which is 0 before layout.
                        if (width > this.width) {
                            // 按宽度折行绘制
                            float widths[] = new float[len];
                            pp.getTextWidths(content, widths);
                            float tempLen = 0;
                            int offset = 0;
                            // Greedy wrap: character widths are summed, and when the sum exceeds
                            // the width, characters offset..c-1 are drawn and a new line starts at
                            // c. For example, width 300 and five characters of 100 draw 0..2 at c
                            // = 3, then 3..4 after the loop.
                            for (int c = 0; c < len; c++) {
                                float wc = widths[c];
                                tempLen += wc;
                                if (tempLen > this.width) {
                                    canvas.drawText(
                                            content.substring(offset, c),
                                            this.width / 2, tempY, pp);
                                    tempY += lineHeight;
                                    offset = c;
                                    tempLen = wc;
                                }
                            }
                            // Draws what remains after the last break, which also covers wrapped
                            // text with a short tail.
                            if (offset < len) {
                                canvas.drawText(
                                        content.substring(offset, len),
                                        this.width / 2, tempY, pp);
                                tempY += lineHeight;
                            }
                            if (lineNum > 1)
                                setHeight(getHeight() + lineHeight * 0);
                        } else {
                            canvas.drawText(content, this.width / 2, tempY, pp);
                            tempY += lineHeight;
                        }
                    } else {
                        // An empty sentence advances only by the text size, e.g. 43 instead of a
                        // lineHeight of 85, leaving a smaller gap.
                        tempY += (int) (i == index ? currentTextSize : lrcTextSize);
                    }
                    // tempY is already past the current sentence, so the scroll goes back half the
                    // view and an integer amount, e.g. 85 * 1 / 2 * 3 = 126. With tempY 1500 and
                    // height 800 that gives 1500 - 400 - 126 = 974.
                    if (i == index) {
                        if (!inUserScroll)
                            LyricView.this.scrollTo(0, tempY - LyricView.this.getHeight() / 2
                                    - lineHeight * lineNum / 2 * 3);
                    }
                }
                // Skipping setHeight when the height is unchanged avoids asking for a new layout
                // and redraw on every frame.
                if (paddingTopBottom + tempY == getHeight())
                    return;
                setHeight(paddingTopBottom + tempY);
            } else {
                // 先计算总高度，再居中绘制
                tempY = (int) (paddingTopBottom + currentTextSize);
                for (int i = 0; i < Sentencelist.size(); i++) {
                    Sentence sentence = Sentencelist.get(i);
                    String content = sentence.getContent();
                    if (content == null)
                        content = "";
                    int lineNum = 1;
                    Paint pp = i == index ? CurrentPaint : NotCurrentPaint;
                    int len = content.length();

                    if (len > 0) {
                        float width = pp.measureText(content);
                        if (width > this.width) {
                            float widths[] = new float[len];
                            pp.getTextWidths(content, widths);
                            float tempLen = 0;
                            int offset = 0;
                            for (int c = 0; c < len; c++) {
                                float wc = widths[c];
                                tempLen += wc;
                                if (tempLen > this.width) {
                                    tempY += lineHeight;
                                    offset = c;
                                    tempLen = wc;
                                }
                            }
                            if (offset < len) {
                                tempY += lineHeight;
                            }
                            if (lineNum > 1)
                                setHeight(getHeight() + lineHeight * 0);
                        } else {
                            tempY += lineHeight;
                        }
                    } else {
                        tempY += (int) (i == index ? currentTextSize : lrcTextSize);
                    }
                    // Scrolls using the measured coordinates; the drawing pass scrolls again with
                    // the centred ones.
                    if (i == index) {
                        if (!inUserScroll)
                            LyricView.this.scrollTo(0, tempY - LyricView.this.getHeight() / 2
                                    - lineHeight * lineNum / 2 * 3);
                    }
                }
                // If the lines fit, the height is raised to the view height and drawing starts
                // lower to centre them. For example, 5 lines of 85 from 61 end at 486, so 504 <
                // 800 and the start becomes (800 - 504) / 2 + 18 + 43 = 209.
                if (paddingTopBottom + tempY < LyricView.this.getHeight()) {
                    setHeight(LyricView.this.getHeight());
                    tempY = (int) ((LyricView.this.getHeight() - (paddingTopBottom + tempY)) / 2
                            + paddingTopBottom + currentTextSize);
                } else {
                    setHeight(paddingTopBottom + tempY);
                    tempY = (int) (paddingTopBottom + currentTextSize);
                }
                // The drawing pass repeats the measuring loop's wrap rule, now calling drawText
                // from the chosen start.
                for (int i = 0; i < Sentencelist.size(); i++) {
                    Sentence sentence = Sentencelist.get(i);
                    String content = sentence.getContent();
                    if (content == null)
                        content = "";
                    int lineNum = 1;
                    Paint pp = i == index ? CurrentPaint : NotCurrentPaint;
                    int len = content.length();

                    if (len > 0) {
                        float width = pp.measureText(content);
                        if (width > this.width) {
                            float widths[] = new float[len];
                            pp.getTextWidths(content, widths);
                            float tempLen = 0;
                            int offset = 0;
                            for (int c = 0; c < len; c++) {
                                float wc = widths[c];
                                tempLen += wc;
                                if (tempLen > this.width) {
                                    canvas.drawText(
                                            content.substring(offset, c),
                                            this.width / 2, tempY, pp);
                                    tempY += lineHeight;
                                    offset = c;
                                    tempLen = wc;
                                }
                            }
                            if (offset < len) {
                                canvas.drawText(
                                        content.substring(offset, len),
                                        this.width / 2, tempY, pp);
                                tempY += lineHeight;
                            }
                            if (lineNum > 1)
                                setHeight(getHeight() + lineHeight * 0);
                        } else {
                            canvas.drawText(content, this.width / 2,
                                    tempY, pp);
                            tempY += lineHeight;
                        }
                    } else {
                        tempY += (int) (i == index ? currentTextSize : lrcTextSize);
                    }
                    if (i == index) {
                        if (!inUserScroll)
                            LyricView.this.scrollTo(0, tempY - LyricView.this.getHeight() / 2
                                    - lineHeight * lineNum / 2 * 3);
                    }
                }
            }
        }

        /**
         * Used both as the wrap limit and to find the centre x.
         */
        private float width;

        @Override
        protected void onSizeChanged(int w, int h, int ow, int oh) {
            super.onSizeChanged(w, h, ow, oh);
            this.width = w;
        }

        /**
         * 更新歌词
         *
         * @param mCurrentTime 当前播放位置
         */
        public void updateView(long mCurrentTime) {
            if (mLyric == null) {
                return;
            }
            int nowSentenceIndex = mLyric.getNowSentenceIndex(mCurrentTime);
            // A redraw happens only when the sentence changes, not on every 200 ms poll.
            if (this.index != nowSentenceIndex) {
                this.index = nowSentenceIndex;
                invalidate();
            }
        }
    }

    /**
     * Holds a weak reference to the LyricView and keeps the lyric in sync with playback.
     */
    private static class UIHandler extends Handler {
        WeakReference<LyricView> ref;

        /**
         * Handler's no-argument constructor binds to the looper of the thread that builds the
         * view, so messages run on that thread.
         */
        public UIHandler(LyricView view) {
            ref = new WeakReference<LyricView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LyricView view = ref.get();
            // No message is reposted here, so a collected view or a missing lyric ends the loop.
            if (view == null || view.mLyric == null) {
                return;
            }
            if (view.mLyric.isSync && view.running) {
                try {
                    // Position is read only while playing, but the message is re-posted either
                    // way (every 200 ms), so the loop runs until running or isSync turns false.
                    if (view.mp != null && view.mp.isPlaying()) {
                        view.textView.updateView(view.mp.getCurrentPosition());
                    }
                    // Because the repost sits inside the try, an IllegalStateException from the
                    // player call is swallowed and also ends the loop.
                    sendEmptyMessageDelayed(0, 200);
                } catch (IllegalStateException e) {
                }
            } else {
                // Outside sync mode it redraws once and does not repost.
                view.textView.invalidate();
            }
        }
    }

    /**
     * The UI handler.
     */
    UIHandler mHandler = new UIHandler(this);

}
