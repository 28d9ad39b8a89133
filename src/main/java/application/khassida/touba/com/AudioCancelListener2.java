/*
 * When a dialog is cancelled while the owner's track-info load task exists, asks that task to stop
 * (interrupting it if running), resets the track-info state, hides the refresh progress and
 * removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class AudioCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task, cancelling does nothing.
        if(owner.infoLoadTask != null)
        {
            owner.infoLoadTask.cancel(true);
            owner.resetTrackInfoState();
            owner.hideRefreshProgress();
            owner.removeDialog(3);
        }
    }

    AudioCancelListener2(Audio52287 audio52287)
    {
        owner = audio52287;
    }

    final Audio52287 owner;
}
