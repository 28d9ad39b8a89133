package application.khassida.touba.com;

import android.widget.SeekBar;

final class AltSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio54387 player;
	
	AltSeekBarListener(Audio54387 stations) {
		player = stations;
	}
	
	/**
	 * Calls from setProgress arrive with fromUser false and are ignored, so periodic updates never
	 * seek. Without an active playlist, only the overlay changes.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser && player.audioService != null) {
			// Set track position if the seek bar was moved by the user, not in code
			if(player.isCurrentPlaylistPlaying()) {
				player.audioService.seekTo(progress);
			}
			
			// Update current/total time overlay
			player.updateTimeOverlayText(Audio54387.formatTime(progress));
		}		
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}
}
