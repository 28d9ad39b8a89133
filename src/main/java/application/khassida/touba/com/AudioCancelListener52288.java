/*
 * When its dialog is cancelled, the listener acts on Audio52288 only if an info load task is set:
 * it cancels the task, resets the track info, hides the progress indicator and removes dialog 3,
 * in that order.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/**
 * Dialog cancel handler that aborts a running info load and clears the state it left behind.
 */
final class AudioCancelListener52288
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        // A null task means nothing is loading, so cancelling changes nothing.
        if(owner.infoLoadTask != null)
        {
            // true interrupts the task's thread if it is already running.
            owner.infoLoadTask.cancel(true);
            owner.resetTrackInfoState();
            owner.hideProgressIndicator();
            owner.removeDialog(3);
        }
    }

    AudioCancelListener52288(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    final Audio52288 owner;
}
