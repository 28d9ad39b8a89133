/*
 * When the attached dialog is cancelled, clears showingTrackInfo on Audio55088 so the activity no
 * longer treats track info as showing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener7
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener7(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    final Audio55088 activity;
}
