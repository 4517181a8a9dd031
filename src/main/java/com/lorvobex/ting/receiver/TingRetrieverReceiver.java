/*
 * Receives the selection-change broadcast sent by TingRetriever.onSelectChange and calls
 * onSelectedChange. The new index sits in the intent's "selected" extra, which this receiver does
 * not pass on. Register and unregister on the same context.
 */
package com.lorvobex.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TingRetrieverReceiver  extends BroadcastReceiver{


    private CallBack callBack = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Must match the action string TingRetriever sends exactly.
        if ("com.lorvobex.ting.play.cditem.action.change".equals(intent.getAction())) {
            callBack.onSelectedChange();
        }
    }

    public TingRetrieverReceiver(CallBack callBack) {
        this.callBack = callBack;
    }

    public CallBack getCallBack() {
        return callBack;
    }

    public static interface CallBack {
        public void onSelectedChange();
    }

    public void register(Context context) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.lorvobex.ting.play.cditem.action.change");
        context.registerReceiver(this, actionFilter);
    }

    public void unRegister(Context context) {
        context.unregisterReceiver(this);
    }
}
