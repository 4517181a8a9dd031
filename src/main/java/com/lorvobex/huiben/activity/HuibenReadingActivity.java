/*
 * Shows a picture book as a pager of full-screen images kept in step with its narration, which
 * HuibenPlayService plays in response to intents sent with startService. The page list and the
 * times list each get one blank entry at both ends, so real page i starts at times[i]. Selecting
 * an end page bounces back, and reaching the trailing one marks the book complete. Page changes
 * seek the audio, DelayHandler ticks at each page boundary during playback to turn pages to match
 * it, and a state receiver starts and stops those ticks.
 */
package com.lorvobex.huiben.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ShareData;
import com.lorvobex.huiben.adapter.ViewPagerAdapter;
import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.huiben.playitem.HuibenPlayService;
import com.lorvobex.huiben.receiver.HuibenServiceStateReceiver;
import com.lorvobex.huiben.ui.HuibenReadingCtrlUI;
import com.lorvobex.huiben.view.ViewPagerModify;
import com.lorvobex.migu.R;
import com.lorvobex.migu.util.MiguToast;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.SNSShareActivity;
import com.lorvobex.park.helper.MultIntelStudyLogHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HuibenReadingActivity extends BaseActivity {

    public final static String INTENT_BEAN = "com.lorvobex.huiben.activity.HuibenReadingActivity.INTENT_BEAN";

    private HuibenBean huiben;
    private ViewPagerModify pager;
    private ViewPagerAdapter adapter;
    private HuibenReadingCtrlUI ctrlUI;
    /**
     * Last page the audio was synced to; -1 until the first sync, so the first real page selected
     * always triggers a seek check.
     */
    private int mCur = -1;


    /**
     * Start time of each pager position in the audio's millisecond units, padded with 0 at both
     * ends. For example, offsets [0, 5000, 12000] give [0, 0, 5000, 12000, 0].
     */
    private ArrayList<Integer> times;
    /**
     * Pager views: a blank black page, one view per image, then a second blank page; with three
     * images the size is 5 and the real pages are 1 to 3.
     */
    private ArrayList<ImageView> pageViews;

    private HuibenServiceStateReceiver stateReceiver = new HuibenServiceStateReceiver(new HuibenServiceStateReceiver.CallBack() {

        @Override
        public void onStateChange(HuibenPlayService.State state) {
            // When playback starts, any pending tick is dropped and one runs at once, so the pager
            // syncs immediately and exactly one tick chain stays alive.
            if (state == HuibenPlayService.State.Playing) {
                delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
                delayHandler.sendEmptyMessage(DelayHandler.WHAT_DELAY);
            } else if (state == HuibenPlayService.State.Paused) {
                // Pausing, stopping or completion cancel the tick chain so pages stop turning on
                // their own.
                delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
            } else if (state == HuibenPlayService.State.Stopped || state == HuibenPlayService.State.Completion) {
                delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
            }
            ctrlUI.refreshInfo();

        }
    });

    private HuibenReadingCtrlUI.Callback ctrlCallback = new HuibenReadingCtrlUI.Callback() {

        @Override
        public boolean prevPicture() {
            MobclickAgent.onEvent(HuibenReadingActivity.this, "clickHBookPlayPageUp");
            // The target is the previous index, and it is applied only if it is still above the
            // leading blank page 0. The return value reports whether a further previous page
            // exists: from page 2 it moves to 1 and returns false.
            int cur = pager.getCurrentItem();
            cur--;
            if (cur > 0) {
                pager.setCurrentItem(cur, true);
            } else
                MiguToast.showToast(HuibenReadingActivity.this, "已经是第一页了");
            return hasPrev(cur);
        }

        @Override
        public boolean playOrPause() {
            MobclickAgent.onEvent(HuibenReadingActivity.this, "clickHBookPlayPlay");
            boolean isPlaying = false;
            Intent mIntent;
            // A null instance means no service is running, so the URL is sent with ACTION_PLAYURL.
            // A service that exists but is not playing gets PLAY with the URL, and a playing one
            // gets PAUSE. The result is true when a play request was sent.
            HuibenPlayService service = HuibenPlayService.instance;

            if (service == null) {
                isPlaying = true;
                mIntent = new Intent("com.lorvobex.migu.huibenservice.action.ACTION_PLAYURL");
                mIntent.putExtra("url", huiben.getAudioUrl());
            } else if (service.getmState() != HuibenPlayService.State.Playing) {
                isPlaying = true;
                mIntent = new Intent("com.lorvobex.migu.huibenservice.action.PLAY");
                mIntent.putExtra("url", huiben.getAudioUrl());
            } else
                mIntent = new Intent("com.lorvobex.migu.huibenservice.action.PAUSE");
            mIntent.setPackage(getPackageName());
            startService(mIntent);

            return isPlaying;
        }

        @Override
        public boolean nextPicture() {
            MobclickAgent.onEvent(HuibenReadingActivity.this, "clickHBookPlayPageDown");
            // With five views, page 3 is the last real page, so next becomes 4, fails 4 < 4 and
            // shows the last-page toast instead of moving onto the trailing blank.
            int cur = pager.getCurrentItem() + 1;
            if (cur < pageViews.size() - 1)
                pager.setCurrentItem(cur, true);
            else
                MiguToast.showToast(HuibenReadingActivity.this, "已经是最后一页了");
            return hasNext(cur);
        }

        @Override
        public boolean isPlaying() {
            HuibenPlayService service = HuibenPlayService.instance;
            return service != null && service.getmState() == HuibenPlayService.State.Playing;
        }

        @Override
        public boolean isLastPicture() {
            int cur = pager.getCurrentItem();
            return !hasNext(cur);
        }

        @Override
        public boolean isFirstPicture() {
            int cur = pager.getCurrentItem();
            return !hasPrev(cur);
        }

        @Override
        public boolean back() {
            finishAct();
            return false;
        }

        @Override
        public void showToast(String s) {
            // The toast is posted through the handler instead of being shown directly, so it is
            // displayed from the handler's thread.
            delayHandler.obtainMessage(DelayHandler.WHAT_SHOWTOAST, s).sendToTarget();
        }

        @Override
        public void share() {
            MobclickAgent.onEvent(HuibenReadingActivity.this, "clickHBookPlayShare");
            // The share text is the book name with a fixed suffix, then a newline and the brief.
            StringBuilder content = new StringBuilder(huiben.getName());
            content.append("(精品绘本)");
            content.append("\n");
            content.append(huiben.getBrief());
            ShareData data = new ShareData(
                    huiben.getResType(),
                    huiben.getOrid(),
                    huiben.getName(),
                    content.toString(),
                    huiben.getThumbUrl(false)
                    );
            SNSShareActivity.share(HuibenReadingActivity.this, data, null);
        }
    };
    private ViewPagerModify.OnPageChangeListener pageChangeListener = new ViewPagerModify.OnPageChangeListener() {

        @Override
        public void onPageSelected(int cur) {
            // Positions 0 and size-1 are the blank pads. Any other position is a real page whose
            // audio must be synced.
            if (cur != pageViews.size() - 1 && cur != 0) {
                cur = pager.getCurrentItem();
                HuibenPlayService service = HuibenPlayService.instance;
                if (service != null && service.getmPlayer() != null) {

                    if (cur != mCur) {
                        mCur = cur;
                        // Start time of the selected page; times[cur] lines up with pager position
                        // cur because of the matching pads.
                        int time = times.get(cur);
                        int audioCtime = 0;
                        try {
                            audioCtime = service.getmPlayer().getCurrentPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int nextTime = -1;
                        // The next page's start is used as an upper bound only when it is a real
                        // offset. With times [0, 0, 5000, 12000, 0], page 2 gets 12000, but page 3
                        // would read the trailing pad 0 and is left unbounded.
                        if (cur + 1 < times.size() - 1)
                            nextTime = times.get(cur + 1);
                        // The audio seeks only if it lies outside the selected page's span. On
                        // page 2 with audio at 3000 it jumps to 5000, while audio at 7000 is left
                        // alone.
                        if (audioCtime < time || (nextTime != -1 && audioCtime > nextTime))
                            service.getmPlayer().seekTo(time);
                        // Playback resumes after each manual page change, even if it was paused.
                        Intent mIntent = new Intent("com.lorvobex.migu.huibenservice.action.PLAY");
                        mIntent.setPackage(getPackageName());
                        startService(mIntent);
                    }
                }else{
                    // If no player exists yet, playback starts from the URL with a seek extra set
                    // to the selected page's start time.
                    Intent mIntent = new Intent("com.lorvobex.migu.huibenservice.action.ACTION_PLAYURL");
                    mIntent.putExtra("url",huiben.getAudioUrl());
                    mIntent.putExtra("seek",times.get(cur));
                    mIntent.setPackage(getPackageName());
                    startService(mIntent);
                    MiguToast.showToast(HuibenReadingActivity.this,"请稍等···");
                }

                // The tick chain is restarted so automatic page turns follow the new audio
                // position.
                delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
                delayHandler.sendEmptyMessage(DelayHandler.WHAT_DELAY);  //刷新界面

            } else if (cur == 0) {
                pager.setCurrentItem(cur + 1);
                MiguToast.showToast(HuibenReadingActivity.this, "已经是第一页了");
            } else {
                // Reaching the trailing blank counts as finishing the book for the study log, then
                // the pager returns to the last real page.
                multIntelStudyIsComplete = true;
                pager.setCurrentItem(cur - 1);
                MiguToast.showToast(HuibenReadingActivity.this, "已经是最后一页了");
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };

    /**
     * Declared after the anonymous callbacks that use it; they read the field only when called, by
     * which time it is set.
     */
    private DelayHandler delayHandler = new DelayHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(INTENT_BEAN)) {
            huiben = (HuibenBean) bundle.getSerializable(INTENT_BEAN);
        } else {
            // Without a book bean there is nothing to show. super.onCreate is still called before
            // finish because an activity must call it.
            Toast.makeText(getApplicationContext(), "资源加载失败，播放窗口已关闭！", Toast.LENGTH_SHORT).show();
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Context ctx = getApplicationContext();

        RelativeLayout mainLayout = new RelativeLayout(ctx);
        setContentView(mainLayout);

        View.OnClickListener clickListsner = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ctrlUI.changeVisible();
            }
        };

        // 播放信息 开始
        times = new ArrayList<Integer>();
        // The leading 0 pairs with the blank page 0; the trailing 0 pairs with the last blank page
        // and is never treated as a page start.
        times.add(0);
        times.addAll(huiben.getOffsets());
        times.add(0);
        pageViews = new ArrayList<ImageView>();
        ImageView view;

        // Leading blank page; like every page, a click toggles the control overlay.
        view = new ImageView(ctx);
        view.setOnClickListener(clickListsner);
        view.setBackgroundColor(Color.BLACK);
        pageViews.add(view);

        for (String uri : huiben.getImgs()) {
            view = new ImageView(ctx);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setBackgroundColor(Color.BLACK);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // Each image view carries its URI under a view tag instead of a loaded image.
            view.setTag(R.id.huiben_imgview_data_tag, uri);
            view.setOnClickListener(clickListsner);
            pageViews.add(view);
        }
        adapter = new ViewPagerAdapter(pageViews);

        // The trailing blank page is added after the adapter is built from the same list object.
        view = new ImageView(ctx);
        view.setBackgroundColor(Color.BLACK);
        view.setOnClickListener(clickListsner);
        pageViews.add(view);

        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pager = new ViewPagerModify(getApplicationContext());
        pager.setLayoutParams(pParams);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);

        mainLayout.addView(pager);

        ctrlUI = new HuibenReadingCtrlUI(ctx, ctrlCallback, Manager.getUiScale(this));
        ctrlUI.setLayoutParams(pParams);

        mainLayout.addView(ctrlUI);
        ctrlUI.show(huiben);

        // The receiver is registered before the first page is selected, so state changes from the
        // resulting play requests are seen.
        stateReceiver.register(this);
        // The pager opens on index 1, the first real page, skipping the leading blank.
        pager.setCurrentItem(1);
        super.onCreate(savedInstanceState);
        startMultIntelStudyLog();
    }

    /**
     * True when cur is after the first real page, index 1.
     */
    private boolean hasPrev(int cur) {
        return cur > 1;
    }

    /**
     * True when cur is before the last real page, index size-2.
     */
    private boolean hasNext(int cur) {
        return cur < pageViews.size() - 2;
    }

    /**
     * Stops the audio service before closing so narration does not outlive the reader.
     */
    private void finishAct() {
        Intent mIntent = new Intent("com.lorvobex.migu.huibenservice.action.STOP");
        mIntent.setPackage(getPackageName());
        startService(mIntent);
        finish();
    }

    /**
     * Milliseconds until the next page boundary after cpTime, plus 100 so the next tick lands just
     * past it and mumerationCur picks the new page. With times [0, 0, 5000, 12000, 0] and cpTime
     * 6000 it returns 6100; past the last boundary it returns -1, which ends the tick chain.
     */
    public int getDelay(int cpTime) {
        for (int time : times) {
            if (cpTime < time) {
                return time - cpTime + 100;
            }
        }
        return -1;
    }

    /**
     * Maps an audio position to a pager index: the index just before the first start time greater
     * than curtime. For 6000 the first greater start is 12000 at index 3, so it returns 2.
     */
    public int mumerationCur(int curtime) {
        int len = times.size();
        for (int i = 0; i < len; i++)
            if (times.get(i) > curtime)
                return i - 1;
        // No start time exceeds curtime, so the position is within the last real page, index
        // size-2. For 13000 with five entries this gives 3.
        return times.size() - 2;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, stops the audio and submits the study log with the time spent.
        stateReceiver.unRegister(this);
        Intent mIntent = new Intent("com.lorvobex.migu.huibenservice.action.STOP");
        mIntent.setPackage(getPackageName());
        startService(mIntent);
        submitMultIntelStudyLog();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // The orientation stored in the book is reapplied on each resume, but only when it differs
        // from the current request.
        if (getRequestedOrientation() != huiben.getOrientation())
            setRequestedOrientation(huiben.getOrientation());
        super.onResume();
        // Each resume sends a play request with the book's audio URL.
        Intent mIntent = new Intent("com.lorvobex.migu.huibenservice.action.PLAY");
        mIntent.putExtra("url", huiben.getAudioUrl());
        mIntent.setPackage(getPackageName());
        startService(mIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getTongjiPageName() {
        return "绘本-绘本阅读";
    }

    private static class DelayHandler extends Handler {

        protected static final int WHAT_SHOWTOAST = 0;
        protected static final int WHAT_DELAY = 1;

        /**
         * A weak reference lets a destroyed reader be collected even while a delayed tick is still
         * queued.
         */
        private WeakReference<HuibenReadingActivity> ref;

        public DelayHandler(HuibenReadingActivity act) {
            ref = new WeakReference<HuibenReadingActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            HuibenReadingActivity act = ref.get();
            // Once the activity has been collected, queued messages are dropped.
            if (act == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case WHAT_DELAY:
                    HuibenPlayService service = HuibenPlayService.instance;
                    if (service != null && service.getmPlayer() != null) {
                        // Ticks only act while the service reports Playing. A tick in any other
                        // state does not reschedule, which ends the chain.
                        if (service.getmState() == HuibenPlayService.State.Playing) {
                            int curtime = service.getmPlayer().getCurrentPosition();
                            int cur = act.mumerationCur(curtime);
                            // The pager moves only when the audio has crossed into another page,
                            // to avoid repeated selections on the same page.
                            if (cur != act.pager.getCurrentItem()) {
                                act.pager.setCurrentItem(cur, true);
                                act.ctrlUI.refreshInfo();
                            }
                            // The next tick is scheduled for the next boundary; a result of -1
                            // after the last boundary stops scheduling.
                            int delaytime = act.getDelay(curtime);
                            if (delaytime > 0)
                                act.delayHandler.sendEmptyMessageDelayed(DelayHandler.WHAT_DELAY, delaytime);
                        }
                    }
                    break;
                case WHAT_SHOWTOAST:
                    // The toast text arrives as the message object; a missing or non-String object
                    // is ignored.
                    if (msg.obj != null && msg.obj instanceof String)
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Study-log state: set when the reader is created and cleared after one submission.
     */
    private String multIntelStudyResId;
    private long multIntelStudyStartTime;
    private int multIntelStudyResType = -1;
    /**
     * Set only when the user reaches the trailing blank page.
     */
    private boolean multIntelStudyIsComplete = false;

    private void startMultIntelStudyLog() {
        multIntelStudyResId = huiben.getOrid();
        multIntelStudyResType = huiben.getResType();
        multIntelStudyStartTime = System.currentTimeMillis();
    }

    private void submitMultIntelStudyLog() {
        if (multIntelStudyResId != null) {
            // The elapsed milliseconds since start are cast to int and sent with the completion
            // flag.
            MultIntelStudyLogHelper.submitLog(multIntelStudyResType, multIntelStudyResId, (int) (System.currentTimeMillis() - multIntelStudyStartTime), multIntelStudyIsComplete);
            // Clearing the id makes any later submit call do nothing, so the session is logged
            // once.
            multIntelStudyResId = null;
            multIntelStudyStartTime = 0;
            multIntelStudyResType = -1;
        }
    }
}
