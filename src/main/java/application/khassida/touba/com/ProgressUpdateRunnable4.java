/*
 * Refreshes the Audio50841 seek bar and elapsed-time label from the playback position, posting
 * audio.progressUpdater again one second later while the service is playing; once playback stops,
 * the updates stop until something posts it again.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable4 implements Runnable {

    private final Audio50841 audio;

    ProgressUpdateRunnable4(Audio50841 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) return;

        if (audio.seekBar != null) {
            int pos = audio.audioService.getPosition();

            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted time.
            if (pos != -1) {
                audio.seekBar.setProgress(pos);
                audio.setCurrentTime(TimeFormatter.format(pos));
            } else {
                audio.seekBar.setProgress(pos);
                audio.setCurrentTime("0:00");
            }

            if (audio.audioService.isPlaying()) {
                // Reposts audio.progressUpdater rather than this, so the loop continues only if
                // that field holds this runnable.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
            return;
        }

        // no seek bar: refresh the player view instead
        Audio50841.refreshPlayerView();
    }
}
