/*
 * Comparator that orders AppInfo entries by label after lower-casing both, clamping the result to
 * -1, 0 or 1; both labels must be non-null.
 */
package com.valroren.system.app.remover;

import java.util.Comparator;

/**
 * Orders apps by label, ignoring case.
 */
public final class AppNameComparator implements Comparator {
	final SystemAppRemover remover;

	public AppNameComparator(SystemAppRemover remover) {
		this.remover = remover;
	}

	@Override
	public final int compare(Object a, Object b) {
		String sa = ((AppInfo) a).label.toLowerCase();
		String sb = ((AppInfo) b).label.toLowerCase();
		int result = sa.compareTo(sb);
		return result == 0 ? 0 : (result < 0 ? -1 : 1);
	}
}
