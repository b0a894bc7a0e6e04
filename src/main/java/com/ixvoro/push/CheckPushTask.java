/*
 * Background job that asks PushManager to fetch and schedule pushes. Only when that call reports
 * success does it store the check time, which checkPushAsync later compares against its 12-hour
 * interval.
 */
package com.ixvoro.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoro.util.Logger;

/**
 * 检查推送线程
 * <p>
 * 逻辑：发送查询推送信息，并且处理结果，并根据需求安排推送
 */
final class CheckPushTask implements Runnable {

	private final Context context;
	private final SharedPreferences preferences;
	private final long lastCheckTime;
	/**
	 * Always 1 here; it is sent to the server as event_type.
	 */
	private final int eventType;

	CheckPushTask(Context context, SharedPreferences preferences, long lastCheckTime) {
		super();
		this.context = context;
		this.eventType = 1;
		this.preferences = preferences;
		this.lastCheckTime = lastCheckTime;
	}

	public final void run() {
		
		try {
			
			if (PushManager.requestAndSchedulePushes(context, eventType)) {
				//如果获取推送信息成功，则记下本次检查的时间，防止短时间多次频繁检查。
				SharedPreferences.Editor editor = preferences.edit();
				// Stores the time captured when the task was created, not the time the request
				// finished.
				editor.putLong("KEY_LAST_CHECK_FOR_PUSH_TIME", lastCheckTime);
				editor.commit();
			}
		} catch (Throwable t) {
			// Any failure is only logged, so the stored time stays unchanged and the next eligible
			// call checks again.
			Logger.logDebug("PushAgent", "checkPush error", t);
		}
		
	}
}
