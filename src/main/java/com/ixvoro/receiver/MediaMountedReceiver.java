/*
 * Broadcast receiver whose only work is to start an asynchronous push check through PushManager,
 * whatever the intent holds.
 */
package com.ixvoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoro.push.PushManager;

public class MediaMountedReceiver extends  BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.checkPushAsync(context);
    }
}
