/*
 * Clears Audio50276's showingTrackInfo for whichever button was pressed; TrackInfoCancelListener4
 * makes the same write when the dialog is cancelled.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/** Audio50276's track info dialog button: the dialog is no longer shown. */
final class TrackInfoOkListener3 implements DialogInterface.OnClickListener {

    final Audio50276 audio;

    TrackInfoOkListener3(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
