/*
 * Clears Audio50276's showingTrackInfo on cancel, as TrackInfoOkListener3 does for a button press,
 * so the flag is reset whichever way the dialog closes.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/** Audio50276's track info dialog cancelled: the dialog is no longer shown. */
final class TrackInfoCancelListener4 implements DialogInterface.OnCancelListener {

    final Audio50276 audio;

    TrackInfoCancelListener4(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
