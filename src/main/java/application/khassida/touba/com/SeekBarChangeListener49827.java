/*
 * Applies user drags on Audio49827's seek bar: it seeks the audio service and updates the
 * elapsed-time label. The touch start and stop callbacks do nothing.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarChangeListener49827 implements SeekBar.OnSeekBarChangeListener {
    final Audio49827 audio;

    SeekBarChangeListener49827(Audio49827 audio49827) {
        this.audio = audio49827;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code are ignored. Without them, the periodic progress updates
        // would feed back into seeks.
        if (fromUser && this.audio.audioService != null) {
            // A seek is sent only when this screen's playlist is the one playing. The time label
            // is updated either way, so dragging still previews the time.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            Audio49827.updateCurrentTime(this.audio, Audio49827.formatTime(progress));
        }
    }
}
