/*
 * Binds AppInfo entries to the row layout for either the system or the user app list, chosen once
 * by showSystemApps at construction. Row views are recycled through a ViewHolder stored as the
 * view tag, so child lookups run only when a row is first inflated. When help is enabled and
 * system apps are shown, each row's background tells whether its package is on the dangerous or
 * maybe-dangerous resource lists.
 */
package com.valroren.system.app.remover;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

final class AppListAdapter extends ArrayAdapter {
	/**
	 * Holds the entry bound by the latest getView call, not a user choice; every drawn row
	 * overwrites it.
	 */
	AppInfo selectedApp;
	final SystemAppRemover remover;
	boolean showSystemApps;

	AppListAdapter(SystemAppRemover remover, boolean showSystemApps) {
		// getView must read the same list.
		super(remover, R.layout.row, showSystemApps ? remover.systemApps
				: remover.userApps);
		this.remover = remover;
		this.showSystemApps = showSystemApps;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a fresh one is inflated and its
		// child views are cached in a holder.
		if (convertView == null) {
			convertView = View.inflate(this.remover.getBaseContext(), R.layout.row, null);

			holder = new ViewHolder();
			holder.titleView = ((TextView) convertView.findViewById(R.id.title));
			holder.versionView = ((TextView) convertView.findViewById(R.id.version));
			holder.stateView = ((TextView) convertView.findViewById(R.id.state));
			holder.sizeView = ((TextView) convertView.findViewById(R.id.size));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.icon));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the same list handed to the superclass, so position is within bounds only while
		// that list is not changed between the adapter's count and this bind.
		if (this.showSystemApps) {
			selectedApp = ((AppInfo) this.remover.systemApps.get(position));
		} else {
			selectedApp = ((AppInfo) this.remover.userApps.get(position));
		}
		// A system app is titled by its file name, a user app by its label.
		holder.titleView.setText(this.showSystemApps ? this.selectedApp.fileName
				: this.selectedApp.label);
		holder.versionView.setText(this.selectedApp.versionName);
		// Any state other than COMPONENT_ENABLED_STATE_DISABLED, including the default and
		// disabled-by-user states, gets the enabled text.
		holder.stateView.setText(this.selectedApp.enabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "已禁用"
				: "已启用");
		holder.sizeView.setText(this.selectedApp.sizeText);
		holder.iconView.setImageDrawable(this.selectedApp.icon);

		// Colour rows by whether the package is on the warning or info list
		if ((this.remover.helpEnabled) && (this.showSystemApps)) {
			List listWarn = Arrays.asList(this.remover.getResources().getStringArray(
					R.array.dangerous_packages));

			List listInfo = Arrays.asList(this.remover.getResources().getStringArray(
					R.array.maybe_dangerous_packages));
			// A package on both lists takes the warning colour because this test comes first; one
			// on neither list gets the third colour.
			if (listWarn.contains(this.selectedApp.packageName)) {
				convertView.setBackgroundColor(Color.parseColor("#5f070c"));
			} else if (listInfo.contains(this.selectedApp.packageName)) {
				convertView.setBackgroundColor(Color.parseColor("#977500"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#0e4e21"));
			}
		}
		return convertView;
	}
}
