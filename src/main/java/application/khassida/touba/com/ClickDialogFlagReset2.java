/*
 * Dialog click listener for Audio50748: any button press writes false to its showingTrackInfo.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickDialogFlagReset2 implements DialogInterface.OnClickListener {
    private final Audio50748 audio;

    ClickDialogFlagReset2(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which index is ignored, so every button resets the flag the same way.
        audio.showingTrackInfo = false;
    }
}
