/*
 * On any dialog button click, whatever the button index, this sets the activity's showingTrackInfo
 * to false.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener3
    implements DialogInterface.OnClickListener
{

    DialogClickListener3(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio53318 audio;
}
