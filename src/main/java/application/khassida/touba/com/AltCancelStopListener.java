/*
 * When dialog 3 is cancelled while a track info loader exists, the loader is cancelled with
 * interruption, resetTrackInfoDialog and clearTrackInfoLoading run on Audio50707, and dialog 3 is
 * removed.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

// Stops the track info loader on cancel
final class AltCancelStopListener implements DialogInterface.OnCancelListener {
    final Audio50707 audio;
    
    AltCancelStopListener(Audio50707 audio) {this.audio = audio;}
    
    public final void onCancel(DialogInterface dialog) {
        // With no loader, the cancel does nothing here and dialog 3 is not removed.
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            Audio50707.resetTrackInfoDialog(audio);
            Audio50707.clearTrackInfoLoading(audio);
			audio.removeDialog(3);
        }
    }
}
