/*
 * Clears Audio49827's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * button, so the screen no longer treats the track-info dialog as open.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissCancelListener49827 implements DialogInterface.OnCancelListener {
    final Audio49827 audio;

    DismissCancelListener49827(Audio49827 audio49827) {
        this.audio = audio49827;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
