/*
 * Turns the user's drags on a seek bar into playback seeks for Audio55090 and updates the elapsed
 * time text to match.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

/**
 * Seeks Audio55090's playback to where the user drags the seek bar.
 */
final class AlternateProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio55090 activity;

    AlternateProgressSeekListener(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code are ignored, and so is any change while audioService is
        // null.
        if (fromUser && activity.audioService != null) {
            // Outside playlist playback the time text still follows the thumb, but the player is
            // not moved.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
