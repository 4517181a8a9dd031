/*
 * Relays three music-service broadcasts to a CallBack: register subscribes to STOP, START and
 * PAUSE, and onReceive turns each action into onStop, onStart or onPause. Each register must be
 * matched by unRegister on the same context, and the callback must not be null, since onReceive
 * calls it without a check.
 */
package com.lorvobex.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MusicServiceStateReceiver extends BroadcastReceiver {



    private CallBack callBack = null;

    public static interface CallBack {
        public void onStart();
        public void onStop();
        public void onPause();
    }


    public MusicServiceStateReceiver(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the filter set up in register lets only these three through.
        if ("com.lorvobex.migu.musicservice.action.PAUSE".equals(intent.getAction())) {
            callBack.onPause();
        } else if ("com.lorvobex.migu.musicservice.action.START".equals(intent.getAction())) {
            callBack.onStart();
        } else if ("com.lorvobex.migu.musicservice.action.STOP".equals(intent.getAction())) {
            callBack.onStop();
        }
    }

    public void register(Context context) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.lorvobex.migu.musicservice.action.STOP");
        actionFilter.addAction("com.lorvobex.migu.musicservice.action.START");
        actionFilter.addAction("com.lorvobex.migu.musicservice.action.PAUSE");
        context.registerReceiver(this, actionFilter);
    }

    /**
     * Android throws if this receiver is not registered on that context.
     */
    public void unRegister(Context context) {
        context.unregisterReceiver(this);
    }
}
