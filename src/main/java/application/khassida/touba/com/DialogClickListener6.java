/*
 * Any button press on the attached dialog clears showingTrackInfo on Audio55088. The which
 * argument is ignored, so every button acts the same.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener6
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener6(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        activity.showingTrackInfo = false;
    }

    final Audio55088 activity;
}
