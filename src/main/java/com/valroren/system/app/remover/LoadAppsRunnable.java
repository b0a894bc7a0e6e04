/*
 * Runnable that only calls the remover's loadSystemApps, so the system app load can be run on a
 * thread or posted.
 */
package com.valroren.system.app.remover;

@SuppressWarnings("RefusedBequest")
final class LoadAppsRunnable implements Runnable {
    LoadAppsRunnable(SystemAppRemover remover) {
        this.remover = remover;
    }

    @Override
    public final void run() {
        remover.loadSystemApps();
    }

    final SystemAppRemover remover;
}
