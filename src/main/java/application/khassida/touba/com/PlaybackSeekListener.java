/*
 * Applies user drags of the seek bar to playback. The new position goes to the player service only
 * while the activity is playing its playlist, but the elapsed-time label follows the drag either
 * way.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio49828 audio;

    PlaybackSeekListener(Audio49828 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Changes made by code, and any change while no player service is set, are ignored.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The label shows the dragged position, formatted by formatTime.
            Audio49828.setCurrentTime(audio, Audio49828.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
