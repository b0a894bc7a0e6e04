/*
 * Cache of one row's child views, stored as the row's tag so recycled rows skip the lookups.
 */
package com.valroren.system.app.remover;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	ImageView iconView;
	TextView sizeView;
	TextView stateView;
	TextView titleView;
	TextView versionView;
}
