/*
 * Refreshes the Audio50917 seek bar and elapsed-time label from the playback position, posting
 * audio.progressUpdater again one second later while the service is playing. With no seek bar it
 * only calls shouldRefreshOnPlay and schedules nothing.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnableTwo implements Runnable {

    private final Audio50917 audio;

    ProgressUpdateRunnableTwo(Audio50917 audio) {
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
                audio.setCurrentTime(Audio50917.formatTime(pos));
            } else {
                audio.seekBar.setProgress(pos);
                audio.setCurrentTime("0:00");
            }

            // Keep rescheduling every second while playing
            if (audio.audioService.isPlaying()) {
                // Reposts audio.progressUpdater rather than this, so the loop continues only if
                // that field holds this runnable.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
            return;
        }

        // No seek bar: nothing to update until refreshSeekBar finds it again
        Audio50917.shouldRefreshOnPlay();
    }
}
