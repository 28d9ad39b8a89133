/*
 * Refreshes the seek bar and elapsed-time text of Audio49827 from the playback service. While
 * playback continues, it re-posts the activity's seek runnable every second.
 */
package application.khassida.touba.com;

final class ProgressUpdater implements Runnable {

    final Audio49827 audioActivity;

    /**
     * Constructor.
     * @param owner the associated Audio49827 activity object.
     */
    ProgressUpdater(final Audio49827 owner) {
        this.audioActivity = owner;
    }

    @Override
    public final void run() {
        if (this.audioActivity.audioService != null) {
            if (this.audioActivity.seekBar != null) {
                int progress = this.audioActivity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted -1.
                if (progress != -1) {
                    this.audioActivity.seekBar.setProgress(progress);
                    this.audioActivity.setTimeText(this.audioActivity.formatTime(progress));
                } else {
                    this.audioActivity.seekBar.setProgress(progress);
                    this.audioActivity.setTimeText("0:00");
                }
                if (this.audioActivity.audioService.isPlaying()) {
                    // Repeat every second
                    this.audioActivity.seekBar.postDelayed(this.audioActivity.seekRunnable, 1000L);
                }
            } else {
                // Without a seek bar, only the status is refreshed and nothing is re-posted; with
                // no service, nothing happens at all.
                this.audioActivity.updateStatus();
            }
        }
    }
}
