/*
 * Broadcast receiver that, whatever intent arrives, starts an asynchronous push check through
 * PushManager with the received context.
 */
package com.ixvoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoro.push.PushManager;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.checkPushAsync(context);
    }
}
