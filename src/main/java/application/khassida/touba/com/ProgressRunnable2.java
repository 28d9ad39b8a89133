/*
 * Sets the seek bar and time label from the playback service's position. It reposts the activity's
 * seekUpdater after one second only while the service is playing, so the updates stop once
 * playback halts.
 */
package application.khassida.touba.com;

final class ProgressRunnable2 implements Runnable {

	final Audio50691 audio;

	ProgressRunnable2(Audio50691 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = this.audio.audioService.getPosition();
				if (position != -1) {
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTimeText(TimeFormatter
							.format(position));
				} else {
					this.audio.seekBar.setProgress(position);
					// A position of -1 shows "0:00" in the label.
					this.audio.setCurrentTimeText("0:00");
				}
				if (this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(this.audio.seekUpdater,
							1000L);
				}
			} else {
				// With no seek bar it falls back to updateDisplayState and does not repost.
				audio.updateDisplayState();
			}
		}
	}
}
