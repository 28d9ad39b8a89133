/*
 * Each run flips the player's current-time view between visible and invisible, so repeated runs
 * make it blink.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
    final Audio54709 player;

    public final void run() {
        if (player.currentTimeView != null) {
            if (player.busyFlag) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the change makes the next run do the opposite.
            player.busyFlag = !player.busyFlag;
        }
    }

    BlinkRunnable10(Audio54709 activity) {
        player = activity;
    }
}
