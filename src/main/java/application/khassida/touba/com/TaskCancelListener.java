/*
 * When the dialog is cancelled, stops trackInfoTask with interruption allowed, calls access$5100
 * and access$4400 and removes dialog 3. With no task it does nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio53252 audio;

    TaskCancelListener(Audio53252 audio53252) {
        audio = audio53252;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio53252.access$5100(audio);
            Audio53252.access$4400(audio);
            audio.removeDialog(3);
        }
    }
}
