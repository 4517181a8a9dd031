/*
 * Relays the two favourite-list update broadcasts, for albums and for audio items, to a CallBack.
 * register subscribes to both actions, onReceive calls the matching method with no data, and
 * getCallBack exposes the callback. Each register must be matched by unRegister on the same
 * context.
 */
package com.lorvobex.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TingOptionReceiver extends BroadcastReceiver{

    private TingOptionReceiver.CallBack callBack = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback is called without a null check, so the constructor must receive a non-null
        // one.
        if ("com.lorvobex.ting.maindate.action.ALBUMCOLLECTIDS_UPDATE".equals(intent.getAction())) {
            callBack.onAlbumCollectidsUpdate();
        } else if ("com.lorvobex.ting.maindate.action.AUDIOCOLLECTIDS_UPDATE".equals(intent.getAction())) {
            callBack.onAudioCollectidsUpdate();
        }
    }

    public TingOptionReceiver(TingOptionReceiver.CallBack callBack) {
        this.callBack = callBack;
    }

    public TingOptionReceiver.CallBack getCallBack() {
        return callBack;
    }

    public static interface CallBack {

        public void onAlbumCollectidsUpdate();
        public void onAudioCollectidsUpdate();
    }

    /**
     * Registers for the same two action strings that onReceive checks; the two lists must change
     * together.
     */
    public void register(Context context) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.lorvobex.ting.maindate.action.ALBUMCOLLECTIDS_UPDATE");
        actionFilter.addAction("com.lorvobex.ting.maindate.action.AUDIOCOLLECTIDS_UPDATE");
        context.registerReceiver(this, actionFilter);
    }

    public void unRegister(Context context) {
        context.unregisterReceiver(this);
    }
}
