/*
 * Turns user drags of the seek bar into seeks. The service seeks only while playback is active,
 * but the time text always follows the thumb. Progress changes made from code have fromUser false
 * and are ignored, so they never cause seeks.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio52461 audio;

	ProgressSeekListener(final Audio52461 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
		if (fromUser && this.audio.service != null) {
			if (this.audio.isPlaybackActive()) {
				this.audio.service.seekTo(progress);
			}
			// Also runs when playback is inactive, so the displayed time moves even though nothing
			// seeks.
			this.audio.updateTimeText(Audio52461.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar bar) {}
	@Override
	public final void onStopTrackingTouch(final SeekBar bar) { }
}
