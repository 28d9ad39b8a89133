/*
 * When the dialog is cancelled, for example with the back key, this sets the activity's
 * showingTrackInfo to false.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissCancelListener
    implements DialogInterface.OnCancelListener
{

    DismissCancelListener(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio53318 audio;
}
