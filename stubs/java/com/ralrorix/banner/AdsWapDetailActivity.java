/* Stand-in for the ad SDK (not available here): a web ad's detail, its URL in a WebView. */
package com.ralrorix.banner;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AdsWapDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("ads_url"));
	}
}
