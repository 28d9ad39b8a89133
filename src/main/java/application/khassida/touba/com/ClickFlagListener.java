/*
 * Any button click on the dialog, whatever its which value, clears the owner's showingTrackInfo
 * flag, just as cancelling does.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickFlagListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        owner.showingTrackInfo = false;
    }

    ClickFlagListener(Audio52287 audio52287)
    {
        owner = audio52287;
    }

    final Audio52287 owner;
}
