/*
 * Resets Audio52286's showingTrackInfo when a dialog button is pressed, undoing the true that
 * MetadataLoadCallback52286 sets before showDialog(2).
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickFlagListener52286
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        // Any button clears the flag, as cancelling does.
        owner.showingTrackInfo = false;
    }

    ClickFlagListener52286(Audio52286 audio52286)
    {
        owner = audio52286;
    }

    /**
     * Fixed at construction; the listener writes straight to this activity's field.
     */
    final Audio52286 owner;
}
