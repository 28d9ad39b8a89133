package application.khassida.touba.com;

import android.content.DialogInterface;

// Sets the track info flag to false on click
final class AudioClickResetListener implements DialogInterface.OnClickListener {
    final Audio50705 audio;
    
    AudioClickResetListener(Audio50705 audio) {this.audio = audio;}

    /**
     * Every button clears the flag whatever its which value; cancelling is handled by a separate
     * listener.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
