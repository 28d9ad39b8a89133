/*
 * Clears the Audio54711 showingTrackInfo flag when the attached dialog is cancelled rather than
 * dismissed by a button click.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class PlaybackCancelListenerV2
implements DialogInterface.OnCancelListener {

    final Audio54711 audio;

    PlaybackCancelListenerV2 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel (final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
