/*
 * Turns user drags of Audio54187's seek bar into seeks on its audio service, and shows the dragged
 * position in the time overlay as text from Audio54187.formatTime; the touch start and stop
 * callbacks do nothing.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

// Seek bar listener to set track position during fast seeking
final class SeekBarListener54187 implements SeekBar.OnSeekBarChangeListener {

	final Audio54187 player;
	
	SeekBarListener54187(Audio54187 stations) {
		player = stations;
	}
	
	/**
	 * Calls from setProgress arrive with fromUser false and are ignored, so periodic progress
	 * updates never trigger a seek. Without an active playlist, the overlay still updates but no
	 * seek occurs.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// With no bound service there is nothing to seek, so the overlay is left unchanged as
		// well.
		if(fromUser && player.audioService != null) {
			// Set track position if the seek bar was moved by the user, not in code
			if(player.hasActivePlaylist()) {
				// The raw progress value is the seek target, so the bar's range must be in the
				// same unit that seekTo takes.
				player.audioService.seekTo(progress);
			}
			
			// Update current/total time overlay
			player.updateTimeOverlayText(Audio54187.formatTime(progress));
		}		
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}
}
