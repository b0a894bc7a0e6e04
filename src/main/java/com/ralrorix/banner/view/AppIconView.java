/*
 * Builds an app ad as a horizontal row: the icon on the left, then a vertical column with the
 * title above the summary. The setters only push values into those child views, which stay
 * package-visible so the banner and its tests can read them directly.
 */
package com.ralrorix.banner.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An app ad: its icon, title and summary.
 */
final class AppIconView extends LinearLayout {
	final CenteredImageView iconView;
	final TextView titleView;
	final TextView summaryView;

	public AppIconView(Context context) {
		super(context);
		iconView = new CenteredImageView(this, context);
		// The icon takes only the width it needs but the full row height.
		addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		titleView = new TextView(context);
		summaryView = new TextView(context);
		texts.addView(titleView);
		texts.addView(summaryView);
		// The text column fills the width left over after the icon, and its height follows its two
		// lines.
		addView(texts, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void setSummary(String summary) {
		summaryView.setText(summary);
	}
}
