/*
 * Full-screen pop-up that shows one push read from the launching intent: title, text, app size and
 * version, network type, and an icon. Its buttons open a link or start a download, close the
 * pop-up, or load screenshots. Icon and screenshot loading run on worker threads through
 * BitmapLoadTask and ImageLoadTask, which read and write this activity's package fields and post
 * UI updates back to it. The icon is cached across instances in static fields keyed by its URL.
 * When the activity is destroyed, the checked feedback choice, if any, is posted to the server
 * together with the push id.
 */
package com.ixvoro.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvoro.file.DownloadCallback;
import com.ixvoro.file.DownloadTask;
import com.ixvoro.util.AppHelper;
import com.ixvoro.util.HttpUtil;
import com.ixvoro.util.Logger;
import com.ixvoro.util.ResourceIdHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class PopWinActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Used as the notification id and the download id. It comes from the intent and is restored
	 * from saved state only when the intent gives 0.
	 */
	private long pushId ;
	private String popTitle;
	private String popContent;
	private String downloadUrl;
	private String appPkgName;
	private String appSize;
	private String appVersionName;
	private String popButton ;
	
	private RadioButton likeButton;
	private RadioButton notLikeButton;
	private RadioButton notWantReceiveButton;

	/**
	 * Written by BitmapShowTask on the UI thread.
	 */
	ImageView titleIcon;
	String appIconUrl;
	/**
	 * Shared across instances, and popBitmapUrl records which URL the bitmap came from. Both are
	 * written from BitmapLoadTask's worker thread.
	 */
	public static Bitmap popBitmap;
	static String popBitmapUrl;
	
	TextView loadPicView;
	LinearLayout imageLayout;
	ProgressBar loadProgress;
	/**
	 * Semicolon-separated screenshot URLs; ImageLoadTask uses at most the first two.
	 */
	String appShotUrls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The window flags and the no-title feature are set before setContentView, because
		// requestWindowFeature must come before the content is set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout and every id below are resolved by name at runtime, so each name must exist
		// in the packaged resources.
		setContentView(ResourceIdHelper.getResourceId(this, "layout","common_push_alert_dialog" ));
		
		Button goBtn = (Button)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "btn_go"));
		goBtn.setOnClickListener(this);
		
		View exitBtn = this.findViewById(ResourceIdHelper.getResourceId(this, "id", "btn_exit"));
		exitBtn.setOnClickListener(this);
		
		loadPicView = (TextView)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "tv_pop_load_pic"));
		loadPicView.setOnClickListener(this);
		
		TextView tv_alert_title = (TextView)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "tv_popwin_alert_title"));//标题
		TextView tv_network_tips = (TextView)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "tv_popwin_network_tips"));//网络提示
		TextView tv_app_info = (TextView)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "tv_popwin_app_info"));//更新、大小
		// Looks up the same view as loadPicView a second time.
		TextView tv_load_pic = (TextView)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "tv_pop_load_pic"));//下载图片
		TextView tv_reply_details = (TextView)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "tv_popwin_reply_box"));//滚动回复内容框
		titleIcon = (ImageView)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "img_pop_title_icon"));//标题图标
		imageLayout = (LinearLayout)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "ll_pop_image"));
		
		
		likeButton = (RadioButton)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "ra_like"));
		notLikeButton = (RadioButton)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "ra_not_like"));
		notWantReceiveButton = (RadioButton)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "ra_not_want_receive"));
		loadProgress = (ProgressBar)this.findViewById(ResourceIdHelper.getResourceId(this, "id", "pb_pop_load_pic"));
		
		
		 // These extra keys match the ones written by PushAlarmReceiver and PushManager.
		 Intent intent=getIntent();
		downloadUrl = intent.getStringExtra("download_url");
		appPkgName = intent.getStringExtra("pop_app_pkgname");
		popContent = intent.getStringExtra("pop_content");
		popTitle = intent.getStringExtra("pop_title");
		popButton = intent.getStringExtra("pop_button") ;
		appVersionName = intent.getStringExtra("pop_app_version_name");
		appSize = intent.getStringExtra("pop_app_size");
		appIconUrl =intent.getStringExtra("pop_app_icon_url");
		appShotUrls = intent.getStringExtra("pop_app_shot_urls");
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);// 网络
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		// Null or empty values become "", and the info line is hidden if either value is missing.
		appVersionName  = TextUtils.isEmpty(appVersionName)?"":appVersionName ;
		appSize = TextUtils.isEmpty(appSize)? "": appSize ;
		if(TextUtils.isEmpty(appVersionName) || TextUtils.isEmpty(appSize)){
			tv_app_info.setVisibility(View.GONE);
		}
		
		// The localized label prefixes are added after the visibility check, so that check sees
		// the raw values.
		appSize = getString(ResourceIdHelper.getResourceId(this, "string", "str_pop_app_size_name") )+appSize;
		appVersionName = getString(ResourceIdHelper.getResourceId(this, "string", "str_pop_app_vername") )+appVersionName ;
		
		pushId = intent.getLongExtra("push_id", 0L);
		
		Logger.logDebug(this, "PopWinActivity , push_id:"+pushId, null);
		
		// Saved state is read only when the intent carries no id. The id was stored there as an
		// int by onSaveInstanceState.
		if(pushId==0L){
			if (savedInstanceState != null) {
				pushId = savedInstanceState.getInt("push_id");
				Logger.logDebug(this, "PopWinActivity , push_id from savedInstanceState:"+pushId, null);
			}
		}
			
		// 消息内容
		tv_alert_title.setText(popTitle);
		tv_app_info.setText(appVersionName+" "+appSize);
		
		tv_load_pic.getPaint().setUnderlineText(true);
		tv_reply_details.setText(popContent);
		goBtn.setText(popButton);
		
		// With no active connection, or with another network type, the tips view keeps its layout
		// text. A mobile connection also turns the text dark green.
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				tv_network_tips.setText(ResourceIdHelper.getResourceId(this, "string", "str_state_wifi"));
			
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				tv_network_tips.setText(ResourceIdHelper.getResourceId(this, "string", "str_state_not_wifi"));
				tv_network_tips.setTextColor(getResources().getColor(ResourceIdHelper.getResourceId(this, "color", "darkgreen")));
			}
		}
		
		/** 显示图标，缓存的图标只用于同一图标地址 */
		if(popBitmap==null || !TextUtils.equals(appIconUrl, popBitmapUrl)){
			// 子线程中加载网络图片
			new Thread(new BitmapLoadTask(this)).start();
		}else{
			// Reuses the static bitmap only when it exists and came from the same URL; otherwise a
			// worker thread reloads it.
			titleIcon.setImageBitmap(popBitmap);
		}
			
	}
	
	@Override
	protected void onDestroy() {
		// Maps the checked radio button to a feedback code: like is 1, not like is 2, and not want
		// receive is 3. The value 0 means nothing is checked, and then nothing is sent.
		int attritute = 0;
		if (likeButton.isChecked())
			attritute = 1;
		else if (notLikeButton.isChecked())
			attritute = 2;
		else if (notWantReceiveButton.isChecked())
			attritute = 3;
		
		if(attritute!=0){
			//此处更新反馈信息
			try {
				// Example body: imei=<device id>&push_id=42&attritute=1&submit=submitPushFeedBack.
				StringBuilder builder = new StringBuilder();
				builder.append("imei=").append(AppHelper.getDeviceId(this));
				builder.append("&push_id=").append(pushId);
				builder.append("&attritute=").append(attritute);
				
				String url = "http://push.example/app_v20/push/feedback.php";
				
				builder.append("&submit=").append("submitPushFeedBack");
				// Runs inside onDestroy and waits for the response, whose body is only logged.
				String body = HttpUtil.post(
						this, 
						url,
						builder.toString());

				Logger.logDebug("PushAgent",body);
			} catch (MalformedURLException e) {
				Logger.logDebug("PushAgent",e.toString());
			} catch (IOException e) {
				Logger.logDebug("PushAgent",e.toString());
			}
		}
		super.onDestroy();
	}
	
	/**
	 * 开始下载按钮监听
	 */
	@Override
	public void onClick(View view) {
		// Each id is resolved by name on every click and compared with the clicked view, and the
		// three checks are independent of each other.
		if (view.getId() == ResourceIdHelper.getResourceId(this, "id", "btn_go")) {
			
			// The package name "type.web" opens downloadUrl with ACTION_VIEW. Any other name
			// starting with "type" only closes the pop-up. A real package name starts a
			// DownloadTask, with the push id narrowed to an int.
			if (appPkgName!=null && appPkgName.equals("type.web")) { // 如果是网页类型则调用系统浏览器打开
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri url = Uri.parse(downloadUrl);
				intent.setData(url);
				startActivity(intent);
			} else if (appPkgName != null && !appPkgName.startsWith("type")) { 
				// 包名为标志，如果type开头的话，表示是本地调用的功能，不允许下载。
				new DownloadTask(
						this,
						downloadUrl,(int)pushId,popTitle,new DownloadCallback(),0L,0L).start();
			}
			
			// The pop-up closes after either branch, including when nothing was started.
			finish();
		}
		
		if (view.getId() == ResourceIdHelper.getResourceId(this, "id", "btn_exit")) {
			finish();
		}
		
		if (view.getId() == ResourceIdHelper.getResourceId(this, "id", "tv_pop_load_pic")){
			loadProgress.setVisibility(View.VISIBLE);
			// Disables the link so a second tap does not start another loader.
			loadPicView.setEnabled(false);
			new Thread(new ImageLoadTask(this)).start();
		}
		
	}
	
	/**
	 * Performs a blocking GET and decodes the response body, so callers run it on worker threads.
	 * It returns null on any exception or when the stream cannot be decoded, and the finally block
	 * disconnects in every case.
	 */
	public static Bitmap loadBitmap(Context context, String url) {
		
		HttpURLConnection conn = null;
		
		try {
			conn = HttpUtil.openConnection(context,url);
			conn.setRequestMethod("GET");
			
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap result = BitmapFactory.decodeStream(is);
			is.close();
			return result;
		} catch (Exception e) {
			Logger.logDebug("tag_act", e.toString());
			return null;
			
		}finally{
			if(conn!=null){
				conn.disconnect();
				conn = null;
			}
		}
	}
	
    
    /**
     * 记住当前的PushId
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The id is narrowed to an int here and read back with getInt in onCreate.
    	outState.putInt("push_id", (int)pushId);
    }

}
