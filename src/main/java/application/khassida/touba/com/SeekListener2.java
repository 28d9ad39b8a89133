/*
 * A screen uses one of these listeners, and only onProgressChanged does any work. It reads
 * activity.audioService on every call, so it picks up a service that is bound or unbound later.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

/**
 * Audio52283's seek bar: a drag seeks the player while it plays this screen's playlist, and the
 * time label follows the drag.
 */
final class SeekListener2
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio52283 activity;

  SeekListener2(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress set from code arrives with fromUser false and is skipped; with no bound service
    // there is neither a seek nor a label update.
    if (fromUser && activity.audioService != null)
    {
      if (activity.isPlayingCurrentPlaylist())
      {
        // The raw progress value is passed as the seek position.
        activity.audioService.seekTo(progress);
      }
      Audio52283.access$5600(activity, Audio52283.access$3000(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
