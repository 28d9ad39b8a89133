/*
 * Periodic position update for Audio54187. It mirrors the service position on the seek bar and the
 * time overlay text. It reposts seekUpdateRunnable every second while playing, and with no seek
 * bar it calls activateMediaListeners instead.
 */
package application.khassida.touba.com;

// Runnable that updates seek bar progress periodically during playback
final class ProgressUpdater54187 implements Runnable {

	final Audio54187 player;
	
	ProgressUpdater54187(Audio54187 stations) {
		player = stations;
	}
	
	
	/**
	 * Posts seekUpdateRunnable again after 1000 ms only while the service is playing. After a
	 * pause or stop the loop ends and must be restarted elsewhere.
	 */
	public final void run() {
		// With no service, nothing runs in either branch and nothing is reposted.
		if(player.audioService != null) {
			if(player.seekBar != null) {
				// Get current position from audio service
				int position = player.audioService.getPosition();
				// -1 is the no-position value. Any other position is formatted by the static
				// Audio54187.formatTime.
				if(position != -1) {
			    	// Set seek bar progress
					player.seekBar.setProgress(position);
					
					// Update current time/total time overlay
			    	player.updateTimeOverlayText(Audio54187.formatTime(position));
				} else {
					// Playback hasn't started yet
					player.seekBar.setProgress(position);  // resets to 0
					// The overlay gets the literal 0:00 text, not a formatted value.
					player.updateTimeOverlayText("0:00");
				}
				
				// The activity's seekUpdateRunnable field is what gets posted, not this instance.
				if(player.audioService.isPlaying()) {
				    // Continue the loop
					player.seekBar.postDelayed(player.seekUpdateRunnable, 1000);
				}
			} else {
				// With no seek bar yet, listeners are reattached instead of updating progress.
				player.activateMediaListeners();
			}
		}
	}
}
