/*
 * When dialog 3 is cancelled while a track info loader exists, the loader is cancelled with
 * interruption, resetTrackInfoDialog and clearTrackInfoLoading run on Audio50705, and dialog 3 is
 * removed.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

// Stops the track info loader on cancel
final class AudioCancelStopListener implements DialogInterface.OnCancelListener {
    final Audio50705 audio;
    
    AudioCancelStopListener(Audio50705 audio) {this.audio = audio;}
    
    public final void onCancel(DialogInterface dialog) {
        // With no loader, cancelling changes nothing and dialog 3 stays.
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            Audio50705.resetTrackInfoDialog(audio);
            Audio50705.clearTrackInfoLoading(audio);
            audio.removeDialog(3);
        }
    }
}
