/*
 * Seeks playback when the user drags the bar. Only user changes act, so setProgress calls from the
 * progress updater cannot cause a seek. The seek happens only while isPlayingTrack() is true. The
 * time label follows the thumb in every case.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio53364 audioActivity;

    SeekBarChangeListener2(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audioActivity.audioService != null) {
            if (this.audioActivity.isPlayingTrack()) {
                this.audioActivity.audioService.seekTo(progress);
            }
            // Runs even when nothing is playing, so the label shows the dragged position.
            Audio53364.setCurrentTime(this.audioActivity, Audio53364.formatTime(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
