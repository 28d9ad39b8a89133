/*
 * Cancel listener for Audio55089 that resets showingTrackInfo; DialogClickListener55089 does the
 * same for button presses.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener55089
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener55089(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Keeps the flag in step when the dialog is dismissed without a button.
        activity.showingTrackInfo = false;
    }

    /**
     * The activity whose flag is written; assigned once in the constructor.
     */
    final Audio55089 activity;
}
