package application.khassida.touba.com;

import android.content.DialogInterface;

// Sets the track info flag to false on cancel
final class AudioCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio50705 audio;
    
    AudioCancelResetListener(Audio50705 audio) {this.audio = audio;}
    
    /**
     * Dismissing with the back button also clears the flag, matching the click listener.
     */
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
