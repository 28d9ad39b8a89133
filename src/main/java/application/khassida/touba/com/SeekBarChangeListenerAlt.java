/*
 * Seek bar listener for Audio53365. A user drag moves the service's playback only when the
 * activity's playlist is the one playing, and it always updates the current time text. Touch start
 * and stop are not used.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarChangeListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio53365 audioActivity;

    SeekBarChangeListenerAlt(Audio53365 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; progress set by the position updater must not seek.
        if (fromUser && this.audioActivity.audioService != null) {
            // When another playlist is playing, the drag does not seek, so the playing track is
            // left alone.
            if (this.audioActivity.isPlaylistPlaying()) {
                this.audioActivity.audioService.seekTo(progress);
            }
            // The label follows the drag even without a seek, e.g. a drag to 30000 still shows
            // Audio53365.formatTime(30000).
            Audio53365.setCurrentTime(this.audioActivity, Audio53365.formatTime(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
