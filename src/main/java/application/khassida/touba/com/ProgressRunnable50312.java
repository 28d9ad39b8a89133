/*
 * Periodic position update for Audio50312. Each run copies the service's position to the seek bar
 * and formats it into the current time. While the service plays, it schedules the activity's
 * progressUpdater one second later.
 */
package application.khassida.touba.com;

final class ProgressRunnable50312 implements Runnable {

	final Audio50312 audio;

	ProgressRunnable50312(Audio50312 audio) {
		this.audio = audio;
	}

	public final void run() {
		// Both the service and the seek bar must be set. If either is null, the update is skipped
		// and nothing is reposted, so the loop stops.
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = this.audio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time reads "0:00".
				if (position != -1) {
					this.audio.seekBar.setProgress(position);
					// Any value other than -1 is formatted by Audio50312.formatTime.
					this.audio.setCurrentTime(Audio50312.formatTime(position));
				} else {
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTime("0:00");
				}
				// progressUpdater is reposted each second only while playing, so updates stop when
				// playback does.
				if (this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(this.audio.progressUpdater,
							1000L);
				}
			}
		}
	}
}
