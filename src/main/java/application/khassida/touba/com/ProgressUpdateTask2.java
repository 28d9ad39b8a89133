/*
 * Periodic position update for Audio50748. It copies the service position into progressBar and the
 * time text, and reposts the activity's progressRunnable one second later while the service plays.
 */
package application.khassida.touba.com;

/**
 * Moves the seek bar and the current time with playback, once a second while playing.
 */
final class ProgressUpdateTask2 implements Runnable {
    private final Audio50748 audio;

    ProgressUpdateTask2(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // The early return posts nothing, so a missing service or bar ends the loop until
        // something posts it again.
        if (audio.audioService == null || audio.progressBar == null) return;
        int pos = audio.audioService.getPosition();
        audio.progressBar.setProgress(pos);
        // -1 means no position, so the label shows 0:00 instead of a formatted time.
        audio.setCurrentTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
        if (audio.audioService.isPlaying()) {
            // The activity's progressRunnable field is reposted, not this instance.
            audio.progressBar.postDelayed(audio.progressRunnable, 1000L);
        }
    }
}
