/*
 * Seeks the player when the user drags the seek bar and updates the current-time label to match.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class LegacySeekBarListener
implements SeekBar.OnSeekBarChangeListener {

    final Audio53347 activity;

    LegacySeekBarListener(Audio53347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
    boolean fromUser) {
        // Programmatic setProgress calls and an unbound service end here, so progress updates made
        // by code never seek.
        if (!fromUser || activity.audioService == null) {
            return;
        }
        // The label is updated even when no seek happens because another playlist is playing.
        if (activity.isPlayingCurrentPlaylist()) {
            activity.audioService.seekTo(progress);
        }
        activity.setCurrentTime(Audio53347.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

}
