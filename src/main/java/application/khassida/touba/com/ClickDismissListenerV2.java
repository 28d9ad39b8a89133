/*
 * Clears the Audio54711 showingTrackInfo flag when any button of the attached dialog is clicked;
 * which button is ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickDismissListenerV2
implements DialogInterface.OnClickListener {

    final Audio54711 audio;

    ClickDismissListenerV2 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick (final DialogInterface dialog, final int button) {
        this.audio.showingTrackInfo = false;
    }
}
