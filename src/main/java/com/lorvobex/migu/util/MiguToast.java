/*
 * Shows short toasts through one shared Toast, cancelling the previous one first so a new message
 * replaces the old one instead of queueing behind it.
 */
package com.lorvobex.migu.util;

import android.content.Context;
import android.widget.Toast;

public class MiguToast {
    public static Context mContext;
    public static Toast toast;

    public static void showToast(Context context, String toastInfo) {
        if (context != null && toastInfo != null && !toastInfo.equals("")) {
            if (toast != null && mContext != null) {
                toast.cancel();
            }
            if (mContext != context) {
                mContext = context;
            }
            initToast(toastInfo);
            toast.show();
        }
    }

    public static void initToast(String toastInfo) {
        // Reads mContext, so it relies on showToast having set the context first.
        toast = Toast.makeText(mContext, toastInfo, Toast.LENGTH_SHORT);
    }
}
