/* Stand-in for the ad SDK (not available here): an app ad's detail, its title and summary. */
package com.ralrorix.banner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdsAppDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ad ad = (Ad) getIntent().getSerializableExtra("message");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(ad.title);
		TextView summary = new TextView(this);
		summary.setText(ad.summary);
		layout.addView(title);
		layout.addView(summary);
		setContentView(layout);
	}
}
