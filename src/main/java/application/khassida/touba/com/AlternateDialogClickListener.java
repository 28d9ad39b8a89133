/*
 * Clears Audio55090's showingTrackInfo flag when a button of the track info dialog is clicked,
 * whichever button it is.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: Audio55090 no longer shows track info.
 */
final class AlternateDialogClickListener implements DialogInterface.OnClickListener {
    final Audio55090 activity;

    AlternateDialogClickListener(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
