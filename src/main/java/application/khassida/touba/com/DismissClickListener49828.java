/*
 * Clears Audio49828's showingTrackInfo flag when a dialog button is pressed. The button index is
 * ignored, so every button closes the track-info state the same way.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissClickListener49828 implements DialogInterface.OnClickListener {
    final Audio49828 audio;

    DismissClickListener49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
