package application.khassida.touba.com;

import android.content.DialogInterface;

// Sets the track info flag to false on click
final class AltClickResetListener implements DialogInterface.OnClickListener {
    final Audio50707 audio;
    
    AltClickResetListener(Audio50707 audio) {this.audio = audio;}

    /**
     * Every button clears the flag whatever its which value; cancelling has its own listener.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
