package application.khassida.touba.com;

import android.widget.SeekBar;

// Tracks seek bar movement
final class AltSeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio50707 audio;
    
    AltSeekProgressListener(Audio50707 audio) {this.audio = audio;}
    
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user drags act here; setProgress calls made by code arrive with fromUser false, so
        // the updater never triggers a seek.
        if (fromUser && audio.audioService != null) {
            // The time label follows the thumb even when this playlist is not playing; only then
            // is the service left alone.
            if (audio.isPlayingCurrentPlaylist())
                audio.audioService.a(progress);
            Audio50707.setCurrentTime(audio, TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing on start tracking touch input
    }
    
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing on stop tracking touch input
    }
}
