/*
 * When the dialog is cancelled while a track-info task exists, this interrupts that task with
 * cancel(true), updates and clears the track-info state, and removes dialog 3. With no task,
 * cancelling does nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
    implements DialogInterface.OnCancelListener
{

    CancelTaskOnCancelListener(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio53318.updateTrackInfoDialog(audio);
            Audio53318.clearTrackInfoState(audio);
            audio.removeDialog(3);
        }
    }

    final Audio53318 audio;
}
