/*
 * Click handler that reattaches the system adapter, which makes the list rebuild its rows, but
 * only when the system list is the one shown and the list view is visible.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;
import android.view.View;

/**
 * 仅在显示系统应用列表时重新设置列表适配器
 */
final class ResetListListener implements DialogInterface.OnClickListener {
	final SystemAppRemover remover;

	ResetListListener(SystemAppRemover remover) {
		this.remover = remover;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if ((remover.showingSystemApps) && (remover.getListView().getVisibility() == View.VISIBLE))
			this.remover.setListAdapter(this.remover.systemAdapter);
	}
}
