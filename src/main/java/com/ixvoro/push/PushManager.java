/*
 * Drives the push check. checkPushAsync gates on a preference switch, the network state and a
 * 12-hour interval, then posts CheckPushTask to a new HandlerThread. That task calls
 * requestAndSchedulePushes, which posts device details to the server and parses the JSON array
 * into PushInfo objects. For each push whose package is not installed, it either sets a one-shot
 * wake-up alarm for PushAlarmReceiver or opens PopWinActivity at once. The last-check time in
 * default shared preferences is read here and written by CheckPushTask only after a successful
 * request.
 */
package com.ixvoro.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.ixvoro.util.AppHelper;
import com.ixvoro.util.HttpUtil;
import com.ixvoro.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送管理类，负责推送功能 <br>
 */
public final class PushManager {
	
	
	/**
	 * 解析推送信息结果
	 */
	private static ArrayList parsePushInfos(String result){
		// Returns an empty list for null or blank input.
		ArrayList pushInfos = new ArrayList();
		
		if(result==null||result.trim().equals("")){
			return pushInfos;
		}
		JSONArray array;
	
		try {
			// A missing or wrongly typed field throws JSONException, which ends parsing. Pushes
			// parsed before it stay in the list and later ones are dropped; for example, if the
			// second of three objects lacks "delay", only the first is returned.
			array = new JSONArray(result);
			
			for(int i=0;i<array.length();++i){
				JSONObject object = (JSONObject) array.opt(i);
				PushInfo pushInfo = new PushInfo();
				pushInfo.pushId = object.getLong("push_id");
				pushInfo.delay = object.getLong("delay");
				pushInfo.notifyTitle = object.getString("notify_title");
				pushInfo.notifyContent = object.getString("notify_content");
				pushInfo.popTitle = object.getString("pop_title");
				pushInfo.popContent = object.getString("pop_content");
				pushInfo.popButton = object.getString("pop_button");
				pushInfo.popButtonLink = object.getString("pop_button_link");
				
				pushInfo.popAppSize = object.getString("pop_app_size");
				pushInfo.popAppVersionName = object.getString("pop_app_version_name");
				pushInfo.popAppPkgName = object.getString("pop_app_pkgname");
				pushInfo.pushIconUrl = object.getString("push_icon_url");
				pushInfo.popAppShotUrls = object.getString("pop_app_shot_urls");
				pushInfo.pushType=object.getInt("push_type");
				pushInfo.ringType=object.getInt("ring_type");
				
				pushInfos.add(pushInfo);
			}
			
		} catch (JSONException e) {
			Logger.logDebug("PushAgent", "ERROR parsing json:"+result, e);
		}
		
		return pushInfos;
	}
	

