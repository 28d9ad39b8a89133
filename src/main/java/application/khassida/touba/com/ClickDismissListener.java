/*
 * Clears the Audio54710 showingTrackInfo flag when any button of the attached dialog is clicked;
 * which button is ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickDismissListener
implements DialogInterface.OnClickListener {

    final Audio54710 audio;

    ClickDismissListener (final Audio54710 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick (final DialogInterface dialog, final int which) {
        this.audio.showingTrackInfo = false;
    }
}
