/*
 * Cancel handler for Audio50263's dialog 3. It stops infoTask, then calls the activity's static
 * helpers to reset its info state and hide the progress indicator.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/** Cancelling Audio50263's "getting track info" dialog cancels the lookup. */
final class ProgressCancelListener50263 implements DialogInterface.OnCancelListener {

    final Audio50263 audio;

    ProgressCancelListener50263(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            // Resets and hides before the dialog goes, so the screen holds no stale lookup state.
            Audio50263.resetInfoState(audio);
            Audio50263.hideProgress(audio);
            audio.removeDialog(3);
        }
    }
}
