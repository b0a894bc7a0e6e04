/*
 * Receives broadcasts and, ignoring the intent's action and extras, hands the context to
 * PushManager for an asynchronous push check.
 */
package com.ixvoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoro.push.PushManager;

public class ConnectivityChangeReceiver extends  BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.checkPushAsync(context);
    }
}
