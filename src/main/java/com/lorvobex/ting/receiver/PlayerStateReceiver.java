/*
 * Relays six player-state broadcasts to a CallBack: register subscribes to PAUSED, PLAYING,
 * PREPARING, RETRIEVING, STOPPED and COMPLETION, and onReceive maps each action to the matching
 * callback method. Only the action is passed on; intent extras are not forwarded. Callers pair
 * register with unRegister on the same context and must give a non-null callback.
 */
package com.lorvobex.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PlayerStateReceiver extends BroadcastReceiver {

    private CallBack callBack = null;

    /**
     * One method for each action in register; a new state needs a method here, a branch in
     * onReceive and an entry in the filter.
     */
    public static interface CallBack {
        public void onPlaying();
        public void onStopped();
        public void onPreparing();
        public void onRetrieving();
        public void onPause();
        public void onCompletion();
    }

    public PlayerStateReceiver(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The branches match exact action strings, so a change to a string here must also be made
        // in register.
        if ("com.lorvobex.ting.play.musicplayer.action.PAUSED".equals(intent.getAction())) {
            callBack.onPause();
        } else if ("com.lorvobex.ting.play.musicplayer.action.PLAYING".equals(intent.getAction())) {
            callBack.onPlaying();
        } else if ("com.lorvobex.ting.play.musicplayer.action.PREPARING".equals(intent.getAction())) {
            callBack.onPreparing();
        } else if ("com.lorvobex.ting.play.musicplayer.action.RETRIEVING".equals(intent.getAction())) {
            callBack.onRetrieving();
        } else if ("com.lorvobex.ting.play.musicplayer.action.STOPPED".equals(intent.getAction())) {
            callBack.onStopped();
        } else if ("com.lorvobex.ting.play.musicplayer.action.COMPLETION".equals(intent.getAction())) {
            callBack.onCompletion();
        }
    }

    public void register(Context context) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.lorvobex.ting.play.musicplayer.action.PAUSED");
        actionFilter.addAction("com.lorvobex.ting.play.musicplayer.action.PLAYING");
        actionFilter.addAction("com.lorvobex.ting.play.musicplayer.action.PREPARING");
        actionFilter.addAction("com.lorvobex.ting.play.musicplayer.action.RETRIEVING");
        actionFilter.addAction("com.lorvobex.ting.play.musicplayer.action.STOPPED");
        actionFilter.addAction("com.lorvobex.ting.play.musicplayer.action.COMPLETION");
        context.registerReceiver(this, actionFilter);
    }


    /**
     * Android throws if this receiver was never registered on this context.
     */
    public void unRegister(Context context) {
        context.unregisterReceiver(this);
    }
}
