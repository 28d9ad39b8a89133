package application.khassida.touba.com;

import android.widget.SeekBar;

// Tracks seek bar movement
final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio50705 audio;
    
    SeekProgressListener(Audio50705 audio) {this.audio = audio;}
    
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user drags act here; setProgress calls made by code arrive with fromUser false and
        // are ignored, so they never feed back into a seek.
        if (fromUser && audio.audioService != null) {
            // The time label follows the thumb even when this playlist is not the one playing;
            // only then is the service left alone.
            if (audio.isPlayingCurrentPlaylist())
                audio.audioService.a(progress);
            Audio50705.setCurrentTime(audio, Audio50705.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing on start tracking touch input
    }
    
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing on stop tracking touch input
    }
}