	/**
	 * 启动异步线程获取推送信息 <Br>
	 * 
	 * @param context
	 */
	public static void checkPushAsync(Context context) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context); // 获得cfg文件
		
		// Push is on unless the switch is explicitly stored as false.
		final boolean isAppPushOn = preferences.getBoolean("KEY_SWITCHER_APP_PUSH", true);
		if (!isAppPushOn) { // 如果总开关关闭了，则不推送。
			Logger.logDebug("PushAgent","isAppPushOn:false");
			return;
		}
		
		if(!HttpUtil.isNetworkConnected(context)){
			Logger.logDebug("PushAgent", "networks is not connected, ignore the push");
			return;
		}
		
		long lastTime = preferences.getLong("KEY_LAST_CHECK_FOR_PUSH_TIME", 0);
		long currentTime = new Date().getTime();
		// Example: after a check at time T, the next one runs only once currentTime exceeds T +
		// 43,200,000 ms (12 hours). A lastTime of 0 means no check has been stored, so the first
		// call proceeds. Debug mode skips the interval entirely.
		if (AppHelper.debugEnabled || lastTime + 12*60*60*1000 < currentTime) {
			Logger.logDebug("PushAgent","checking for update at time..............");
			
			// Each eligible call starts its own HandlerThread, and the task runs on it instead of
			// the caller's thread.
			HandlerThread handlerThread = new HandlerThread("Get Latest App push Handler");
			handlerThread.start();
			
			Handler handler = new Handler(handlerThread.getLooper());
			// The currentTime passed here is the value CheckPushTask stores on success.
			handler.post(new CheckPushTask(context,preferences,currentTime));
			
			
		} else {
			Logger.logDebug("PushAgent", "It is not time to get push...");
			
		}
	}
	
	
	/**
	 * 发送查询推送信息，并且处理结果，并根据需求安排推送
	 * 
	 * @param context
	 * @return 是否成功获取信息
	 */
	static boolean requestAndSchedulePushes(Context context, int eventType) {
		
		// Returns false when anything in the request step throws. A missing app key, a null
		// response or an empty list still returns true, so CheckPushTask records the check time in
		// those cases.
		ArrayList pushInfos = null;
		
		try {
			
			String appKey = AppHelper.getAppKey(context);
			pushInfos = new ArrayList();
			
			if (appKey == null) {
				Logger.logError("PushAgent", "app_id is not set...");
			} else {
				StringBuilder builder = new StringBuilder();
				// Example body:
				// app_no=<key>&imei=<id>&version_code=<code>&event_type=1&is_vip=0&submit=checkPush.
				builder.append("app_no=").append(appKey);
				builder.append("&imei=").append(AppHelper.getDeviceId(context));
				builder.append("&version_code=").append(AppHelper.getVersionCode(context));
				builder.append("&event_type=").append(eventType);
				
				String url = "http://push.example/app_v20/push/check_push.php";
				String result = null;
				
				builder.append("&is_vip="+0);
				builder.append("&submit=").append("checkPush");
				
				result = HttpUtil.post(
						context, 
						url,
						builder.toString());
				
				// A null response leaves the empty list, so nothing is scheduled.
				if (result != null) {
					pushInfos = parsePushInfos(result);
				}
				
			}
			
		} catch (Exception t) {
			Logger.logDebug("PushAgent", "request push error", t);
			return false;
		}
		
		if(pushInfos!=null && pushInfos.size()>0){
			
			Iterator it = pushInfos.iterator();
			while(it.hasNext()){
				PushInfo pushInfo = (PushInfo) it.next();
				Logger.logDebug("PushAgent","pushInfo:"+pushInfo);
				
				boolean isExists = false;
				
				// A push is skipped when its popAppPkgName is already installed. Absence is
				// detected by getPackageInfo throwing NameNotFoundException, and names such as
				// "type.web" normally take that path.
				final PackageManager pm = context.getPackageManager();
				try {
					pm.getPackageInfo(pushInfo.popAppPkgName, PackageManager.GET_ACTIVITIES);
					isExists = true;
					Logger.logDebug("PushAgent","package is exists : "+pushInfo.popAppPkgName);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.logDebug("PushAgent","package is not exists and not self: "+pushInfo.popAppPkgName);
				}
				
				if(!isExists){ //如果不存在则发出推送请求。
					Logger.logDebug("PushAgent","scheduling an alarm");
					
					Intent intent=new Intent(context,PushAlarmReceiver.class);
					intent.setAction("ACTION_PUSH_ALARM");
					
					intent.putExtra("download_url", pushInfo.popButtonLink);
					intent.putExtra("pop_title", pushInfo.popTitle);
					intent.putExtra("pop_content", pushInfo.popContent);
					intent.putExtra("pop_button", pushInfo.popButton);
					intent.putExtra("notify_title", pushInfo.notifyTitle);
					intent.putExtra("notify_content", pushInfo.notifyContent);
					intent.putExtra("push_id", pushInfo.pushId);
					intent.putExtra("pop_app_pkgname", pushInfo.popAppPkgName);
					
					intent.putExtra("pop_app_size", pushInfo.popAppSize);
					intent.putExtra("pop_app_version_name", pushInfo.popAppVersionName);
					intent.putExtra("pop_app_icon_url", pushInfo.pushIconUrl);
					intent.putExtra("pop_app_shot_urls", pushInfo.popAppShotUrls);
					intent.putExtra("push_type", pushInfo.pushType);
				    intent.putExtra("ring_type",pushInfo.ringType);
				  
					// pushType 0 sets a one-shot RTC_WAKEUP alarm for PushAlarmReceiver, firing
					// delay milliseconds from now, with the push id as the request code. pushType
					// 1 opens PopWinActivity immediately with the same extras. Any other value
					// schedules nothing.
					switch(pushInfo.pushType){
					case 0: 
						AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context,(int)pushInfo.pushId, intent, PendingIntent.FLAG_ONE_SHOT);// 根据延迟时间后发出
						Calendar calendar = Calendar.getInstance();
						// The delay is narrowed to an int; for example, 3,600,000 makes the alarm
						// fire one hour from now.
						calendar.add(Calendar.MILLISECOND, (int) pushInfo.delay);
						long time = calendar.getTimeInMillis();
						alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
						break;
					case 1:
						// Retargets the broadcast intent to the activity. NEW_TASK is needed
						// because the context passed in may not be an activity.
						intent.setClassName(context, PopWinActivity.class.getName());
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);	
						break;
					}
				}
			}

		}else{
			Logger.logDebug("PushAgent","no pushInfos found!");
		}
		
		return true;
	}

	
}
