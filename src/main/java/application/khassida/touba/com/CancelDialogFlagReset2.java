/*
 * Clears Audio50748's showingTrackInfo flag when the dialog it is set on is cancelled; a plain
 * dismiss does not call it.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelDialogFlagReset2 implements DialogInterface.OnCancelListener {
    private final Audio50748 audio;

    CancelDialogFlagReset2(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
