/*
 * Periodic position update for Audio50709. It reads the service position into the seek bar and the
 * current time label. While playing, it posts the activity's progressTicker again one second
 * later.
 */
package application.khassida.touba.com;

// Refreshes the seek bar and current time during playback
final class ProgressUpdateRunnable50709 implements Runnable {
    final Audio50709 audio;

    ProgressUpdateRunnable50709(Audio50709 audio) {this.audio = audio;}

    /** Reschedules itself every 1000 ms only while playing. */
    public final void run() {
        // Either reference being null skips the update and posts nothing, which ends the loop.
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            audio.seekBar.setProgress(position);
            // A value of -1 shows 0:00 as the time.
            audio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            // progressTicker is posted, not this instance, so the loop continues only while that
            // field holds this runnable.
            if (audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.progressTicker, 1000L);
        }
    }
}
