/*
 * Dialog click listener that writes false to Audio52288's showingTrackInfo, whichever button was
 * pressed.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickFlagListener52288
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        // Any button clears the flag, as cancelling does.
        owner.showingTrackInfo = false;
    }

    ClickFlagListener52288(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    /**
     * Set once in the constructor; the listener keeps no other state.
     */
    final Audio52288 owner;
}
