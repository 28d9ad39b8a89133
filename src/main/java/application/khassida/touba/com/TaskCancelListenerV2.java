/*
 * On dialog cancel, stops a pending Audio54711 infoTask and clears track-info state and dialog id
 * 3; with no task, nothing happens.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TaskCancelListenerV2
implements DialogInterface.OnCancelListener {

    final Audio54711 audio;

    TaskCancelListenerV2 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel (final DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            // true lets cancel interrupt the task's thread if it is already running.
            this.audio.infoTask.cancel(true);
            this.audio.updateInfoText();
            this.audio.resetTrackInfo();
            this.audio.removeDialog(3);
        }
    }
}
