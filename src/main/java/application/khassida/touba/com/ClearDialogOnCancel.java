/*
 * Clears Audio50841's showingTrackInfo flag when the track-info dialog is cancelled, so the
 * activity stops treating it as shown.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClearDialogOnCancel implements DialogInterface.OnCancelListener {

    private final Audio50841 audio;

    ClearDialogOnCancel(Audio50841 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
