/*
 * Broadcast receiver that starts an asynchronous push check through PushManager on every intent
 * delivered to it.
 */
package com.ixvoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoro.push.PushManager;

public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.checkPushAsync(context);
    }
}
