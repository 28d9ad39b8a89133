/*
 * Forwards user drags of Audio55089's seek bar to its audio service as seeks and updates the time
 * label through Audio55089's access$ helpers; the touch start and stop callbacks do nothing.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener55089
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener55089(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Only touches from the user seek; setProgress calls from the progress updater report
        // fromUser false, so they do not trigger a seek.
        if(fromUser && activity.audioService != null)
        {
            // The seek happens only while isPlayingCurrentPlaylist() is true; otherwise the drag
            // only moves the label.
            if(activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);
            // The time label follows the thumb even when no seek is made.
            Audio55089.access$5600(activity, Audio55089.access$3000(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    /**
     * The screen whose service, playlist check and label this listener uses; it is set once in the
     * constructor.
     */
    final Audio55089 activity;
}
