/*
 * Runnable that only calls the remover's loadInstalledPackages, letting the installed package
 * reload be posted or run on a thread.
 */
package com.valroren.system.app.remover;

@SuppressWarnings("RefusedBequest")
final class ReloadAppsRunnable implements Runnable {
    ReloadAppsRunnable(SystemAppRemover remover) {
        this.remover = remover;
    }

    @Override
    public final void run() {
        remover.loadInstalledPackages();
    }

    final SystemAppRemover remover;
}
