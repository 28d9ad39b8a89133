/*
 * Clears Audio49828's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * button, so the screen no longer treats the track-info dialog as open.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissCancelListener49828 implements DialogInterface.OnCancelListener {
    final Audio49828 audio;

    DismissCancelListener49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
