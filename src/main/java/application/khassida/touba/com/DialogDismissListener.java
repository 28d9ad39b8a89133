/*
 * Clears showingTrackInfo on any dialog button press; the which argument is ignored, so every
 * button acts the same.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Audio53252 audio;

    DialogDismissListener(Audio53252 audio53252) {
        audio = audio53252;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
