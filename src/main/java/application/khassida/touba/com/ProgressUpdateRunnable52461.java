/*
 * Periodic position update for Audio52461. It reads the service position into progressBar and the
 * time text, and reposts the activity's progressRunnable each second while playing. When the bar
 * is missing, it calls refreshPlaybackState instead.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable52461 implements Runnable {
	final Audio52461 activity;
	
	ProgressUpdateRunnable52461(final Audio52461 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// A null service skips both branches, so there is no update, no refresh and no repost.
		if (this.activity.service != null) {
			if (this.activity.progressBar != null) {
				final int position = this.activity.service.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (position != -1) {
					this.activity.progressBar.setProgress(position);
					// Any position except -1 is formatted by the static Audio52461.formatTime.
					this.activity.updateTimeText(Audio52461.formatTime(position));
				}
				else {
					this.activity.progressBar.setProgress(position);
					this.activity.updateTimeText("0:00");
				}
				// Reposts itself every second only while playing. Once playback stops, the loop
				// ends until it is posted again.
				if (this.activity.service.isPlaying() == true) {
					// The activity's progressRunnable field is posted, so the loop only continues
					// while that field is this runnable.
					this.activity.progressBar.postDelayed(this.activity.progressRunnable, 1000);
				}
			}
			else {
				// With no progress bar, the playback state is refreshed instead.
				this.activity.refreshPlaybackState();
			}
		}
	}
}
