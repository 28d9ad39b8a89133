/*
 * Clears showingTrackInfo when a dialog is cancelled, so the activity no longer treats the track
 * info as being shown.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio53364 audioActivity;

    DialogCancelListener6(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audioActivity.showingTrackInfo = false;
    }
}
