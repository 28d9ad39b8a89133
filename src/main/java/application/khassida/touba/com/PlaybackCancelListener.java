/*
 * Clears the activity's showingTrackInfo flag when the dialog it is set on is cancelled instead of
 * closed by a button.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class PlaybackCancelListener implements
        DialogInterface.OnCancelListener {

    final Audio49900 audio;

    PlaybackCancelListener(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
