/*
 * Only a cancel reaches this listener. A dialog dismissed in code does not call it, and
 * showingTrackInfo then stays true.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/** Audio50263's track info dialog cancelled: the dialog is no longer shown. */
final class CancelListener implements DialogInterface.OnCancelListener {

    final Audio50263 audio;

    CancelListener(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
