/*
 * Turns parsed lyric lines into a list of timed sentences and finds the sentence for a playback
 * time shifted by an adjustable offset. Each sentence ends one unit before the next one starts.
 * init and clear both rebuild or empty the list and then notify the listener. isSync records
 * whether the last sentence has a positive start time, which is false when no line carried any
 * time.
 */
package com.lorvobex.ting.lyric;

import cn.tallenix.yclrc.bean.LrcLine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Lyric implements Serializable {
    private static final long serialVersionUID = 7707430847636024688L;
    /**
     * Public and read directly by the view, which keeps a reference to this same list object.
     */
    public List<Sentence> list = new ArrayList<Sentence>();
    public boolean isSync = true;
    private onLyricChangeListener callBack;
    /**
     * Added to every lookup time, so a positive offset makes sentences show earlier.
     */
    private int offset;
    private boolean initDone = false;

    public Lyric(onLyricChangeListener callBack) {
        this.callBack = callBack;
    }

    /**
     * 调整时间
     */
    public void adjustTime(int time) {
        // Ignored when there is exactly one sentence; otherwise adjustments add up, e.g. +500 then
        // -200 gives an offset of 300.
        if (list.size() != 1)
            offset += time;
    }

    /**
     * 清空歌词
     */
    public void clear() {
        initDone = false;
        list.clear();
        isSync = true;
        callBack.onLyricChange();
    }

    /**
     * 初始化歌词
     */
    public void init(ArrayList<LrcLine> lines) {
        list.clear();
        boolean needSort = false;
        for (LrcLine line : lines) {
            ArrayList<Integer> times = line.getLineFromTimes();
            // Lines without times start at 0 and do not force a sort on their own.
            if (times == null || times.size() == 0) {
                list.add(new Sentence(line.getLineContent(), 0L));
                continue;
            }
            // A line with several times yields one sentence per time, so repeated lyrics appear at
            // each of their positions.
            needSort = true;
            for (int time : times) {
                list.add(new Sentence(line.getLineContent(), time));
            }
        }
        if (needSort) {
            Collections.sort(list, new Comparator<Sentence>() {
                @Override
                public int compare(Sentence o1, Sentence o2) {
                    // When times are equal, an empty sentence sorts before a non-empty one;
                    // otherwise the order is the time difference cast to int, e.g. 1000 vs 2500
                    // gives -1500.
                    if (o1.getFromTime() == o2.getFromTime()) {
                        if ("".equals(o1.getContent()) && "".equals(o2.getContent()))
                            return (int) (o1.getFromTime() - o2.getFromTime());
                        else if ("".equals(o1.getContent()))
                            return -1;
                        else if ("".equals(o2.getContent()))
                            return 1;
                        else
                            return 0;
                    }
                    return (int) (o1.getFromTime() - o2.getFromTime());
                }
            });
        }
        int size = list.size();
        Sentence now, next;
        // Each sentence ends one unit before the next starts, e.g. starts of 1000 and 2500 give
        // the first an end time of 2499.
        for (int i = 0; i < size; ++i) {
            next = null;
            if (i + 1 < size) {
                next = list.get(i + 1);
            }
            now = list.get(i);
            if (next != null) {
                now.setToTime(next.getFromTime() - 1L);
            }
        }
        Sentence last = list.isEmpty() ? null : list.get(list.size() - 1);
        // Only a last sentence with a positive start gets an open end and sync mode. An
        // all-untimed list ends at 0, so isSync becomes false. An empty list leaves isSync
        // unchanged.
        if (last != null && last.getFromTime() > 0L) {
            last.setToTime(2147483647L);
            this.isSync = true;
        } else if (last != null) {
            this.isSync = false;
        }
        // Marked done before the listener runs, so the listener sees a finished list.
        this.setInitDone(true);
        this.callBack.onLyricChange();
    }

    /**
     * 判断歌词是否初始化完成
     */
    public synchronized boolean isInitDone() {
        return initDone;
    }

    /**
     * 歌词初始化完成状态变化
     */
    public synchronized void setInitDone(boolean initDone) {
        this.initDone = initDone;
    }

    /**
     * 获取当前歌词段的下标
     */
    int getNowSentenceIndex(long time) {
        // Returns the first sentence whose range holds offset + time, e.g. offset 300 and time
        // 2300 look up 2600. When none matches it returns Integer.MIN_VALUE, which never equals a
        // drawn row index.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isInTime(offset + time))
                return i;
        }
        return Integer.MIN_VALUE;
    }

    public interface onLyricChangeListener {
        void onLyricChange();
    }
}
