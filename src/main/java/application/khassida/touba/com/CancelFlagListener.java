/*
 * Cancelling the dialog clears the owner's showingTrackInfo flag, which the track-info callbacks
 * set to true before showing dialog 2.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelFlagListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        owner.showingTrackInfo = false;
    }

    CancelFlagListener(Audio52287 audio52287)
    {
        owner = audio52287;
    }

    final Audio52287 owner;
}
