package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel implements DialogInterface.OnCancelListener {

    private final Audio50841 audio;

    CancelTrackInfoOnCancel(Audio50841 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // someone bailed from the progress window — kill the run if it's still alive
        if (audio.infoTask != null) {
            // Interrupts the running task, then resets flags and fields and closes dialog 3. With
            // no task, cancelling does nothing.
            audio.infoTask.cancel(true);
            audio.resetTrackInfoFlags();
            audio.clearTrackInfo();
            audio.removeDialog(3);
        }
    }
}
