/*
 * Dialog click listener that resets Audio55089's showingTrackInfo; with DialogCancelListener55089
 * the flag ends false however the dialog closes.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener55089
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener55089(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        // Clears the flag on a button press, matching the cancel path.
        activity.showingTrackInfo = false;
    }

    /**
     * Assigned once in the constructor; no other state.
     */
    final Audio55089 activity;
}
