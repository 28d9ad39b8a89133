/*
 * Clears Audio53252's showingTrackInfo flag whenever the dialog it is attached to is cancelled,
 * for example with the Back key.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio53252 audio;

    DialogCancelListener2(Audio53252 audio53252) {
        audio = audio53252;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
