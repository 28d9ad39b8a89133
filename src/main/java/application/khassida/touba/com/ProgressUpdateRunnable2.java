package application.khassida.touba.com;

final class ProgressUpdateRunnable2 implements Runnable {
	private final Audio50705 audio;
	ProgressUpdateRunnable2(Audio50705 audio) { this.audio = audio; }
	public final void run() {
		if (audio.audioService == null) {
			return;
		}
		// With no seek bar yet, updates restart through startSeekUpdates instead of reading the
		// position.
		if (audio.seekBar == null) {
			Audio50705.startSeekUpdates();
			return;
		}
		int progress = audio.audioService.getPosition();
		// -1 means no position is available, and the label then shows 0:00.
		if (progress != -1) {
			audio.seekBar.setProgress(progress);
			Audio50705.setCurrentTimeText(audio, Audio50705.formatTime(progress));
		} else {
			// No position available — reset the time display
			audio.seekBar.setProgress(progress);
			Audio50705.setCurrentTimeText(audio, "0:00");
		}

		// Reposts itself every 1000 ms, but only while playing.
		if (audio.audioService.isPlaying()) {
			audio.seekBar.postDelayed(audio.progressRunnable, 1000);
		}
		// If paused or stopped, no new post — the chain stops naturally
	}
}
