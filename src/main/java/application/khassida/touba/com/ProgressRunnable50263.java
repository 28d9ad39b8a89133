/*
 * Periodic position update for Audio50263. It reads the bound service's position, mirrors it on
 * the seek bar and time text, and reposts the activity's progressUpdater while the service is
 * playing.
 */
package application.khassida.touba.com;

/**
 * Moves Audio50263's seek bar and current time with playback, once a second while playing.
 */
final class ProgressRunnable50263 implements Runnable {

    final Audio50263 audio;

    ProgressRunnable50263(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        // A missing service or seek bar skips the whole update and posts nothing, which stops the
        // loop.
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            audio.seekBar.setProgress(position);
            // For -1 the label reads 0:00; any other value goes through Audio50263.formatTime.
            audio.setCurrentTimeText(position != -1 ? Audio50263.formatTime(position) : "0:00");
            if (audio.audioService.isPlaying()) {
                // The repost uses the progressUpdater field, not this, so the loop runs only while
                // that field is this runnable.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
