/*
 * Updates Audio49828's seek bar and elapsed-time label from the service's playback position. It
 * reposts itself every second while playback continues.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable49828 implements Runnable {
    final Audio49828 audio;

    ProgressUpdateRunnable49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar as is, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    Audio49828.updateCurrentTime(this.audio, Audio49828.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    Audio49828.updateCurrentTime(this.audio, "0:00");
                }
                // Rescheduling only while playing stops the loop once playback pauses or ends.
                // Something else must post seekRunnable again to restart it.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekRunnable, 1000L);
                    return;
                }
                return;
            }
            // Without a seek bar, the whole player UI is refreshed instead, and nothing is
            // reposted.
            Audio49828.refreshPlayerUi();
        }
    }
}
