/*
 * Keeps one shared playlist cursor over a loaded audio album: the selected index, the repeat mode,
 * and an open study-time log for the selected item. Callers get the shared object with
 * getInstance(Context), load an album with prepare(AudioAlbum) or setmItems, then move the cursor
 * with getNextIndex, getPrevIndex, getSelectItem or getRandomItem. getSelectItem, getRandomItem
 * and prepare() run onSelectChange, which broadcasts the new index and closes the previous item's
 * log before opening one for the new item. onServiceStop flushes any open log and clears the
 * singleton, so the next getInstance(Context) builds a fresh object.
 */
package com.lorvobex.ting.play;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.helper.MultIntelStudyLogHelper;

import java.util.Random;

public class TingRetriever {
    /**
     * The values run from 0 so changeCycleType can step through them with modulo 3; getPrevIndex
     * and getNextIndex wrap around only in CYCLE_TYPE_LIST and treat the other two modes the same.
     */
    public static final int CYCLE_TYPE_LIST = 0;//列表循环
    public static final int CYCLE_TYPE_SINGLE = 1;//单曲循环
    public static final int CYCLE_TYPE_ORDER = 2;//顺序播放

    final String TAG = "CDRetriever";


    AudioAlbum album = null;
    public String albumId;//所加载的专辑id
    /**
     * -1 means nothing is selected yet, so the first getNextIndex after loading an album yields 0.
     */
    int currentIndex = -1;//当前选择下标
    /**
     * Set by onSelectChange to the index it last announced; reset to -1 together with
     * currentIndex.
     */
    int copyIndex = -1;

    private int cycleType = CYCLE_TYPE_LIST;
    /**
     * Starts as Retrieving and is set back to it by shutdown; nothing else in this class changes
     * it.
     */
    public MusicService.State mState;


    /**
     * Created lazily by getInstance(Context) and set back to null by shutdown.
     */
    private static TingRetriever instance = null;
    Random mRandom = new Random();
    private Context mContext = null;


    /**
     * These three fields describe the open study log: a non-null id means one is open, and the
     * start time in milliseconds gives its duration when it is submitted.
     */
    private int multIntelStudyResType;//多媒体智能化学习所用
    private String multIntelStudyResId;//多媒体智能化学习所用
    private long multIntelStudyStartTime;//多媒体智能化学习所用


    public TingRetriever(Context context) {
        mState = MusicService.State.Retrieving;

        this.mContext = context;
    }

    /**
     * Clears every field, the context and the static instance; it is called only from
     * onServiceStop, after the open log has been flushed.
     */
    private void shutdown() {
        this.album = null;
        this.currentIndex = -1;
        this.copyIndex = -1;
        this.cycleType = CYCLE_TYPE_LIST;
        this.albumId = null;
        this.mContext = null;
        this.mState = MusicService.State.Retrieving;

        instance = null;
    }

    /**
     * The context is used only when the instance is first created; later calls ignore the
     * argument.
     */
    public static TingRetriever getInstance(Context context) {
        if (instance == null) {
            instance = new TingRetriever(context);
        }
        return instance;
    }

    public static TingRetriever getInstance() {
        return instance;
    }

    public void prepare(AudioAlbum album) {
        setmItems(album);
    }

    /**
     * Announces the current selection again without moving it.
     */
    public void prepare() {
        onSelectChange();
    }

    /**
     * A null album is ignored and the old one kept; a new album resets the index to -1 but sends
     * no broadcast.
     */
    public void setmItems(AudioAlbum album) {
        if (album == null) {
            return;
        }
        currentIndex = -1;
        this.album = album;
        this.albumId = album.getOrid();
    }

    public AudioAlbum getAlbum() {
        return album;
    }

    public boolean hasDate() {
        return album != null && album.getItems().size()>0;
    }

    /**
     * Any index from 0 to size-1 can be picked, including the current one; returns null and leaves
     * the state untouched when there is no album or it is empty.
     */
    public AudioBean getRandomItem() {

        AudioBean tmpInfo = null;

        if (album != null && album.getItems().size() > 0) {
            currentIndex = mRandom.nextInt(album.getItems().size());
            onSelectChange();
            tmpInfo = (AudioBean) album.getItems().get(currentIndex);
        }

        return tmpInfo;
    }

    public AudioBean getSelectItem(int index) {

        AudioBean tmpInfo = null;
        // The valid range is 0 to size-1; an out-of-range index returns null with no change and no
        // broadcast.
        if (album != null && index >= 0 && index <= (album.getItems().size() - 1)) {
            currentIndex = index;
            onSelectChange();
            tmpInfo = (AudioBean) album.getItems().get(currentIndex);

        }

        return tmpInfo;
    }

    /**
     * Clamps the stored index into range and writes it back. With 5 items and index -1 the result
     * is 0. With an empty list it shows a toast, sets the index to 0, then lowers it to
     * getCount()-1, so the result is -1.
     */
    public int getCurrentIndex() {

        if (album == null || album.getItems().size() <= 0) {
            nullList();
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex > (getCount() - 1)) {
            currentIndex = getCount() - 1;
        }
        return currentIndex;
    }

