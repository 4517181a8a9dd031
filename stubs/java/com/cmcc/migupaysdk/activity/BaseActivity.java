/*
 * Stand-in for the base activity of the China Mobile / Migu pay SDK (com.cmcc.migupaysdk), which is
 * not served by any registry. ChargeMiguMoneyActivity and ChargeMiGuCMCCPayActivity extend it.
 * It adds nothing the SDK screens rely on beyond a plain Activity.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
