/*
 * Seek bar listener for Audio50709. It turns user drags into service seeks while the activity's
 * playlist plays, and keeps the time label on the dragged value.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

// Tracks seek bar movement
final class SeekBarListener50709 implements SeekBar.OnSeekBarChangeListener {
    final Audio50709 audio;

    SeekBarListener50709(Audio50709 audio) {this.audio = audio;}

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; the service seeks only while it plays this playlist.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            // The label changes even when no seek was made, so it always shows the thumb's
            // position.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop are left empty: each progress change acts on its own.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
