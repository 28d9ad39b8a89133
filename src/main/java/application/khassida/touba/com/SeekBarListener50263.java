/*
 * Bridges Audio50263's seek bar to its service. User drags seek only while isPlaybackActive holds,
 * but always refresh the time text. Touch start and stop need nothing.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

/** A drag of Audio50263's seek bar moves playback of its playlist and the current time. */
final class SeekBarListener50263 implements SeekBar.OnSeekBarChangeListener {

    final Audio50263 audio;

    SeekBarListener50263(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out progress set by the position updater, which would otherwise seek
        // back to the current position.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaybackActive()) {
                audio.audioService.seekTo(progress);
            }
            // Runs whether or not the seek happened, so the text always matches the thumb.
            audio.setCurrentTimeText(Audio50263.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
