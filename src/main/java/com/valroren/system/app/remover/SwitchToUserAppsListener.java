/*
 * Counterpart for the user list: at the end of the outgoing animation it starts the stored
 * incoming animation on the list view, sets the user adapter and highlights the user apps button
 * by passing 1 to setButtonHighlight. Start and repeat events are ignored.
 */
package com.valroren.system.app.remover;

import android.view.animation.Animation;

/**
 * Handlers for app list button transitions.
 */
@SuppressWarnings("RefusedBequest")
final class SwitchToUserAppsListener implements Animation.AnimationListener {
    SwitchToUserAppsListener(SystemAppRemover remover, Animation animation) {
        this.remover = remover;

        this.animation = animation;
    }

    @Override
    public final void onAnimationEnd(Animation endedAnimation) {
        remover.getListView().startAnimation(animation);
        remover.setListAdapter(remover.userAdapter);
        SystemAppRemover.setButtonHighlight(remover.userAppsButton, 1);
    }

    @Override
    public final void onAnimationRepeat(Animation repeatedAnimation) {
    }

    @Override
    public final void onAnimationStart(Animation startedAnimation) {
    }

    final SystemAppRemover remover;

    private final Animation animation;
}
