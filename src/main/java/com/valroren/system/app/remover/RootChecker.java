/*
 * Decides once whether the app has root by running id through the su session, and keeps that
 * answer for the object's lifetime. If su fails, it falls back to testing whether /data is
 * writable. Both shells are created with the object and carry it as owner.
 */
package com.valroren.system.app.remover;

import android.util.Log;

import java.io.File;

/**
 * Checks for root access and holds the sh and su shells.
 */
public final class RootChecker {
	/**
	 * Null means not yet checked; the boxed Boolean lets one field hold unknown, true and false.
	 */
	private Boolean cachedRoot;

	public ShellSession shSession = new ShellSession(this, "sh");
	public ShellSession suSession = new ShellSession(this, "su");

	public final boolean hasRootAccess() {
		if (cachedRoot == null) {
			final CommandResult res = suSession.run("id");

			StringBuilder b = new StringBuilder();
			if (res.output != null) {
				b.append(res.output).append(" ; ");
			}
			if (res.error != null) {
				b.append(res.error);
			}
			// Output and error are joined only for this verbose log line and play no part in the
			// decision.
			Log.v("SystemAppRemover", "canSU() su["+res.exitCode+"]: "+b);

			cachedRoot = res.isSuccess();
			if (!cachedRoot) {
				final File targ = new File("/data");
				// A writable /data counts as root even when the su run failed.
				if (targ.canWrite()) {
					Log.v("SystemAppRemover", "Was able to write to DATA");
					cachedRoot = true;
				} else {
					cachedRoot = false;
				}
			}
		}
		return cachedRoot;
	}
}
