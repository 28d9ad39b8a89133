/*
 * Couples Audio50312's seek bar to playback: user drags seek the audio service while
 * isPlayingThisPlaylist() holds, and always update the current-time text through
 * Audio50312.formatTime; the touch start and stop callbacks do nothing.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekListener50312 implements SeekBar.OnSeekBarChangeListener {

	/**
	 * The screen that owns the service, the playlist check and the time label.
	 */
	final Audio50312 audio;

	SeekListener50312(Audio50312 audio) {
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags act here, so progress set from code never seeks. The service seeks only
		// while this playlist plays, but the time label follows the drag regardless.
		if (fromUser && this.audio.audioService != null) {
			if (this.audio.isPlayingThisPlaylist()) {
				this.audio.audioService.seekTo(progress);
			}
			this.audio.setCurrentTime(Audio50312.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
