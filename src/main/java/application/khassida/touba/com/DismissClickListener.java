/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is set on is
 * clicked, whichever button was used.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissClickListener implements
        DialogInterface.OnClickListener {

    final Audio49900 audio;

    DismissClickListener(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
