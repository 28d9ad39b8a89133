/*
 * Click listener that resets Audio50709's showingTrackInfo; the which argument is ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

// Sets the track info flag to false on click
final class DismissClickListener50709 implements DialogInterface.OnClickListener {
    final Audio50709 audio;

    DismissClickListener50709(Audio50709 audio) {this.audio = audio;}

    public final void onClick(DialogInterface dialog, int which) {
        // Pairs with DismissCancelListener50709, so buttons and cancel end in the same state.
        audio.showingTrackInfo = false;
    }
}
