/*
 * On dialog cancel, stops a pending Audio54710 trackInfoTask and clears track-info state and
 * dialog id 3; with no task, nothing happens.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TaskCancelListener4
implements DialogInterface.OnCancelListener {

    final Audio54710 audio;

    TaskCancelListener4 (final Audio54710 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel (final DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            // true lets cancel interrupt the task's thread if it is already running.
            this.audio.trackInfoTask.cancel(true);
            this.audio.updateInfoText();
            this.audio.resetTrackInfo();
            this.audio.removeDialog(3);
        }
    }
}
