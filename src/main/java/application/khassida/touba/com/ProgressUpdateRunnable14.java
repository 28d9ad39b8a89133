/*
 * Copies the playback service's position into the Audio54711 seek bar and time label, then reposts
 * positionUpdater one second later while the service is playing. Without a seek bar it calls
 * refreshPlayback instead; without a service it does nothing.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable14
implements Runnable {

    final Audio54711 audio;

    ProgressUpdateRunnable14 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if ( this.audio.seekBar != null ) {
                int position = this.audio.audioService.getPosition();
                                // A position of -1 shows "0:00" rather than formatting a negative
                                // time, though the bar still receives -1.
                                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(Audio54711.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // The loop stops once playback stops and continues only while positionUpdater
                // refers to this runnable; restarting requires posting it again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.positionUpdater,
                                                   1000);
                }
            } else {
                // No seek bar to update
                this.audio.refreshPlayback();
            }
        }
    }
}
