/*
 * Forwards user drags of the Audio50748 seek bar to the playback service and keeps the
 * elapsed-time label in step with the thumb.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final Audio50748 audio;

    AudioSeekListener(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The label follows the thumb even when isPlaybackActive() is false, but the service
            // is only asked to seek while it is true.
            if (audio.isPlaybackActive()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
