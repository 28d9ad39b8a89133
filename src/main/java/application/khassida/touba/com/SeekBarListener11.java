/*
 * Seeks the player when the user drags the seek bar, and updates the time text from the dragged
 * position.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener11
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener11(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Programmatic setProgress calls, such as those from the progress updater, arrive with
        // fromUser false and are ignored. The time text updates even when the current playlist
        // isn't playing.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);
            Audio55088.access$5600(activity, Audio55088.access$3000(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio55088 activity;
}
