/*
 * Updates the seek bar and the current-time label from the playback position, once per run. While
 * the service is playing, it reposts the activity's positionUpdater after 1000 ms, so the updates
 * stop on their own when playback stops. Without a seek bar it refreshes the play state instead
 * and does not repost.
 */
package application.khassida.touba.com;

final class ProgressUpdater2 implements Runnable {
    final Audio53364 audioActivity;

    ProgressUpdater2(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void run() {
        if (this.audioActivity.audioService != null) {
            if (this.audioActivity.seekBar != null) {
                int position = this.audioActivity.audioService.getPosition();
                // -1 means no position; the bar is still set to -1 but the label shows "0:00"
                // rather than a formatted value.
                if (position != -1) {
                    this.audioActivity.seekBar.setProgress(position);
                    Audio53364.setCurrentTime(this.audioActivity, Audio53364.formatTime(position));
                } else {
                    this.audioActivity.seekBar.setProgress(position);
                    Audio53364.setCurrentTime(this.audioActivity, "0:00");
                }
                if (this.audioActivity.audioService.isPlaying()) {
                    this.audioActivity.seekBar.postDelayed(this.audioActivity.positionUpdater, 1000);
                }
            } else {
                Audio53364.refreshPlayState();
            }
        }
    }
}
