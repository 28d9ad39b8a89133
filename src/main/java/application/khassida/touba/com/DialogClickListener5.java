/*
 * Clears showingTrackInfo whenever any button of the attached dialog is clicked, whatever the
 * value of which.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {
    final Audio53364 audioActivity;

    DialogClickListener5(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audioActivity.showingTrackInfo = false;
    }
}
