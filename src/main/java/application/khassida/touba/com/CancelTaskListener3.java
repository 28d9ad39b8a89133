/*
 * Cancelling the dialog aborts a running track-info task, allowing its thread to be interrupted,
 * then finishes and clears the task's state and removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Audio54709 player;

    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no task is running.
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            Audio54709.finishTrackInfoTask(player);
            Audio54709.clearTrackInfo(player);
            player.removeDialog(3);
        }
    }

    CancelTaskListener3(Audio54709 activity) {
        player = activity;
    }
}
