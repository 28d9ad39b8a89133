/*
 * Cancel handler for Audio50276's dialog 3. It stops the running track info lookup and clears the
 * fields that tie the activity to it.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/** Cancelling Audio50276's "getting track info" dialog cancels the lookup. */
final class ProgressCancelListener4 implements DialogInterface.OnCancelListener {

    final Audio50276 audio;

    ProgressCancelListener4(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel with no task set does nothing.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            // Clearing both fields lets the next lookup start fresh, and a second cancel becomes a
            // no-op.
            audio.trackInfoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
