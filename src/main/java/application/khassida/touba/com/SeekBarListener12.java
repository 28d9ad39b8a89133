/*
 * Bridges Audio50276's seek bar to its service. Only user-made changes seek, and only while the
 * activity's own playlist plays. The time label follows every user drag.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

/** A drag of Audio50276's seek bar moves playback of its playlist and the current time. */
final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener {

    final Audio50276 audio;

    SeekBarListener12(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code arrives with fromUser false and is ignored, so position updates
        // never cause a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            // Updated even when no seek happened, so the label follows the thumb.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
