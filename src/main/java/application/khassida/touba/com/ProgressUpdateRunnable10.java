/*
 * Copies the audio service's playback position into the Audio53254 activity's seek bar and time
 * label, then posts the activity's progressUpdater again one second later while the service is
 * playing, so updates continue until playback stops.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable10
implements Runnable {
    final Audio53254 activity;

    ProgressUpdateRunnable10(Audio53254 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        // With no seek bar, access$3900 runs instead and nothing is reposted.
        if (this.activity.seekBar == null) {
            Audio53254.access$3900();
            return;
        }
        int position = this.activity.audioService.getPosition();
        // A position of -1 is still written to the bar, but the label shows 0:00 instead of a
        // formatted time.
        if (position != -1) {
            this.activity.seekBar.setProgress(position);
            Audio53254.access$5600(this.activity, Audio53254.access$3000(position));
        } else {
            this.activity.seekBar.setProgress(position);
            Audio53254.access$5600(this.activity, "0:00");
        }
        if (this.activity.audioService.isPlaying()) {
            this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
        }
    }
}
