/*
 * Reacts only to user drags while a service exists. It seeks only when this playlist is playing,
 * but it updates the time text on every user drag.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final Audio50691 audio;
	SeekBarListener(Audio50691 audio) { this.audio = audio; }
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlaylistPlaying()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
