/*
 * Handles the ACTION_PUSH_ALARM broadcast scheduled by PushManager. It copies the push extras into
 * an intent for PopWinActivity and posts an auto-cancelling notification that opens the pop-up
 * when tapped. The push id serves as both the PendingIntent request code and the notification id,
 * so each push gets its own entry and a repeated id replaces the earlier one. The ring type extra
 * selects sound, vibration, or both.
 */
package com.ixvoro.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoro.util.Logger;
import com.ixvoro.util.ResourceIdHelper;

/**
 * 处理一个已经到达是推送请求 <br>
 */
public class PushAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Values of the ring_type extra. Any other value leaves the notification defaults unset, so
	 * the notification is silent.
	 */
	private final int ringSound = 1;
	private final int ringVibrate = 2;
	private final int ringSoundAndVibrate = 3;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug(this, "receive a PushAlarm, action:"+intent.getAction(), null);
		
		// Broadcasts with any other action are ignored.
		if(intent.getAction().equals("ACTION_PUSH_ALARM")){
			String notifyTitle = intent.getStringExtra("notify_title");
			String notifyContent = intent.getStringExtra("notify_content");
			long pushId = intent.getLongExtra("push_id", 0);

			Logger.logDebug(this, "receive a PushAlarm, push_id:"+pushId, null);
			
			// 发送Notification消息
			Notification notify = new Notification();
			notify.when = System.currentTimeMillis();
			// The small icon is the drawable resource named "icon", resolved by name.
			notify.icon = ResourceIdHelper.getResourceId(context, "drawable", "icon");
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			notify.tickerText = notifyTitle;
			
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent it = new Intent(context, PopWinActivity.class);
			it.putExtra("download_url", intent.getStringExtra("download_url"));
			it.putExtra("pop_title", intent.getStringExtra("pop_title"));
			it.putExtra("pop_content", intent.getStringExtra("pop_content"));
			it.putExtra("pop_button", intent.getStringExtra("pop_button"));
			it.putExtra("notify_title", notifyTitle);
			it.putExtra("notify_content", notifyContent);
			it.putExtra("push_id", pushId);
			it.putExtra("pop_app_pkgname", intent.getStringExtra("pop_app_pkgname"));
			
			it.putExtra("pop_app_size", intent.getStringExtra("pop_app_size"));
			it.putExtra("pop_app_version_name", intent.getStringExtra("pop_app_version_name"));
			it.putExtra("pop_app_icon_url", intent.getStringExtra("pop_app_icon_url"));
			it.putExtra("pop_app_shot_urls", intent.getStringExtra("pop_app_shot_urls"));
			
			it.putExtra("push_type", intent.getIntExtra("push_type", 0));
			it.putExtra("ring_type", intent.getIntExtra("ring_type", 0));
			
			switch(intent.getIntExtra("ring_type", 0)){
				case ringSound:
					notify.defaults |= Notification.DEFAULT_SOUND;	
					break;
				case ringVibrate:
					notify.defaults |= Notification.DEFAULT_VIBRATE;
					break; 
				case ringSoundAndVibrate:
						// Example: ring_type 3 gives DEFAULT_SOUND | DEFAULT_VIBRATE.
						notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
						break;
			}
			// FLAG_UPDATE_CURRENT with request code (int)pushId means a later alarm for the same
			// id replaces the extras of the existing pending intent instead of creating a second
			// one.
			notify.setLatestEventInfo(context, notifyTitle, notifyContent, PendingIntent.getActivity(context, (int)pushId, it, PendingIntent.FLAG_UPDATE_CURRENT));
			
			try {
				// Errors from the notification manager are logged and not rethrown, so the
				// receiver returns normally.
				manager.notify((int)pushId, notify);
			} catch (Exception e) {
				Logger.logError(this, " notify.notify:"+e.toString(),e);
			}
			
		}
		
	}

}
