package application.khassida.touba.com;

import android.widget.SeekBar;

/**
 * Turns user drags of the seek bar into seeks on the Audio53254 activity's audio service and
 * refreshes the shown time through access$5600.
 */
final class AltSeekBarChangeListener
implements SeekBar.OnSeekBarChangeListener {
    final Audio53254 activity;

    AltSeekBarChangeListener(Audio53254 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as setProgress calls, arrive with fromUser false and are
        // ignored, so they cause no seek.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.canSeek()) {
                this.activity.audioService.seekTo(progress);
            }
            // The time label follows the thumb even when canSeek() refuses the seek.
            Audio53254.access$5600(this.activity, Audio53254.access$3000(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
