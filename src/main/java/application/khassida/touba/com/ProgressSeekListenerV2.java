/*
 * Lets the user scrub an Audio54711 seek bar. When a change comes from the user and the playback
 * service is connected, it seeks only if this playlist is the one playing, and always updates the
 * time label; programmatic progress changes are ignored.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class ProgressSeekListenerV2
implements SeekBar.OnSeekBarChangeListener {

    final Audio54711 audio;

    ProgressSeekListenerV2 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged (final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && (this.audio.audioService != null)) {
            if (this.audio.isPlayingPlaylist()) {
                // progress is passed straight through, so the bar's range must use the same units
                // as the service's seek position.
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio54711.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch (final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch (final SeekBar seekBar) {
    }
}
