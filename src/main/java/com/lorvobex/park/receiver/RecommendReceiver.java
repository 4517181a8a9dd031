/*
 * Relays the recommend and cancel-recommend broadcasts to a Callback, passing each intent's "orid"
 * extra and its "resType" extra, which is -1 when absent. Call register before unRegister and pair
 * them one to one, as Context.unregisterReceiver throws for a receiver that is not registered.
 */
package com.lorvobex.park.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 推荐/取消推荐广播接收器
 */
public class RecommendReceiver extends BroadcastReceiver {

    private Callback callback;

    public RecommendReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant side means an intent with a null action matches neither
        // branch and is ignored.
        if ("com.lorvobex.park.commom.Actions.ACTION_RECOMMEND".equals(intent.getAction())) {
            this.callback.onRecommend(intent.getStringExtra("orid"), intent.getIntExtra("resType", -1));
        } else if ("com.lorvobex.park.commom.Actions.ACTION_RECOMMEND_CANCEL".equals(intent.getAction())) {
            this.callback.onCancelRecommend(intent.getStringExtra("orid"), intent.getIntExtra("resType", -1));
        }
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorvobex.park.commom.Actions.ACTION_RECOMMEND");
        intentFilter.addAction("com.lorvobex.park.commom.Actions.ACTION_RECOMMEND_CANCEL");
        context.registerReceiver(this, intentFilter);
    }

    public void unRegister(Context context) {
        context.unregisterReceiver(this);
    }

    public interface Callback {
        /**
         * 推荐
         * @param orid 资源id
         * @param resType 资源类型
         */
        void onRecommend(String orid, int resType);

        /**
         * 取消推荐
         * @param orid 资源id
         * @param resType 资源类型
         */
        void onCancelRecommend(String orid, int resType);
    }

}
