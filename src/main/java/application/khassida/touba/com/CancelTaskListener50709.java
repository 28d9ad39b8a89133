/*
 * Cancel listener for Audio50709's loading dialog that stops loadTask with interruption allowed.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

// Stops the track info loader on cancel
final class CancelTaskListener50709 implements DialogInterface.OnCancelListener {
    final Audio50709 audio;

    CancelTaskListener50709(Audio50709 audio) {this.audio = audio;}

    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a loader; otherwise the loader is cancelled before the loading
        // state and dialog 3 are cleared.
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            // Cleared so that a second cancel finds no loader and does nothing, while cancel(true)
            // may interrupt the running thread.
            audio.loadTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
