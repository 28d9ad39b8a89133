/*
 * Dialog button handler that, whichever button is pressed, clears the player's showingTrackInfo
 * flag so the track-info dialog counts as closed.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickFlagListener2 implements android.content.DialogInterface.OnClickListener {
    final Audio54709 player;

    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }

    ClickFlagListener2(Audio54709 activity) {
        player = activity;
    }
}