    /**
     * Decrements first and undoes the step on failure; it neither broadcasts nor logs. With 3
     * items at index 0, list mode wraps to 2, while the other modes put 0 back, show a toast and
     * return -1.
     */
    public int getPrevIndex() {
        currentIndex = currentIndex - 1;
        if (album == null || album.getItems().size() <= 0) {
            currentIndex = currentIndex + 1;
            nullList();
            return -1;
        }

        if (currentIndex < 0) {
            if (cycleType != CYCLE_TYPE_LIST) {
                currentIndex = currentIndex + 1;
                alreadyIsFrist();
                return -1;
            }
            currentIndex = album.getItems().size() - 1;
        }
        return currentIndex;
    }

    /**
     * With 3 items at index 2, list mode wraps to 0; the other modes put 2 back, show a toast and
     * return -1. After a fresh load the index goes from -1 to 0.
     */
    public int getNextIndex() {
        currentIndex = currentIndex + 1;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (album == null || album.getItems().size() <= 0) {
            currentIndex = currentIndex - 1;
            nullList();
            return -1;
        }

        if (currentIndex > album.getItems().size() - 1) {
            if (cycleType != CYCLE_TYPE_LIST) {
                currentIndex = currentIndex - 1;
                alreadyIsLast();
                return -1;
            }
            currentIndex = 0;
        }
        return currentIndex;
    }

    /**
     * A missing album or an index out of range, including -1, is caught and gives null.
     */
    public AudioBean getCurrentItem() {
        AudioBean tmpInfo = null;
        try {
            tmpInfo = (AudioBean) album.getItems().get(currentIndex);
        } catch (Exception e) {
        }
        return tmpInfo;
    }

    public int getCount() {
        return album == null ? 0 : album.getItems().size();
    }


    private void onSelectChange() {
        if (mContext == null) {
            // Falls back to the application context, needed when this object was built with a null
            // context.
            mContext = XbApplication.getMainContext();
        }

        try {
            //更新 copyIndex
            if (copyIndex != currentIndex) {
                copyIndex = currentIndex;
            }

            //发送选中项变更广播
            Intent actionIntent = new Intent("com.lorvobex.ting.play.cditem.action.change");
            // TingRetrieverReceiver listens for this action; the index travels only in the
            // "selected" extra.
            actionIntent.putExtra("selected", currentIndex);
            mContext.sendBroadcast(actionIntent);

            //多媒体智能化学习记录
            submitMultIntelStudyLog();

        } catch (Exception e) {
            // If the broadcast throws, the study log step below is skipped and no error reaches
            // the caller.
            e.printStackTrace();
        }

    }

    public int getCycleType() {
        return cycleType;
    }

    public int changeCycleType() {
        // For example, CYCLE_TYPE_ORDER (2) gives (2+1)%3 = 0, which is CYCLE_TYPE_LIST.
        cycleType = (cycleType + 1) % 3;
        return cycleType;
    }

    /**
     * Accepts any int: getCycleName returns null outside 0 to 2, and the next changeCycleType maps
     * the value back by modulo, so 4 becomes 2.
     */
    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
    }

    /**
     * Unlike shutdown, this keeps the context, the state, the singleton and any open study log.
     */
    public void reset() {
        album = null;
        albumId = null;
        currentIndex = -1;
        copyIndex = -1;

        cycleType = CYCLE_TYPE_LIST;
    }

    private void nullList() {
        if (mContext != null) {
            Toast.makeText(mContext, "播放列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void alreadyIsFrist() {
        if (mContext != null) {
            Toast.makeText(mContext, "已经是第一首", Toast.LENGTH_SHORT).show();
        }
    }

    private void alreadyIsLast() {
        if (mContext != null) {
            Toast.makeText(mContext, "已经是最后一首", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null for any value other than the three constants.
     */
    public static String getCycleName(int cycleType) {
        String s = null;
        switch (cycleType) {
            case CYCLE_TYPE_LIST:
                s = "列表循环";
                break;
            case CYCLE_TYPE_SINGLE:
                s = "单曲循环";
                break;
            case CYCLE_TYPE_ORDER:
                s = "顺序播放";
                break;
        }
        return s;
    }


    /**
     * Must run after currentIndex changes: the old log is submitted with its elapsed milliseconds
     * cast to int, then a new one opens for the item now selected. If there is no such item, the
     * fields stay cleared and no log is open.
     */
    private void submitMultIntelStudyLog() {
        if (multIntelStudyResId != null) {
            MultIntelStudyLogHelper.submitLog(multIntelStudyResType, multIntelStudyResId
                    , (int) (System.currentTimeMillis() - multIntelStudyStartTime), true);

            multIntelStudyResType = -1;
            multIntelStudyResId = null;
            multIntelStudyStartTime = 0;
        }

        AudioBean audio = getCurrentItem();
        if (audio != null) {
            multIntelStudyResType = audio.getResType();
            multIntelStudyResId = audio.getOrid();
            multIntelStudyStartTime = System.currentTimeMillis();
        }

    }


    /**
     * Does nothing when no instance exists. A log is submitted only if its start time is positive,
     * and shutdown then drops the singleton.
     */
    public static void onServiceStop() {

        TingRetriever tr = getInstance();
        if (tr != null) {

            if (tr.multIntelStudyResId != null && tr.multIntelStudyStartTime > 0) {
                MultIntelStudyLogHelper.submitLog(tr.multIntelStudyResType, tr.multIntelStudyResId
                        , (int) (System.currentTimeMillis() - tr.multIntelStudyStartTime), true);

                tr.multIntelStudyResType = -1;
                tr.multIntelStudyResId = null;
                tr.multIntelStudyStartTime = 0;
            }

            tr.shutdown();
        }

    }
}
