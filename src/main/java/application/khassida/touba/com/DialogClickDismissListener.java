/*
 * Clears the activity's showingTrackInfo flag whenever any dialog button is clicked. The button
 * index is ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickDismissListener
implements DialogInterface.OnClickListener {

    final Audio53363 activity;

    DialogClickDismissListener(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

}
