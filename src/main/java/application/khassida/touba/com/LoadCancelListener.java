/*
 * When the dialog is cancelled, stops the running track-info task with interruption, resets the
 * activity's info state, hides progress and removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class LoadCancelListener implements
        DialogInterface.OnCancelListener {

    final Audio49900 audio;

    LoadCancelListener(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task was started, cancelling does nothing more.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio49900.resetInfoState(audio);
            Audio49900.hideProgress(audio);
            audio.removeDialog(3);
        }
    }
}
