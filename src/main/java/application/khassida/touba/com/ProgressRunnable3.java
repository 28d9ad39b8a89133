/*
 * Periodic position update for Audio50276. Each run reads the service's position into the seek bar
 * and time label, and schedules the next run on the seek bar only while playback continues.
 */
package application.khassida.touba.com;

/** Moves Audio50276's seek bar and current time with playback, once a second while playing. */
final class ProgressRunnable3 implements Runnable {

    final Audio50276 audio;

    ProgressRunnable3(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        // If the service or the seek bar is missing, nothing is updated and nothing is reposted,
        // so the loop ends.
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            audio.seekBar.setProgress(position);
            // -1 means no position: the bar still receives -1, but the label reads 0:00 instead of
            // going through TimeFormatter.format.
            audio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (audio.audioService.isPlaying()) {
                // Posts the activity's positionTicker field rather than this instance, so the loop
                // continues only while that field holds this runnable.
                audio.seekBar.postDelayed(audio.positionTicker, 1000L);
            }
        }
    }
}
