/*
 * Click handler for a button of Audio50263's track info dialog; it only clears showingTrackInfo,
 * the flag NotFoundRunnable sets before showing dialog 2.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/** Audio50263's track info dialog button: the dialog is no longer shown. */
final class OkListener implements DialogInterface.OnClickListener {

    final Audio50263 audio;

    OkListener(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
