/*
 * Dialog cancel handler that clears the player's showingTrackInfo flag, so the track-info dialog
 * counts as closed.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
    final Audio54709 player;

    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

    CancelFlagListener2(Audio54709 activity) {
        player = activity;
    }
}
