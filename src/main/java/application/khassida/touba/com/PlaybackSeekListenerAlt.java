/*
 * Handles user seeks for an Audio49900 activity. The player service jumps to the dragged position
 * only when isPlayingPlaylist holds, while the elapsed-time label is updated for every user drag.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class PlaybackSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio49900 audio;

    PlaybackSeekListenerAlt(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress set by code, or a drag before the service is bound, changes nothing.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService
                        .seekTo(progress);
            }
            // Formatting uses the same progress value that was sent to seekTo.
            String timeText = Audio49900
                    .formatTime(progress);
            Audio49900.setCurrentTime(audio, timeText);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
