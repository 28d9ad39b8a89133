/*
 * Clears Audio49827's showingTrackInfo flag when a dialog button is pressed. The button index is
 * ignored, so every button closes the track-info state the same way.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissClickListener49827 implements DialogInterface.OnClickListener {
    final Audio49827 audio;

    DismissClickListener49827(Audio49827 audio49827) {
        this.audio = audio49827;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
