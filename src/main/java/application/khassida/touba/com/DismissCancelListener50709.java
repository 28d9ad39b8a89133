/*
 * Cancel listener that resets Audio50709's showingTrackInfo; DismissClickListener50709 covers
 * button presses.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

// Sets the track info flag to false on cancel
final class DismissCancelListener50709 implements DialogInterface.OnCancelListener {
    /**
     * Set once in the constructor.
     */
    final Audio50709 audio;

    DismissCancelListener50709(Audio50709 audio) {this.audio = audio;}

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
