/*
 * Clears the Audio54710 showingTrackInfo flag when the attached dialog is cancelled rather than
 * dismissed by a button click.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class PlaybackCancelListener2
implements DialogInterface.OnCancelListener {

    final Audio54710 audio;

    PlaybackCancelListener2 (final Audio54710 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel (final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
