/*
 * Handles user drags on the seek bar: with a service bound the displayed time follows the thumb,
 * but the service seeks only while the player's playlist is the one playing.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
    final Audio54709 player;

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes, such as timed position updates, arrive with fromUser
        // false and are ignored.
        if (fromUser && player.audioService != null) {
            if (player.isPlaylistPlaying()) {
                player.audioService.seekTo(progress);
            }
            Audio54709.setCurrentTimeText(player, Audio54709.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    SeekBarListener10(Audio54709 activity) {
        player = activity;
    }
}
