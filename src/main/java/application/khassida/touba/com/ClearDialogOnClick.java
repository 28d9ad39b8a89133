/*
 * Clears Audio50841's showingTrackInfo flag when a track-info dialog button is clicked, so the
 * activity stops treating it as shown.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClearDialogOnClick implements DialogInterface.OnClickListener {

    private final Audio50841 audio;

    ClearDialogOnClick(Audio50841 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
